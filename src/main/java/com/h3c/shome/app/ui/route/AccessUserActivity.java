/*
 * Lists the clients known to the gateway's router and lets the user allow or deny each one, or
 * rename it. initWidget and onRefresh ask DeviceService for access-control data, and on B1 and O2
 * gateways also for CAPWAP connection data. Replies arrive asynchronously through success or
 * failed. success keeps clones in acEntity and capEntity and calls setUserList, which rebuilds
 * userList for ListViewAdapter. Tapping a row's switch or confirming the rename dialog sends a
 * one-user access-control command, and its outcome comes back as ROUTE_SEND_CMD.
 */
package com.h3c.shome.app.ui.route;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.MobilePhoneInfoUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.AccessControlEntity;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Also acts as its own pull-to-refresh listener, so onRefresh repeats the same requests that
 * initWidget sends.
 */
public class AccessUserActivity extends AsyncActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(id = R.id.userconnect_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.userconnect_lv_show)
    ListView mLvUsers;
    @BindView(id = R.id.userconnect_refresh_layout)
    SwipeRefreshLayout mSrfRefresh;
    @BindView(id = R.id.userconnect_tv_notes)
    TextView mTvNotes;
    @BindView(id = R.id.userconnect_ll_frame)
    LinearLayout mLlFrame;
    /**
     * The adapter reads userList directly, so a change to userList shows on screen only after
     * notifyDataSetChanged.
     */
    ListViewAdapter listadapter = new ListViewAdapter();
    /**
     * Rebuilt by setUserList from router data, and also changed in place by the switch and rename
     * handlers before the router has answered.
     */
    private List<UserMessage> userList = new ArrayList<UserMessage>();
    private DeviceService dservice =  (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    /**
     * Filled in initWidget. getView compares against it to label this phone's row, and the switch
     * handler compares against it to block this phone from being denied.
     */
    private String localIp = "";
    /**
     * Latest cloned access-control reply. While it is null, setUserList does nothing.
     */
    private Device<AccessControlEntity> acEntity;
    /**
     * Latest cloned CAPWAP reply. It stays null on gateways where CAPWAP data is never requested.
     */
    private Device<CapwapConnEntity> capEntity;
    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_userconnect);
    }

    @Override
    public void initWidget() {
        initTopBar();
        //设置背景
        BitmapUtil.setBgDrawable(mLlFrame, R.drawable.routersetting_bg_blue);
        //获取本机IP
        localIp = MobilePhoneInfoUtils.getIPAddress(this.getApplicationContext());
        mLvUsers.setAdapter(listadapter);
        mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
        mSrfRefresh.setOnRefreshListener(this);
        // The gateway type comes from the current gateway's version and serial. Only B1 and O2
        // fetch CAPWAP data, and the repeater state it carries decides whether the list is shown
        // at all.
        if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1 || CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
            dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
        }
        dservice.getRoute(DeviceTypeEnum.ACCESS_CONTROL);
    }

    private void initTopBar() {
        int ResourceId = R.id.userconnect_tb_topbar;
        String strTitle = getResources().getString(R.string.name_userconnect);
        // Only the left top-bar button is visible, and its click closes the screen.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    //返回
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(ResourceId, strTitle, click, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    //设置用户列表
    private void setUserList() {
        if (null != acEntity) {
            userList.clear();
            List<AccessControlEntity.AccessUser> list =  acEntity.getAttributeStatus().getUserList();
            // Counts the local entry plus every entry that has an IP, so offline users are listed
            // but not counted.
            int i =0;
            // Holds the MAC of the local entry. The second pass skips any user with this MAC, so
            // another record sharing the phone's MAC is not listed twice.
            String  lm = "";
            // The list is cleared before this check. If the router reports zero users or an empty
            // list, the screen shows no rows and a count of 0.
            if (acEntity.getAttributeStatus().getUserNum() > 0 && list != null && list.size() > 0) {
                for(AccessControlEntity.AccessUser au : list) {
                    if(null != au.getMac() && !au.getMac().equals("")) {
                        //将本机IP注册的Mac地址放在最前
                        if(au.getIp() != null && au.getIp().equals(localIp)){
                            lm = au.getMac();
                            UserMessage um = new UserMessage();
                            if (null != au.getName() && !au.getName().equals("")) {
                                um.setDeviceTName(au.getName());
                            } else {
                                um.setDeviceTName(au.getMac());
                            }
                            um.setDeviceMac(au.getMac());
                            um.setDeviceIp(au.getIp());
                            um.setStatus(au.getAccessCtrl());
                            userList.add(um);
                            i++;
                            // Stops at the first match, so at most one entry is moved to the top.
                            break;
                        }
                    }
                }
                for(AccessControlEntity.AccessUser au : list) {
                    if (null != au.getMac() && !au.getMac().equals("")) {
                        //同时设置UserList
                        if (!lm.equals(au.getMac())) {
                            UserMessage um = new UserMessage();
                            if (null != au.getName() && !au.getName().equals("")) {
                                um.setDeviceTName(au.getName());
                            } else {
                                um.setDeviceTName(au.getMac());
                            }
                            um.setDeviceMac(au.getMac());
                            um.setDeviceIp(au.getIp());
                            um.setStatus(au.getAccessCtrl());
                            userList.add(um);
                            // A user without an IP is listed but not counted. getView draws it as
                            // offline.
                            if (null != um.getDeviceIp() && !"".equals(um.getDeviceIp())) {
                                i++;
                            }
                        }
                    } else {
                        KJLoger.debug("[setUserList]error:au.mac is null,au.ip= " + au.getIp());
                    }
                }
            }
            listadapter.notifyDataSetChanged();
            String notes = getString(R.string.userconnect_count);
            mTvNotes.setText(String.format(notes, i));
        }
    }

    /**
     * Returns true only for an access-control or CAPWAP element whose attribute status is present.
     * Any other element type, or a missing attribute status, returns false.
     */
    private boolean isDevAttrsComplete(Device dev) {
        if (dev.getEleType() != null && (dev.getEleType().intValue() == DeviceTypeEnum.ACCESS_CONTROL.getIndex()
                || dev.getEleType().intValue()==DeviceTypeEnum.CAPWAP_CONN.getIndex())) {
            if (dev.getAttributeStatus() != null) {
                return true;
            } else {
                KJLoger.debug("The dev's AttributeStatus is null,portNum = " + dev.getPortNum());

            }
        }
        return false;
    }
    @Override
    public void success(BusinessRequestType type, Object obj) {
        if (type != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    // Parses the raw reply text into a device list.
                    DeviceList devicelist = DeviceUtils.getDeviceList(obj.toString());
                    // Whichever reply comes first stops the refresh spinner, even if the other
                    // request is still pending.
                    if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
                        mSrfRefresh.setRefreshing(false);
                    }

                    // A reply with no appliances leaves acEntity, capEntity and the list
                    // unchanged.
                    if (devicelist.getAppliances() != null && 0 < devicelist.getAppliances().size()) {
                        Device dev = devicelist.getAppliances().get(0);
                        //确认ac和repeaterStatus是否齐全
                        if (isDevAttrsComplete(dev)) {
                            if (dev.getEleType().intValue() == DeviceTypeEnum.ACCESS_CONTROL.getIndex()) {
                                acEntity = (Device<AccessControlEntity>) dev.clone();
                                // On MC1A0 the list is drawn as soon as access control data
                                // arrives. On B1 and O2 it is drawn here only if the CAPWAP response came
                                // first and shows neither wireless nor wired repeater mode.
                                // Otherwise the CAPWAP branch below draws it when its response
                                // comes in.
                                if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0 ||
                                        ((CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1 ||
                                                CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) &&
                                                capEntity != null && capEntity.getAttributeStatus().getRepeaterStatus()!= CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex() &&
                                                        capEntity.getAttributeStatus().getWireRepeaterStatus()!= CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())) {
                                    setUserList();
                                }

                            } else if(dev.getEleType().intValue()==DeviceTypeEnum.CAPWAP_CONN.getIndex()){
                                // If this CAPWAP reply comes before the access-control data,
                                // setUserList returns without drawing because acEntity is still
                                // null. The access-control branch above then draws the list once
                                // capEntity is set.
                                capEntity =(Device<CapwapConnEntity>) dev.clone();
                                if(capEntity != null && (capEntity.getAttributeStatus().getRepeaterStatus()!= CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex() &&
                                        capEntity.getAttributeStatus().getWireRepeaterStatus()!= CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())) {
                                    setUserList();
                                }else {
                                    // In either repeater mode, only the note text is replaced, and
                                    // userList keeps whatever rows it already had.
                                    mTvNotes.setText(getString(R.string.accessuser_disable_info));
                                }
                            }
                        }
                    }
                    break;
                case ROUTE_SEND_CMD:
                    // The switch or rename handler has already updated userList, so a successful
                    // command only needs a redraw.
                    listadapter.notifyDataSetChanged();
                    ViewInject.toast(getString(R.string.msg_route_cmd_successed));
                    break;
                default:
                    break;
            }
        }
    }



    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        if (type != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    ViewInject.toast(getString(R.string.msg_route_get_failed));
                    if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
                        mSrfRefresh.setRefreshing(false);
                    }
                    break;
                case ROUTE_SEND_CMD:
                    // A full black list or a full white list gets its own message. Every other
                    // error code gets the generic failure message.
                    if(errorNo == RetCodeEnum.RET_ACCESS_BLACK_FULL.getRetCode() || errorNo == RetCodeEnum.RET_ACCESS_WHITE_FULL.getRetCode()){
                        ViewInject.toast(getString(R.string.msg_route_access_failed));
                    }else{
                        ViewInject.toast(getString(R.string.msg_route_cmd_failed));
                    }

                    // Re-fetches the access-control data so that the switch state or name already
                    // changed locally is replaced by the router's actual state when success calls
                    // setUserList.
                    dservice.getRoute(DeviceTypeEnum.ACCESS_CONTROL);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onRefresh() {
        dservice.getRoute(DeviceTypeEnum.ACCESS_CONTROL);
        if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1 || CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
            dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the background before the base class tears the activity down.
        BitmapUtil.bgDrawableRecycle(mLlFrame);
        super.onDestroy();
    }
    /**
     * Backed directly by userList, and each item id is its position.
     */
    public class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userList.size();
        }
        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Captured for the click listeners, which read userList[index] when clicked rather
            // than when bound, so they see any later changes to that entry.
            final int index = position;
            if (null == convertView) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_userconnect, null);

                holder.deviceName = (TextView) convertView.findViewById(R.id.userconnect_tv_devname);
                holder.deviceIp = (TextView) convertView.findViewById(R.id.userconnect_tv_devip);
                holder.userOpt = (ImageView) convertView.findViewById(R.id.userconnect_iv_opt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind because a recycled row may still carry the offline background
            // from its previous user.
            convertView.setBackground(getResources().getDrawable(R.color.white));
            // Drops the listener left on a recycled view before the new one is attached below.
            holder.userOpt.setOnClickListener(null);
            holder.deviceName.setText(userList.get(index).getDeviceName());
            // Three cases: this phone's IP gets a local label, any other non-empty IP is shown as
            // is, and a missing or empty IP marks the row offline with a tinted background.
            if (localIp.equals(userList.get(index).getDeviceIp())) {
                holder.deviceIp.setText(userList.get(index).getDeviceIp() + "(本机)");
            } else if(null != userList.get(index).getDeviceIp() && !"".equals(userList.get(index).getDeviceIp())) {
                holder.deviceIp.setText(userList.get(index).getDeviceIp());
            } else {
                holder.deviceIp.setText("(离线)");
                convertView.setBackground(getResources().getDrawable(R.color.routersetting_title_bg));

            }
            // The selected state of the switch mirrors the ACCESS status. Any other status shows
            // it unselected.
            if (userList.get(index).getStatus() == AccessControlEntity.AccessCtrlEnum.ACCESS.getIndex()) {
                holder.userOpt.setSelected(true);
            } else {
                holder.userOpt.setSelected(false);
            }

            final ViewHolder holder2 = holder;
            // Flips the switch and the stored status at once, then sends a command carrying only
            // this user with userNum 1. If the command fails, failed re-fetches the data and the
            // list is redrawn from the router's state.
            holder.userOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不允许将自己放入禁用列表
                    if(localIp.equals(userList.get(index).getDeviceIp())) {
                        ViewInject.toast(getString(R.string.msg_access_can_set_self));
                    } else {
                        List<AccessControlEntity.AccessUser> uList = new ArrayList<AccessControlEntity.AccessUser>();
                        AccessControlEntity.AccessUser acu = new AccessControlEntity.AccessUser();
                        if (userList.get(index).getStatus() == AccessControlEntity.AccessCtrlEnum.ACCESS.getIndex()) {
                            holder2.userOpt.setSelected(false);
                            acu.setAccessCtrl(AccessControlEntity.AccessCtrlEnum.DENY.getIndex());
                            userList.get(index).setStatus(AccessControlEntity.AccessCtrlEnum.DENY.getIndex());
                        } else {
                            holder2.userOpt.setSelected(true);
                            acu.setAccessCtrl(AccessControlEntity.AccessCtrlEnum.ACCESS.getIndex());
                            userList.get(index).setStatus(AccessControlEntity.AccessCtrlEnum.ACCESS.getIndex());
                        }
                        acu.setMac(userList.get(index).getDeviceMac());
                        acu.setIp(userList.get(index).getDeviceIp());
                        // Reads the field directly. It holds the MAC when the user had no name, so
                        // that MAC is sent as the name.
                        acu.setName(userList.get(index).deviceName);
                        uList.add(acu);
                        Device<AccessControlEntity> ace = new Device<AccessControlEntity>(1, DeviceTypeEnum.ACCESS_CONTROL.getIndex());
                        ace.setAttributeStatus(new AccessControlEntity());
                        ace.getAttributeStatus().setUserNum(uList.size());
                        ace.getAttributeStatus().setUserList(uList);
                        dservice.sendCtrlRoute(ace);
                    }
                }
            });

            // A tap on the row itself, outside the switch, opens a dialog for renaming the user.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出输入框
                    final Dialog popbox = new CommonDialog(AccessUserActivity.this, false,
                            R.layout.dialog_alert_input, true, true) {
                        // Overridden so that the dialog's views are found and wired before the
                        // base class actually shows it.
                        public void show() {
                            Button yes = (Button) findViewById(R.id.alertinput_btn_yes);
                            Button cancel = (Button) findViewById(R.id.alertinput_btn_cancel);
                            TextView title = (TextView) findViewById(R.id.alertinput_tv_title);
                            title.setText(AccessUserActivity.this.getString(R.string.accesscontr_name));
                            final EditText userName = (EditText) findViewById(R.id.alertinput_et_name);

                            userName.setText(userList.get(index).getDeviceName());
                            userName.addTextChangedListener(new MaxLengthWatcher(31, 4, userName));
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    List<AccessControlEntity.AccessUser> uList = new ArrayList<AccessControlEntity.AccessUser>();
                                    AccessControlEntity.AccessUser acu = new AccessControlEntity.AccessUser();
                                    // The raw text is sent, so an empty name is sent as empty,
                                    // while the local row falls back to showing the MAC. For
                                    // example, clearing the name of a user makes its row show only
                                    // its MAC.
                                    acu.setName(userName.getText().toString());
                                    if(userName.getText().toString().equals("")){
                                        userList.get(index).setDeviceTName(userList.get(index).getDeviceMac());
                                    } else {
                                        userList.get(index).setDeviceTName(userName.getText().toString());
                                    }
                                    acu.setIp(userList.get(index).getDeviceIp());
                                    acu.setMac(userList.get(index).getDeviceMac());
                                    // Sends the current status unchanged, so renaming never
                                    // changes whether the user is allowed or denied.
                                    acu.setAccessCtrl(userList.get(index).getStatus());
                                    uList.add(acu);
                                    Device<AccessControlEntity> ace = new Device<AccessControlEntity>(1, DeviceTypeEnum.ACCESS_CONTROL.getIndex());
                                    ace.setAttributeStatus(new AccessControlEntity());
                                    ace.getAttributeStatus().setUserNum(uList.size());
                                    ace.getAttributeStatus().setUserList(uList);
                                    // The dialog closes without waiting for the reply.
                                    // ROUTE_SEND_CMD then either redraws the list or triggers a
                                    // re-fetch.
                                    dservice.sendCtrlRoute(ace);
                                    dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                            super.show();
                        }
                    };
                    popbox.show();

                }
            });

            return convertView;
        }
    }

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView deviceName;
        TextView deviceIp;
        ImageView userOpt;
    }
    /**
     * One list row. status holds an AccessCtrlEnum index, and a null or empty deviceIp means the
     * user is offline.
     */
    private class UserMessage{
        private String deviceName;
        private int status;
        private String deviceIp;
        private String deviceMac;

        public String getDeviceName() {
            return deviceName;
        }
        /**
         * Despite its name, this sets deviceName, which is the text shown on the row.
         */
        public void setDeviceTName(String deviceTName) {
            this.deviceName = deviceTName;
        }
        public String getDeviceIp() {
            return deviceIp;
        }
        public void setDeviceIp(String deviceIp) {
            this.deviceIp = deviceIp;
        }
        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public String getDeviceMac() {
            return deviceMac;
        }
        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

    }

}
