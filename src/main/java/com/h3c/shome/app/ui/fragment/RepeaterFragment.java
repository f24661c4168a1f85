/*
 * Shows the repeater (relay) state of the current gateway and lets the user start a wired
 * repeater, pick a Wi-Fi network for wireless repeating, or stop repeating. The wireless and wired
 * repeater records come from the DeviceService cache in refresh() or from GETROUTE_BY_TYPE replies
 * in success(), and initPage() picks which panel to show from them. Replies to commands come back
 * through success()/failed(), keyed by BusinessRequestType. The startRepeater and wireRepeater
 * flags remember which command was sent, so the ROUTE_SEND_CMD reply opens the matching follow-up
 * dialog. Stopping runs confirm dialog, then saveStopRepeater(), then an optional gateway unbind
 * whose DELETE_GW reply, success or failure, calls stopRepeater().
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.AutoWrapInputFilter;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity.WifiStatus;
import com.h3c.shome.app.data.entity.WifiSSIDEntity;
import com.h3c.shome.app.data.entity.WiredRepeaterEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.InputWifiActivity;
import com.h3c.shome.app.ui.route.InternetSettingActivity;
import com.h3c.shome.app.ui.route.RepeaterManuInputActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Acts as its own click listener, swipe-refresh listener and receiver of async device-service
 * results, so every button, pull-to-refresh and service reply is routed through the methods below.
 */
