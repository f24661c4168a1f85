/*
 * Lets the user rename a device and, for some devices, choose among the app types that share its
 * element type. initData loads the device from one of two service caches by portNum and
 * optionCode, and initWidget fills the name field and the type row. A single-choice dialog updates
 * curDevType. Saving either renames one smart switch channel (app types 256 and up) and sends a
 * control command, or updates the device and, for the AIRCON family, sends a command whose control
 * role follows curDevType. The success and failure callbacks for those two requests both close the
 * screen.
 */
package com.h3c.shome.app.ui.devmgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.AutoWrapInputFilter;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.ui.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class DeviceEditActivity extends BaseDeviceAsyncActivity {

    @BindView(click = true, id = R.id.editdevice_ll_type)
    LinearLayout mLlTypename;
    @BindView(click = true, id = R.id.editdevice_tv_typename)
    TextView mTvTypename;
    @BindView(id = R.id.editdevice_et_upinput)
    EditText mEtUpinput;
    @BindView(id = R.id.editdevice_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.editdevice_iv_typename)
    ImageView mIvGoright;

    /**
     * Port number from the intent extras, used as the device's key in both service caches.
     */
    private int portNum;
    /**
     * App type from the intent; 256 and above marks a smart switch channel whose index is
     * appDevType - 256.
     */
    private int appDevType;
    /**
     * Type picked on this screen. It starts equal to appDevType, is replaced by the dialog's
     * choice, and is read by saveDeviceInfo to pick the AIRCON control role.
     */
    private int curDevType;
    private SimpleAdapter mAdapter;
    private Device device;
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    /**
     * Read by updateDevType to label app types below 256.
     */
    private Map<Integer, String> appDevTypes = new HashMap<Integer, String>();
    /**
     * Rows of the type dialog. Each map holds the display text under "itemname" and the
     * AppDevTypeEnum under "itemtype"; initType fills it.
     */
    private List<Map<String, Object>> mTypeList = new ArrayList<Map<String, Object>>();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_editdevice);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        portNum = bundle.getInt("portNum");
        appDevType = bundle.getInt("appDevType");
        curDevType = appDevType;
        // Code 1 reads the add-device cache and code 2 the device cache; any other code leaves
        // device null.
        int optionCode = bundle.getInt("optionCode");
        if (optionCode == 1) {
            device = dservice.getAddDevByPNCache(portNum);
        } else if (optionCode == 2) {
            device = dservice.getDeviceFromCatche(portNum);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initWidget() {
        // 限定输入的宽度
        mEtUpinput.setFilters(new InputFilter[]{new AutoWrapInputFilter(
                mEtUpinput, getResources().getDimensionPixelSize(
                R.dimen.length_160))});
        // 设备名称
        if(appDevType < 256) {
            // Plain devices show their element name.
            mEtUpinput.setText(device.getEleName());
        } else {
            //添加智能开关名称处理
            String devName = ((ISwitchEntity) device.getAttributeStatus()).getSwitchNamebyAppType(appDevType - 256);
            // A missing or empty channel name falls back to the device's element name.
            if(devName == null || devName.equals("")) {
                devName = device.getEleName();
            }
            mEtUpinput.setText(devName);
        }
        // The watcher gets a limit of 32 and a pattern allowing ASCII letters, digits, underscore
        // and CJK ideographs U+4E00 to U+9FA5.
        mEtUpinput.addTextChangedListener(new MaxLengthWatcher(32,
                "^[\u4e00-\u9fa5_a-zA-Z0-9]+$", mEtUpinput));
        // updateDevType runs before initType, so when device is non-null the label initType sets
        // replaces this one.
        updateDevType();
        initTopbar();
        initType();
    }

    private void initTopbar() {
        // 控制topbar文字
        String Title = getResources().getString(R.string.modify_device);
        mRlTopbar.setBackground(getResources().getDrawable(
                R.drawable.draw_main_top_blue));
        TextView mTvRight = (TextView) mRlTopbar
                .findViewById(R.id.topbar_tv_right);
        mTvRight.setText(getString(R.string.save));
        // Save leaves this screen open when saveDeviceInfo rejects the name; saveDeviceInfo closes
        // it after a save.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        DeviceEditActivity.this.finish();
                        break;
                    case R.id.topbar_rl_right:
                        saveDeviceInfo();
                        break;
                    default:
                        break;
                }
            }
        };
        // The topbar shows a left icon and a right text; the listener above routes their clicks.
        setTopBar(mRlTopbar.getId(), Title, listener, TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);
    }

    /**
     * 初始化设备类型选择
     */
    private void initType() {

        if(device != null) {
            // Lists the app types that map to the device's element type; more than one means the
            // user has a choice.
            List<AppDevTypeEnum> temList = DeviceUtils.getApptypebyDeviceType(DeviceUtils.switchInteger(
                    device.getEleType()));
            if(temList.size() > 1) {
                for(AppDevTypeEnum at : temList) {
                    Map<String, Object> addType = new HashMap<String, Object>();
                    addType.put("itemname", at.getName());
                    addType.put("itemtype", at);
                    mTypeList.add(addType);
                }
                // The row starts on the app type derived from the element type, not on appDevType.
                mTvTypename.setText(DeviceUtils.genAppTypeByEleType(device.getEleType().intValue()).getName());
                mLlTypename.setClickable(true);
                mIvGoright.setVisibility(View.VISIBLE);
            } else {
            	mTvTypename.setText(DeviceUtils.genAppTypeByEleType(device.getEleType().intValue()).getName());
                // With one type or none there is nothing to pick, so the row ignores taps and the
                // arrow is hidden.
                mLlTypename.setClickable(false);
                mIvGoright.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void widgetClick(View v) {

        switch (v.getId()) {
            case R.id.editdevice_ll_type:
                // Tapping the type row opens the picker, which writes its choice into mTvTypename
                // and curDevType.
                showSingleListDialog(mTvTypename);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 保存设备名称
     */
    public void saveDeviceInfo() {

        String devName = mEtUpinput.getText().toString();
        if (CommonUtils.isBlank(devName)) {
            ViewInject.toast(getString(R.string.msg_device_name_empty));
            return;
        }
        // A non-blank name that fails devNameRev is rejected, and the field is cleared so the user
        // can retype it.
        if (!CommonUtils.devNameRev(devName)) {
            ViewInject.toast(getString(R.string.msg_device_name_err));
            mEtUpinput.setText("");
        } else {
        	//支持智能开关名称修改
            if(appDevType >= 256) {
            	((ISwitchEntity) device.getAttributeStatus()).setSwitchNamebyAppType(appDevType -256, devName);
                dservice.sendCtlCommand(device);
                finish();
                // Closes this screen and also asks the KJ activity stack to finish its current
                // activity.
                KJActivityStack.create().finishActivity();
            } else {
                device.setEleName(devName);
                dservice.updateDevice(device);
                // 需要特殊处理的协调器
                if (DeviceUtils.genAppType(appDevType).getDteIndex() == DeviceTypeEnum.AIRCON.getIndex()) {
                    // Choosing the air conditioner role keeps any existing home favourite.
                    if (curDevType == AppDevTypeEnum.AIRCON.getAppIndex()) {
                        AirConEntity aircon = (AirConEntity) device.getAttributeStatus();
                        aircon.setControlRole(AirConEntity.ContrlRole.AIRCON.getIndex());
                        dservice.sendCtlCommand(device);
                    } else if (curDevType == AppDevTypeEnum.FLOORHEATING.getAppIndex()) {
                        AirConEntity aircon = (AirConEntity) device.getAttributeStatus();
                        // This runs before the role changes, so it still sees the old role. For
                        // example, moving from air conditioner to floor heating drops the
                        // air-conditioner favourite for this port.
                        revPreferForAircon(aircon);
                        aircon.setControlRole(AirConEntity.ContrlRole.FLOORHEATING.getIndex());
                        dservice.sendCtlCommand(device);
                    } else if (curDevType == AppDevTypeEnum.FRESHAIR.getAppIndex()) {
                        AirConEntity aircon = (AirConEntity) device.getAttributeStatus();
                        revPreferForAircon(aircon);
                        aircon.setControlRole(AirConEntity.ContrlRole.FRESHAIR.getIndex());
                        dservice.sendCtlCommand(device);
                    }
                }
                // The name is saved with or without a command, and the screen then closes the same
                // way as the switch branch.
                finish();
                KJActivityStack.create().finishActivity();
            }
        }
    }

    /**
     * 默认收藏删除
     *
     * @param aircon
     */
    private void revPreferForAircon(AirConEntity aircon) {
        // Acts only while the entity's role equals the AIRCON app index, which is the role being
        // left.
        if (aircon.getControlRole() == AppDevTypeEnum.AIRCON.getAppIndex()) {
            // The key is "<AIRCON app index>-<portNum>"; with an index of 5 and port 3 it would be
            // "5-3".
            if (CommonUtils.getBoolPrefer(AppDevTypeEnum.AIRCON.getAppIndex() + "-" + aircon.getPortNum())) {
                SharedPreferences pref = AppContext.applicationContext.getSharedPreferences(
                        "homePrefer", Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.remove(AppDevTypeEnum.AIRCON.getAppIndex() + "-"
                        + aircon.getPortNum());
                // commit writes the removal at once, before the command is sent.
                edit.commit();
            }
        }
    }

    /**
     * 更新设备类型
     */
    private void updateDevType() {
    	// Every switch channel type shows the ISWITCH name; other types are looked up in
    	// appDevTypes.
    	if(curDevType >= 256) {
    		mTvTypename.setText(
                    AppDevTypeEnum.ISWITCH.getName());
        } else {
        	mTvTypename.setText(
                    appDevTypes.get(Integer.valueOf(curDevType)));
        }
    }

    /**
     * 设备类型设置弹窗
     *
     * @param mTextview
     */
    private void showSingleListDialog(final TextView mTextview) {

        Dialog dialog = new CommonDialog(this, false,
                R.layout.dialog_alert_single_list, true, true) {

            @Override
            public void show() {

                // 动态控制列表高度
                LinearLayout mLlAlert = (LinearLayout) findViewById(R.id.alert_ll_all);
                // The height is one length_50 row per type plus one extra length_50, plus a
                // length_1 line per type. For example, three types give 4 × length_50 + 3 ×
                // length_1.
                int height = (int) DeviceEditActivity.this.getResources().getDimension(R.dimen.length_50)
                        * (mTypeList.size() + 1) + (int) DeviceEditActivity.this.getResources().getDimension(R.dimen.length_1) * mTypeList.size();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) DeviceEditActivity.this.getResources().getDimension(
                                R.dimen.length_260), height);
                mLlAlert.setLayoutParams(params);

                // 控制内容部分
                TextView title = (TextView) findViewById(R.id.alert_tv_title);
                ListView mLvList = (ListView) findViewById(R.id.alert_lv_content); // 列表
                title.setText("\u8bbe\u5907\u7c7b\u578b\u8bbe\u7f6e");
                // The adapter binds only "itemname" to the row's text view; "itemtype" stays in
                // the map for the click handler.
                mAdapter = new SimpleAdapter(DeviceEditActivity.this,
                        mTypeList, R.layout.item_single_list,
                        new String[]{"itemname"},
                        new int[]{R.id.singlelist_tv_name});
                mLvList.setAdapter(mAdapter);

                mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A pick updates both the row label and curDevType. Nothing is saved until
                        // Save is pressed, and dismissing without a pick leaves curDevType
                        // unchanged.
                        mTextview.setText(mTypeList.get(position).get(
                                "itemname").toString());
                        curDevType = ((AppDevTypeEnum)mTypeList.get(position).get(
                                "itemtype")).getAppIndex();
                        dismiss();
                    }
                });
                // The views are set up before super.show() displays the dialog.
                super.show();
            }
        };
        dialog.show();
    }

    /**
     * 成功回调
     */
    @Override
    public void success(BusinessRequestType type, Object data) {

        KJLoger.debug("--edit succes type" + type);
        // 控制命令和修改设备名信息统一处理
        if (BusinessRequestType.DEVICE_SEND_CMD == type
                || BusinessRequestType.MOD_DEV_INFO == type) {
            finish();
        }
    }

    /**
     * 失败回调
     */
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

        KJLoger.debug("--edit fail type" + type);
        // Failure of either request also closes the screen, the same as success.
        if (BusinessRequestType.DEVICE_SEND_CMD == type
                || BusinessRequestType.MOD_DEV_INFO == type) {
            finish();
        }
    }
}