public class RepeaterFragment extends Fragment implements IAsyncOptResult, View.OnClickListener,
                                                            SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Both refresh layouts call onRefresh(), and both spinners are stopped in success() and
     * failed() for GETROUTE_BY_TYPE, whichever one started.
     */
    public SwipeRefreshLayout mSrfRefresh = null;
    private SwipeRefreshLayout mSrfRefresh2 = null;
    public boolean dealVertScroll = false;
    public int flag = 0;

    // 重复的底层
    LinearLayout mLlmain;
    // 成功部分
    RelativeLayout mRlRepeateredPart;
    RelativeLayout mRlRepInfo;
    ImageView mIvReperedLock;
    TextView mTvCurWifiName;

    // 非正常
    RelativeLayout mRlNoRepeaterPart;
    ImageView mIvwiredRepeater;
    ImageView mIvwirelessRepeater;
    RelativeLayout mRlwiredRepeater;
    RelativeLayout mRlwiredRepeaterMsg;
    RelativeLayout mRlwiredPart;
    RelativeLayout mRlwirelessPart;
    RelativeLayout mRlwirelessRepeater;
    Button mStopButton;
    Button mBtnStartRepeater;
    ListView mLvWifiList;
    /**
     * Rebuilt by initWifiList() each time the not-repeating panel is shown; it reads mWfList
     * directly.
     */
    private WifiRepterAdapter mAdapterWfName;

    /**
     * Created lazily by showProgressDialog() and reused for every later command.
     */
    public CustomProgressDialog dialog;
    /**
     * Both services are fetched once, when the fragment object is constructed.
     */
    private DeviceService dservice = (DeviceService)ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    private GatewayService gwService = (GatewayService)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
    
    // 从服务器获取到的wifi名字
    private List<WifiStatus> mWfList = new ArrayList<WifiStatus>();
    /**
     * Wireless repeater record; null when absent or when isDevAttrsComplete() rejects it. Its
     * attribute status carries both the repeat state and the scanned network list.
     */
    private Device<WifiRepeaterEntity> wrEntity;
    /**
     * Wired repeater record; a repeat status of 1 here takes priority over the wireless state in
     * initPage() and stopRepeater().
     */
    private Device<WiredRepeaterEntity> wiredEntity;
    /**
     * Only read in showNotesDialog() to get the gateway's default SSID for the stop message.
     */
    private Device<WifiSSIDEntity> ssid = null;
    private Device<CapwapConnEntity> cap = null ;
    /**
     * Request codes passed to startActivityForResult for the password screen and the manual
     * network entry screen.
     */
    private int INPUTWIFIPWD_REQCODE = 100;
    private int MANUNALREPTER_REQCODE = 101;

    /**
     * Holds the value returned by openWiredRepeaterList(), which is the argument to use on the
     * next header tap.
     */
    private boolean isOpenWiredList = false;
    /**
     * Set when a wired start command is sent; in success() it makes ROUTE_SEND_CMD open
     * showNotesDialog1.
     */
    private boolean startRepeater = false;
    /**
     * Set by stopWiredRepeater(); it picks the stop text in showNotesDialog1 and also routes
     * ROUTE_SEND_CMD to that dialog.
     */
    private boolean wireRepeater = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.v("RepeaterFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v("RepeaterFragment", "onCreateView");
        // Binds every view and registers the listeners. Views are only hidden here, not populated;
        // content comes later from initPage() via onResume() or a service reply.
        View view = inflater.inflate(R.layout.frag_repeatersetting, container, false);

        mLlmain = (LinearLayout)view.findViewById(R.id.wifirepeater_ll_repeater);
        mRlRepeateredPart = (RelativeLayout)view.findViewById(R.id.routersetting_repeater_suc_part);
        mRlRepInfo =  (RelativeLayout)view.findViewById(R.id.routersetting_repeater_curnet);
        mRlNoRepeaterPart = (RelativeLayout)view.findViewById(R.id.routersetting_repeater_notsuc_part);
        mTvCurWifiName = (TextView)view.findViewById(R.id.repeatersetting_tv_currepter);
        mIvwiredRepeater = (ImageView)view.findViewById(R.id.routersetting_iv_wired_repeater);
        mIvwirelessRepeater = (ImageView)view.findViewById(R.id.routersetting_iv_wireless_repeater);
        mRlwiredPart = (RelativeLayout)view.findViewById(R.id.routersetting_rl_wired_repeater);
        mRlwirelessPart = (RelativeLayout)view.findViewById(R.id.routersetting_rl_wireless_repeater);
        mRlwiredRepeater = (RelativeLayout) view.findViewById(R.id.routersetting_rl_wired_repeater_info);
        mRlwiredRepeaterMsg = (RelativeLayout) view.findViewById(R.id.routersetting_rl_wired_msg);
        mRlwirelessRepeater = (RelativeLayout) view.findViewById(R.id.routersetting_repeater_selnet);
        mBtnStartRepeater = (Button) view.findViewById(R.id.routersetting_bn_wired_repeater);

        mRlwiredPart.setOnClickListener(this);
        mRlwirelessPart.setOnClickListener(this);
        mBtnStartRepeater.setOnClickListener(this);

        mIvReperedLock = (ImageView)view.findViewById(R.id.repeatersetting_iv_reperedilock);
        mStopButton = (Button)view.findViewById(R.id.wifirepeater_btn_save_stop);
        mStopButton.setOnClickListener(this);
        mSrfRefresh = (SwipeRefreshLayout)view.findViewById(R.id.routersetting_refresh_layout);
        mSrfRefresh2 = (SwipeRefreshLayout)view.findViewById(R.id.wifirepeater_refresh_layout);
        mLvWifiList = (ListView)view.findViewById(R.id.routersetting_lv_repterlist);
        mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
        mSrfRefresh.setOnRefreshListener(this);
        mSrfRefresh2.setColorScheme(R.color.color_main_top_blue);
        mSrfRefresh2.setOnRefreshListener(this);

        // The capability flags come from static fields of InternetSettingActivity. If wired
        // repeating is unsupported, only the wired section is hidden, even when relay is also
        // unsupported. The wireless section is hidden only when wired is supported and relay is
        // not.
        if (!InternetSettingActivity.hasWiredRepeater) {
            mRlwiredPart.setVisibility(View.GONE);
            mRlwiredRepeater.setVisibility(View.GONE);
            mRlwiredRepeaterMsg.setVisibility(View.GONE);
        } else if(!InternetSettingActivity.hasRelay) {
            mRlwirelessPart.setVisibility(View.GONE);
            mRlwirelessRepeater.setVisibility(View.GONE);
        }

        return view;
    }

    private void initPage()
    {
        // Returns quietly when the views are not bound yet, so refresh() or a service reply that
        // arrives before onCreateView does nothing.
        if (null == mLlmain || null == mIvReperedLock || null == mTvCurWifiName || null == mRlRepeateredPart
                || null == mRlNoRepeaterPart)
            return;
        mLlmain.setVisibility(View.VISIBLE);
        // A wired repeat status of 1 wins over any wireless state. The current-network row is
        // hidden because there is no Wi-Fi name to show for a wired link.
        if (null !=wiredEntity
                && wiredEntity.getAttributeStatus().getRepeaterStatus() == 1) {
            mRlRepeateredPart.setVisibility(View.VISIBLE);
            mRlNoRepeaterPart.setVisibility(View.GONE);
            mRlRepInfo.setVisibility(View.GONE);
        }else if (null != wrEntity
                && wrEntity.getAttributeStatus().getRepeaterStatus() == WifiRepeaterEntity.RepeaterStatus.REPEATERED
                        .getIndex())
        {
            String wifiname = "";
            WifiRepeaterEntity wre = wrEntity.getAttributeStatus();
            // With an empty or null list, the name stays empty and the lock icon keeps whatever
            // visibility it had before.
            if (null == wre.getWifiList() || wre.getWifiList().size() <= 0) {
            }else {
                wifiname = wre.getWifiList().get(0).getWifiName();
                // An encryptMode of 0 hides the lock with INVISIBLE, so the row keeps its layout
                // space.
                if(wre.getWifiList().get(0).getEncryptMode() == 0) {
                    mIvReperedLock.setVisibility(View.INVISIBLE);
                }else{
                    mIvReperedLock.setVisibility(View.VISIBLE);
                }
            }

            mTvCurWifiName.setText(wifiname);
            mRlRepeateredPart.setVisibility(View.VISIBLE);
            mRlNoRepeaterPart.setVisibility(View.GONE);
        }
        else
        {
            // Neither link is repeating, so the selection panel is shown and rebuilt.
            mRlRepeateredPart.setVisibility(View.GONE);
            mRlNoRepeaterPart.setVisibility(View.VISIBLE);
            initWifiList();
            // Passing false resets the panels. When both features are supported, the wireless list
            // opens and true is stored, so the next header tap opens the wired list.
            isOpenWiredList = openWiredRepeaterList(false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both section headers share one toggle, so tapping either switches which list is
        // expanded.
        switch (v.getId())
        {
            case R.id.wifirepeater_btn_save_stop:
                showStopRepeaterDialog();
                break;
            case R.id.routersetting_rl_wired_repeater:
            case R.id.routersetting_rl_wireless_repeater:
                isOpenWiredList = openWiredRepeaterList(isOpenWiredList);
                break;
            case R.id.routersetting_bn_wired_repeater:
                startWiredRepeater();
                break;
            default:
                break;
        }
    }

    /**
     * 显示或者隐藏有线和无线中继列表信息
     * @param show 隐藏还是显示
     * @return 隐藏还是显示
     */
    private boolean openWiredRepeaterList(boolean show) {
        // Toggles between the two lists only when both wired and relay are supported. For example,
        // show=true expands the wired list and returns false, while show=false expands the
        // wireless list and returns true. Otherwise no view is touched and the argument is
        // returned unchanged.
        boolean isShow;
        if (InternetSettingActivity.hasWiredRepeater && InternetSettingActivity.hasRelay) {
            if (show) {
                mRlwiredRepeater.setVisibility(View.VISIBLE);
                mRlwiredRepeaterMsg.setVisibility(View.VISIBLE);
                mRlwirelessRepeater.setVisibility(View.GONE);
                mIvwiredRepeater.setImageResource(R.drawable.scene_down_button_litter);
                mIvwirelessRepeater.setImageResource(R.drawable.scene_right_button_litter);
            } else {
                mRlwirelessRepeater.setVisibility(View.VISIBLE);
                mRlwiredRepeater.setVisibility(View.GONE);
                mRlwiredRepeaterMsg.setVisibility(View.GONE);
                mIvwirelessRepeater.setImageResource(R.drawable.scene_down_button_litter);
                mIvwiredRepeater.setImageResource(R.drawable.scene_right_button_litter);
            }
            isShow = !show;
        } else {
           isShow = show;
        }

        return isShow;
    }

    /**
     * 启动有线中继.
     */
    private void startWiredRepeater() {
        // Refused with a toast while InternetSettingActivity reports a running thread or wired
        // repeating is unsupported. When wiredEntity is null, nothing happens and no dialog is
        // shown.
        if(InternetSettingActivity.isthreadRunning){
            ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
        } else if (!InternetSettingActivity.hasWiredRepeater) {
            ViewInject.toast(getString(R.string.wifirepeater_wired_not_support));
        } else if(wiredEntity != null){
            // The start control is written into the cached wired record itself before it is sent.
            wiredEntity.getAttributeStatus().setRepeaterCtrl(WifiRepeaterEntity.RepeaterCtrl.START_REPEATER.getIndex());
            dservice.startRepeater(wiredEntity);
            // The progress dialog stays up until hideProgressDialog() is called from a command
            // reply.
            startRepeater = true;
            showProgressDialog(getString(R.string.wifirepeater_send_msg));
        }
    }


    private void saveStopRepeater(){
        // The progress dialog is shown before branching, so each later path has to hide it: either
        // stopRepeater() or a ROUTE_SEND_CMD reply.
        if(InternetSettingActivity.isthreadRunning){
            ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
            return;
        }
        showProgressDialog(getString(R.string.wifirepeater_send_msg));
        // Without a logged-in user name the command is sent directly. Otherwise the gateway
        // binding is removed first, and the DELETE_GW reply continues with stopRepeater().
        if((null == CommonUtils.getLastLoginUser()) || null==CommonUtils.getLastLoginUser().getUserName()|| "".equals(CommonUtils.getLastLoginUser().getUserName())){
            stopRepeater();
        } else {
            unBindGw();
        }
    }

    private void initWifiList()
    {
        // Returns without touching mWfList or the adapter when there is no scan list, so an
        // earlier list stays displayed.
        if (null == wrEntity || null == wrEntity.getAttributeStatus().getWifiList()
                || wrEntity.getAttributeStatus().getWifiList().size() <= 0 || null == mLvWifiList)
            return;
        mWfList.clear();
        for (WifiStatus wf : wrEntity.getAttributeStatus().getWifiList())
        {
            mWfList.add(wf);
        }
        // Appends a synthetic entry named with the manual-input string. The adapter recognises
        // this entry by comparing names, not by position.
        WifiStatus wfOther = new WifiStatus();
        wfOther.setWifiName(getResources().getString(R.string.routersetting_input_rpternet));
        mWfList.add(wfOther);
        mAdapterWfName = new WifiRepterAdapter(getActivity());
        mLvWifiList.setAdapter(mAdapterWfName);
    }

    private void refreshWifi() {
        dservice.getRoute(DeviceTypeEnum.WIFI_REPEATER);
    }

    private void unBindGw(){
        // Removes the local user rows for this user and gateway serial, then asks the gateway
        // service to delete the binding. The DELETE_GW reply drives the stop.
        AbsSmartHomeDB kgdbAdapter =  AbsSmartHomeDB.getInstance();
        if(null != kgdbAdapter){
            // Escape single quotes so the values cannot break out of the where clause
            kgdbAdapter.deleteByWhere(UserEntity.class, "userName = '"+CommonUtils.getLastLoginUser().getUserName().replace("'", "''")+"' and gwSn = '"+String.valueOf(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).replace("'", "''")+"'");
        }
       
       // Uses the same serial and user name as the local delete. Both come from static or shared
       // state read at call time.
       gwService.delGw(AbsSmartHomeHttp.curGwInfo.getGateWaySn(), CommonUtils.getLastLoginUser().getUserName());
    }


    private void stopRepeater(){
        // Uses the same priority as initPage(): wired first, then wireless. The branches that send
        // nothing hide the progress dialog here. The sending branches leave it for the command
        // reply.
        if(InternetSettingActivity.isthreadRunning){
            hideProgressDialog();
            ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
        }else if(null != wiredEntity  && wiredEntity.getAttributeStatus().getRepeaterStatus() == 1 ){
            stopWiredRepeater();
        }else if(null != wrEntity  && wrEntity.getAttributeStatus().getRepeaterStatus() == WifiRepeaterEntity.RepeaterStatus.REPEATERED.getIndex() ){
            stopWirelessRepeater();
        }else{
            hideProgressDialog();
        }
    }

    private void stopWiredRepeater(){
        // Sets wireRepeater before sending, so the ROUTE_SEND_CMD success shows the stop text in
        // showNotesDialog1.
        wiredEntity.getAttributeStatus().setRepeaterCtrl(WifiRepeaterEntity.RepeaterCtrl.STOP_REPEATER.getIndex());
        wireRepeater = true;
        dservice.sendCtrlWifi(wiredEntity);
    }

    private void stopWirelessRepeater(){
        wrEntity.getAttributeStatus().setRepeaterCtrl(WifiRepeaterEntity.RepeaterCtrl.STOP_REPEATER.getIndex());
        // The network list is cleared before sending, so the stop command carries no target
        // network. It also empties the cached record's list.
        wrEntity.getAttributeStatus().setWifiList(new ArrayList<WifiStatus>());
        dservice.sendCtrlWifi(wrEntity);
    }

    /**
     * Returns true only when both the element type and the attribute status are non-null. A record
     * with a type but no attributes is logged with its port number. A record with no type returns
     * false silently. The argument itself must be non-null.
     */
    private boolean isDevAttrsComplete(Device dev){
        if(null != dev.getEleType() && null == dev.getAttributeStatus()){
            KJLoger.debug("The dev's AttributeStatus is null,portNum = "+dev.getPortNum());
        }else if(null != dev.getEleType() && null != dev.getAttributeStatus()){
            return true;
        }
        return false;
    }

    private void showNotesDialog1()
    {
        // Shown after a start or a wired stop. Confirming clears the current gateway info and both
        // gateway lists, opens GwManagerActivity with hasBack=false, then opens the system Wi-Fi
        // picker so the phone can join the changed network.
        Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_info, true, false)
        {
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.alert_btn_yes);
                TextView textView = (TextView)findViewById(R.id.alert_tv_content);
                // The wrap width is the dialog width minus two length_30 margins and one
                // character's text size, then passed to AutoWrapInputFilter.
                int txwidth = dialogWidth -getResources().getDimensionPixelSize(R.dimen.length_30)*2 -(int)textView.getTextSize();
                textView.setFilters(new InputFilter[] { new AutoWrapInputFilter(textView,txwidth) });
                if(wireRepeater){
                    textView.setText(getString(R.string.msg_stop_repeater_success_default));
                }else{
                    textView.setText(getString(R.string.msg_start_repeater_success_default));
                }
                
                yesBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                        GwSwitchDeal.onLineGwList.clear();
                        GwSwitchDeal.offLineGwList.clear();
                        Intent intent = new Intent();
                        intent.putExtra("hasBack", false);
                        intent.setClass(getActivity().getApplicationContext(), GwManagerActivity.class);
                        startActivity(intent);
                        Intent wifiIntent = new Intent();
                        wifiIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        wifiIntent.putExtra("extra_prefs_show_button_bar", true);
                        wifiIntent.putExtra("wifi_enable_next_on_connect", true);
                        startActivity(wifiIntent);
                        dismiss();
                    }
                });
                super.show();
            }
        };
        dialog.show();
    }
    
    private void showNotesDialog()
    {
        String wifiName = "";
        // The default SSID is read from cache. If it is missing or empty, the generic stop message
        // is shown instead of the formatted one.
        ssid = dservice.getRouteFromCache(DeviceTypeEnum.SSID_SETTING);
        if (null != ssid && null != ssid.getAttributeStatus())
        {
            wifiName = ssid.getAttributeStatus().getDefaultName();
        }
        final String name = wifiName;
        Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_info, true, false)
        {
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.alert_btn_yes);
                TextView textView = (TextView)findViewById(R.id.alert_tv_content);
                int txwidth = dialogWidth -getResources().getDimensionPixelSize(R.dimen.length_30)*2 -(int)textView.getTextSize();
                textView.setFilters(new InputFilter[] { new AutoWrapInputFilter(textView,txwidth) });
                String msg = getString(R.string.msg_stop_repeater_success_f1);
                // B1 gateways use a different message template; both templates take the SSID as
                // their single format argument.
                if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1){
                    msg = getString(R.string.msg_stop_repeater_success_b1);
                }
                if(null == name || name.equals("")){
                    textView.setText(getString(R.string.msg_stop_repeater_success_default));
                }else{
                    textView.setText(String.format(msg, name));
                }
                yesBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                        GwSwitchDeal.onLineGwList.clear();
                        GwSwitchDeal.offLineGwList.clear();
                        Intent intent = new Intent();
                        intent.putExtra("hasBack", false);
                        intent.setClass(getActivity().getApplicationContext(), GwManagerActivity.class);
                        startActivity(intent);
                        // Unlike showNotesDialog1, this confirm handler also finishes the activity
                        // stack after launching GwManagerActivity and before opening the Wi-Fi
                        // picker.
                        KJActivityStack.create().finishAllActivity(); 
                        Intent wifiIntent = new Intent();
                        wifiIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        wifiIntent.putExtra("extra_prefs_show_button_bar", true);
                        wifiIntent.putExtra("wifi_enable_next_on_connect", true);
                        startActivity(wifiIntent);
                        dismiss();
                    }
                });
                super.show();
            }
        };
        dialog.show();
    }

    private void showStopRepeaterDialog()
    {
        // Confirmation before stopping. Only the yes button goes on to saveStopRepeater(); cancel
        // just dismisses.
        Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_noinput, true, true)
        {
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.alert_noinput_btn_cancel);
                TextView content = (TextView)findViewById(R.id.alert_noinput_tv_content);
                content.setText(context.getString(R.string.wifi_setting_alarm_content));
                yesBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	saveStopRepeater();
                        dismiss();
                    }
                });
                cancelBtn.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	 dismiss();
                    }
                });

                super.show();
            }
        };
        dialog.show();
    }

    @Override
    public void success(BusinessRequestType type, Object o)
    {
        // Replies without a type are ignored.
        if (null == type)
            return;
        switch (type)
        {
            case GETROUTE_BY_TYPE:         
                // Both spinners are stopped first. Only the first appliance in the reply is
                // examined, and it is kept only if isDevAttrsComplete() accepts it.
                DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
                if(null != mSrfRefresh && mSrfRefresh.isRefreshing()){
                    mSrfRefresh.setRefreshing(false);
                }
                if(null != mSrfRefresh2 && mSrfRefresh2.isRefreshing()){
                    mSrfRefresh2.setRefreshing(false);
                }

                if(null!=  devicelist.getAppliances() && devicelist.getAppliances().size() > 0){
                    Device dev =  devicelist.getAppliances().get(0) ;
                   
                    if(isDevAttrsComplete(dev)){
                        // The element type decides which record the clone replaces. Replies of any
                        // other type, such as CAPWAP_CONN from onRefresh(), change nothing here.
                        if(dev.getEleType().intValue() == DeviceTypeEnum.WIFI_REPEATER.getIndex()){
                            wrEntity = (Device<WifiRepeaterEntity>)dev.clone();
                            initPage();
                        }else if(dev.getEleType().intValue() == DeviceTypeEnum.WIRED_REPEATER.getIndex()){
                            wiredEntity = (Device<WiredRepeaterEntity>)dev.clone();
                            initPage();
                        }
                    }
                }
                break;
            // Order matters: startRepeater is checked before wireRepeater, and both lead to
            // showNotesDialog1. Only a command with neither flag set, a wireless stop, reaches
            // showNotesDialog.
            case ROUTE_SEND_CMD:
                ViewInject.toast(getResources().getString(R.string.msg_route_cmd_successed));
                hideProgressDialog();

            	if(startRepeater){
            		showNotesDialog1();
				} else if (wireRepeater) {
					showNotesDialog1();
				} else {
            		showNotesDialog();
            	}
                break;
        	// The unbind reply, whether success here or failure in failed(), always continues with
        	// stopRepeater(), so the repeater stop is attempted either way.
        	case DELETE_GW:
        		stopRepeater();
        		break;
        	default:
                break;
        }
    }
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {
        if (null == type)
            return;
        switch (type)
        {
            // A failed query stops the spinners but keeps the last records and the page as they
            // were.
            case GETROUTE_BY_TYPE:
                if(null != mSrfRefresh && mSrfRefresh.isRefreshing()){
                    mSrfRefresh.setRefreshing(false);
                }   
                if(null != mSrfRefresh2 && mSrfRefresh2.isRefreshing()){
                    mSrfRefresh2.setRefreshing(false);
                }
                break;
            case ROUTE_SEND_CMD:
                // The progress dialog is hidden before the toast, and the flags are left as they
                // are.
                hideProgressDialog();
                ViewInject.toast(getResources().getString(R.string.msg_route_cmd_failed));
                break;
        	case DELETE_GW:
        		stopRepeater();
        		break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        // Reloads from cache before the superclass call, so the page reflects cached state each
        // time it becomes visible.
        refresh();
        super.onResume();
    }


	public void refresh() {
		// Reads only the cache and makes no network request. Records without complete attributes
		// are set to null, so initPage() treats them as absent and shows the selection panel.
		wrEntity = (Device<WifiRepeaterEntity>) dservice
				.getRouteFromCache(DeviceTypeEnum.WIFI_REPEATER);
		wiredEntity = (Device<WiredRepeaterEntity>) dservice.getRouteFromCache(DeviceTypeEnum.WIRED_REPEATER);
		if (wrEntity != null && !isDevAttrsComplete(wrEntity)) {
			wrEntity = null;
		}
		if (wiredEntity != null && !isDevAttrsComplete(wiredEntity)) {
			wiredEntity = null;
		}
		initPage();
	}

    @Override
    public void onRefresh()
    {
        // Requests three routes. Replies arrive through success(), where only wireless and wired
        // records update the page. The CAPWAP state is later read from cache by the list click
        // handler.
        dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
        dservice.getRoute(DeviceTypeEnum.WIFI_REPEATER);
        dservice.getRoute(DeviceTypeEnum.WIRED_REPEATER);
    }
    
    protected void showProgressDialog(String content)
    {
        // The dialog is reused with a new message. Exceptions from show() are caught and logged
        // instead of propagating to the caller.
        if (null == dialog)
        {
            dialog = new CustomProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }
        
        dialog.setMessage(content);
        try {
        	dialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:", e);
		}
    }
    
    protected void hideProgressDialog()
    {
        // Dismisses only when the dialog exists and is showing, so repeated calls from several
        // reply paths are harmless.
        if (null != dialog && dialog.isShowing())
        {
        	try {
        		dialog.dismiss();
			} catch (Exception e) {
				KJLoger.debug("dismissdialog exception:", e);
			}
        }
    }
    
    /**
     * Caches the row's child views on the recycled row through setTag, so getView() avoids
     * repeated findViewById lookups.
     */
    class ViewHolder{
        TextView wifiName;
        ImageView ivWifi;
        ImageView ivLock;
    }

    /**
     * @class 列表Adapter
     */
    private class WifiRepterAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater = null;

        public WifiRepterAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return mWfList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mWfList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent)
        {
            ViewHolder holder ;
            // Recycled rows reuse their holder; new rows inflate item_repeater_net_select.
            if (convertView == null)
            {
            	holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_repeater_net_select, null);
                holder.wifiName = (TextView) convertView.findViewById(R.id.repeatersetting_tv_repter);
                holder.ivLock = (ImageView)convertView.findViewById(R.id.repeatersetting_iv_lock);
                holder.ivWifi = (ImageView)convertView.findViewById(R.id.repeatersetting_iv_wifi);
                convertView.setTag(holder);
            }else {
            	holder = (ViewHolder) convertView.getTag();
            }
            // The name is limited to half the screen width using LengthLimitInputFilter. A new
            // filter is set on every bind.
            holder.wifiName.setFilters(new InputFilter[] {new LengthLimitInputFilter(holder.wifiName,AppContext.screenWidth/2)});
            holder.wifiName.setText(mWfList.get(index).getWifiName());
		       
            // Any entry whose name equals the manual-input string, real or synthetic, gets no lock
            // or signal icon and opens manual entry when tapped.
            if(mWfList.get(index).getWifiName().equals(getString(R.string.routersetting_input_rpternet))){
                holder.ivLock.setVisibility(View.GONE);
                holder.ivWifi.setVisibility(View.GONE);
            }else{
                if(mWfList.get(index).getEncryptMode() == 0){
                    holder.ivLock.setVisibility(View.GONE);
                    holder.ivWifi.setVisibility(View.VISIBLE);
                }else{
                    holder.ivLock.setVisibility(View.VISIBLE);
                    holder.ivWifi.setVisibility(View.VISIBLE);
                }
                }
                // A new listener is set on each bind because a recycled row may now represent a
                // different index.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(InternetSettingActivity.isthreadRunning){
                            ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
                            return;
                        }
                        // On a B1 gateway whose cached CAPWAP record reports a server connection,
                        // picking a network is refused with a long toast.
                        if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1){
                            cap = (Device<CapwapConnEntity>)dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
                            if(null != cap && null != cap.getAttributeStatus() && cap.getAttributeStatus().getCapwapSerConnFlag() == CapwapConnEntity.CapwapSerFlagEnum.CAPWAPSER_FLAG_TRUE.getIndex()){
                                ViewInject.longToast(getString(R.string.wifirepeater_alarm_gw_is_repeatered));
                                return;
                            }
                        }
                        if (mWfList.get(index)
                                .getWifiName()
                                .equals(getString(R.string.routersetting_input_rpternet)))
                        {
                            Intent intent = new Intent(getActivity(), RepeaterManuInputActivity.class);
                            startActivityForResult(intent, MANUNALREPTER_REQCODE);
                        }
                        else
                        {
                            // Passes the chosen network name and its encryptMode to the password
                            // screen under the keys wifiname and encryptMode.
                            Bundle bundle = new Bundle();
                            bundle.putString("wifiname", mWfList.get(index).getWifiName());
                            bundle.putInt("encryptMode", mWfList.get(index).getEncryptMode());
                            Intent intent = new Intent(getActivity(), InputWifiActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, INPUTWIFIPWD_REQCODE);
                        }
                    
                }
            });
            return convertView;
        }
    }

}
