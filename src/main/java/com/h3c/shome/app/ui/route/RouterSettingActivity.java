/*
 * Android screen for the current gateway that shows its download and upload rates, offers WiFi and
 * LED shortcut toggles and a grid of settings entries, and lets the user switch to another
 * gateway. initData fills the route entities from DeviceService's cache. initWidget then shows
 * those cached values, wires the listeners and fires asynchronous requests whose replies come back
 * through success and failed. Those callbacks clone the returned Device into the matching field
 * and refresh the views. A background thread started in onResume re-requests the rate every five
 * seconds until onPause, onStop or onDestroy stops it. Gateway switching goes through
 * GwSwitchDialog or the list, password-check and restore chain, which share curGateway,
 * selectGateway, ctrlPassword and the static AbsSmartHomeHttp.curGwInfo.
 */
package com.h3c.shome.app.ui.route;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.UpDownRateEntity;
import com.h3c.shome.app.data.entity.WifiApTimerEntity;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.SendedMessageEntity;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.devmgr.AdapterRouterSettingGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 路由器设置页面
 *
 */
public class RouterSettingActivity extends AsyncActivity implements IGwSwitchDeal {

    //设置名称
    ArrayList<HashMap<String, Object>> gridviewItem = new ArrayList<HashMap<String, Object>>();

    @BindView(id = R.id.routersetting_ll_all)
    LinearLayout mLlAll;

    @BindView(id = R.id.routersetting_rl_top)
    RelativeLayout mRlTop;

    @BindView(id = R.id.routersetting_tb_topbar)
    RelativeLayout mRlTopbar;

    @BindView(id = R.id.routersetting_rl_ratemsg)
    RelativeLayout mRlRateMsg;

    @BindView(id = R.id.routersetting_rl_changerouter)
    RelativeLayout mRlChangerouter;

    @BindView(id = R.id.routersetting_rl_sc_wifi)
    RelativeLayout mRlScWifi;
    @BindView(id = R.id.routersetting_rl_sc_light)
    RelativeLayout mRlScLight;
    @BindView(id = R.id.routersetting_iv_sc_wifi)
    ImageView mIvScWifi;
    @BindView(id = R.id.routersetting_iv_sc_light)
    ImageView mIvScLight;

    //设置列表内容填充
    @BindView(id = R.id.routersetting_gl_setting)
    GridView mGvSetting;

    //路由图片
    @BindView(id = R.id.routersetting_iv_title)
    ImageView mIvTitle;
    //路由名称
    @BindView(id = R.id.routersetting_tv_route_name)
    TextView mTvRouteName;

    //上传下载速率
    @BindView(id = R.id.routersetting_tv_downrate)
    TextView mTvDownrate;
    @BindView(id = R.id.routersetting_tv_downunit1)
    TextView mTvDownunit;
    @BindView(id = R.id.routersetting_tv_uprate)
    TextView mTvUprate;
    @BindView(id = R.id.routersetting_tv_upunit1)
    TextView mTvUpunit;

    /**
     * Rate polling thread, or null when none is running; onPause, onStop and onDestroy stop it and
     * set it back to null.
     */
    private GetUpDownData getUpDownThread;

    /**
     * 上下行速率数据
     */
    private Device<UpDownRateEntity> udRateEntity;

    /**
     * WIFI开关数据
     */
    private Device<WifiConfigEntity> wifiEntity;

    /**
     * LED开关数据
     */
    private Device<APLightEntity> lightEntity;

    /**
     * 网关切换界面
     */
    private GwSwitchDialog gwSwitchDialog;

    //接口调用类
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);

    /**
     * Threshold and divisor used by initPage: a rate above 1024 KB/s is shown in MB/s, and a rate
     * of exactly 1024 stays in KB/s.
     */
    private Float COUNT_KB2MB = 1024f;


    //切换相关
    private List<Map<String, Object>> gwKeyValues = new ArrayList<Map<String, Object>>();
    /**
     * Snapshot of the gateway in use when a list entry is picked; the password dialog's dismiss()
     * uses it to restore curGwInfo if the switch is abandoned.
     */
    private Gateway curGateway;
    private GatewayService gwService = (GatewayService) ServiceFactory
            .getService(ServiceType.GATEWAY_SERVICE);
    /**
     * Target gateway picked in the single-list dialog; switchGw, showCtrlPwdDialog and
     * updateGwInfo read it, so it must be set before any of them runs.
     */
    private Gateway selectGateway;
    /**
     * Password sent to gwPwdCheck; it is either the stored password for the target's SN or the MD5
     * of what the user typed, and updateGwInfo copies it into curGwInfo.
     */
    private String ctrlPassword;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_router_setting);
    }

    @Override
    public void initData() {
        super.initData();
        // These unchecked casts may yield null when nothing is cached yet; initPage, the LED
        // listener and clickDealWifi each test for null before use.
        udRateEntity = (Device<UpDownRateEntity>) dservice.getRouteFromCache(DeviceTypeEnum.UPDOWN_RATE);
        wifiEntity = (Device<WifiConfigEntity>) dservice.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);

        // The gateway type picks the LED device type: MAGIC_O2 gateways use LED_NIGHT_SWITCH and
        // all others use LED_SWITCH, matching the request branch in initWidget.
        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
            lightEntity = (Device<APLightEntity>) dservice.getRouteFromCache(DeviceTypeEnum.LED_NIGHT_SWITCH);
        } else {
            lightEntity = (Device<APLightEntity>) dservice.getRouteFromCache(DeviceTypeEnum.LED_SWITCH);
        }
    }

    @Override
    protected void onDestroy() {

        //清理背景图片
        BitmapUtil.bgDrawableRecycle(mRlTop);
        // Releases the background drawables set through BitmapUtil.setBgDrawable in initWidget.
        BitmapUtil.bgDrawableRecycle(mIvTitle);

        super.onDestroy();

        KJLoger.debug("############destroy");

        if (getUpDownThread != null) {
            // stopMe only raises a flag; the thread leaves its loop the next time it checks the
            // flag, not immediately.
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }

    }

    @Override
    public void initWidget() {

        //topbar初始化
        initTopBar();

        //背景图片设置
        BitmapUtil.setBgDrawable(mRlTop, R.drawable.routersetting_bg_blue);

        //调整all的框架
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                AppContext.screenWidth, AppContext.screenHeight);
        // Forces the root layout to the full screen size recorded in AppContext.
        mLlAll.setLayoutParams(topParams);

        //切换网关
        mRlChangerouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch dialog is created once and reused; success, failed and getGwData
                // forward to it only after this first tap has created it.
                if (gwSwitchDialog == null) {
                    gwSwitchDialog = new GwSwitchDialog(RouterSettingActivity.this);
                }
                gwSwitchDialog.show();
            }
        });

        //WIFI快捷键
        mRlScWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDealWifi();
            }
        });

        //LED快捷键
        mRlScLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The icon is flipped before the command is sent: deselecting sets LED mode 1 and
                // selecting sets mode 2. The reply to ROUTE_SEND_CMD only shows a toast and does
                // not revert the icon on failure.
                if (lightEntity != null) {
                    if (mIvScLight.isSelected()) {
                        mIvScLight.setSelected(false);
                        lightEntity.getAttributeStatus().setLedMode(1);
                    } else {
                        mIvScLight.setSelected(true);
                        lightEntity.getAttributeStatus().setLedMode(2);
                    }
                    dservice.sendCtrlRoute(lightEntity);
                }
            }
        });

        //设置列表填充
        AdapterRouterSettingGridView gridadapter = new AdapterRouterSettingGridView(this, mGvSetting, false);
        // The click switch below handles positions 0 to 5 in the adapter's order; any other
        // position does nothing.
        mGvSetting.setAdapter(gridadapter);
        mGvSetting.setNumColumns(3);
        mGvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0: //WIFI设置
                        showActivity(RouterSettingActivity.this, WifiSettingActivity.class);
                        break;
                    case 1: //上网设置
                        // Internet settings are refused while logged in remotely.
                        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE) {
                            ViewInject.toast(getString(R.string.msg_gw_only_local_internetset));
                        } else {
                            showActivity(RouterSettingActivity.this, InternetSettingActivity.class);
                        }
                        break;
                    case 2: //定时设置
                        showActivity(RouterSettingActivity.this, TimeSettingActivity.class);
                        break;

                    case 3: //访问控制

                        KJLoger.debug("---" + AbsSmartHomeHttp.curGwInfo.getGateWaySn());
                        // Access control opens only if the capability set for the current gateway
                        // SN includes JOIN_SET.
                        if (AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).
                                hasCapability(AbsCapabilitySet.CapabilityEnum.JOIN_SET)) {
                            showActivity(RouterSettingActivity.this, AccessUserActivity.class);
                        } else { // 没有该能力
                            ViewInject.toast(getResources().getString(R.string.routersetting_no_access_ctr));
                        }
                        break;

                    case 4: //☆AP灯光设置
                        showActivity(RouterSettingActivity.this, ApLightActivity.class);
                        break;

                    case 5: //WEB管理
                        // Web management needs both local login mode and
                        // NetWorkStateService.isAppNormal(); if either fails, a long toast is
                        // shown instead.
                        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION
                                && NetWorkStateService.isAppNormal()) {
                            showActivity(RouterSettingActivity.this, RouterMgrWv.class);
                        } else {
                            ViewInject.longToast(getString(R.string.msg_gw_only_local_canuse));
                        }
                        break;
                }
            }
        });

        // Shows the cached rates, or 0 when there are none, before the fresh rate request below
        // returns.
        initPage();

        //网关图片
        BitmapUtil.setBgDrawable(mIvTitle, CommonUtils.getProductPicRid(
                AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()));
        //网关名
        mTvRouteName.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());

        // These requests are asynchronous; success handles their replies under GETROUTE_BY_TYPE
        // and GET_RATE_BY_TYPE and updates the icons and the rate text.
        dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_SWITCH);
            // MAGIC_O2 gateways hide the rate panel without skipping its space, and no rate
            // request is made here for them.
            mRlRateMsg.setVisibility(View.INVISIBLE);
        } else {
            dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
            dservice.getRate(DeviceTypeEnum.UPDOWN_RATE);
        }

        // On first creation gwSwitchDialog is still null, so this does nothing until the dialog
        // has been opened.
        getGwData();

    }

    /**
     * 初始化页面上的内容
     */
    private void initPage() {

        // Raw rates are parsed as floats and divided by 1000 to get KB/s. For example, an rxRate
        // of "2048000" gives 2048 KB/s, which is shown as 2048 / 1024 + 0.1 = 2.1 MB/s. A missing
        // or non-numeric rate string makes Float.parseFloat throw.
        Float downKb = 0f, upKb = 0f;


        if (udRateEntity != null &&
                isDevAttrsComplete(udRateEntity)) {
            // The rx rate feeds the download text and the tx rate feeds the upload text.
            downKb = Float.parseFloat(udRateEntity.getAttributeStatus().getRxRate()) / 1000;
            upKb = Float.parseFloat(udRateEntity.getAttributeStatus().getTxRate()) / 1000;
        }

        Float downRate = 0f, upRate = 0f;
        String downRateUnit = "", upRateUnit = "";
        if (downKb <= COUNT_KB2MB) {
            downRate = downKb;
            downRateUnit = "KB/s";
        } else {
            // 0.1 is added after the conversion, so a value just above the threshold, such as 1025
            // KB/s, displays about 1.1 MB/s.
            downRate = downKb / COUNT_KB2MB + 0.1f;
            downRateUnit = "MB/s";
        }
        if (upKb <= COUNT_KB2MB) {
            upRate = upKb;
            upRateUnit = "KB/s";
        } else {
            upRate = upKb / COUNT_KB2MB + 0.1f;
            upRateUnit = "MB/s";
        }

        // Both rate values go through CommonUtils.fmtStr with argument 4 before display.
        String downRateText = CommonUtils.fmtStr(4, downRate);
        mTvDownrate.setText(downRateText);

        mTvDownunit.setText(downRateUnit);

        String upRateText = CommonUtils.fmtStr(4, upRate);
        mTvUprate.setText(upRateText);

        mTvUpunit.setText(upRateUnit);

        //wifi开关状态，led开关状态由网络报文返回后填充。


    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop and onPause both stop the poller, so whichever runs first does the work and the
        // other finds the field null.
        KJLoger.debug("############stop");

        if (getUpDownThread != null) {
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        KJLoger.debug("############pause");

        if (getUpDownThread != null) {
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        KJLoger.debug("############start");

        //启动监控上下行
        if (getUpDownThread != null) {
            // Because onPause always nulls the field, this branch is normally not taken; a Thread
            // object can be started only once.
            getUpDownThread.lastTime = System.currentTimeMillis();
        } else {
            // The new thread's lastTime is now, so its first rate request comes five seconds after
            // resume.
            getUpDownThread = new GetUpDownData(System.currentTimeMillis());
        }
        getUpDownThread.start();

    }

    private void getGwData() {
        // Acts only while the switch dialog is showing and both its list view and its handler
        // exist.
        if (gwSwitchDialog != null &&
                gwSwitchDialog.isShowing() && gwSwitchDialog.mPtrflvGw != null &&
                gwSwitchDialog.gwSwitchDeal != null) {
            // If GwSwitchDeal reports that gateway data must be fetched, the list is redrawn, its
            // note is updated and a pull refresh is started with argument 200. Otherwise the
            // current gateway is only moved to the top of the list.
            if (GwSwitchDeal.isNeedGetGwData()) {
                gwSwitchDialog.gwSwitchDeal.adapter.notifyDataSetChanged();
                gwSwitchDialog.gwSwitchDeal.updateTvNote();
                gwSwitchDialog.mPtrflvGw.doPullRefreshing(true, 200);
            } else {
                gwSwitchDialog.gwSwitchDeal.putCurGwToFirst();
            }
        }
    }

    /**
     * topbar标题栏初始化
     */
    private void initTopBar() {
        // Only the left icon is shown; tapping it finishes the activity.
        int layoutId = R.id.routersetting_tb_topbar;
        String Title = getResources().getString(R.string.name_routersetting);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    /**
     * Builds a dialog that lists every gateway in MemoryDataManager except the current one, keyed
     * by SN. Picking an entry snapshots the current gateway, builds the target and starts
     * switchGw.
     */
    private void showSingleListDialog() {

        Dialog dialog = new CommonDialog(this, false, R.layout.dialog_alert_single_list, true, true) {
            @Override
            public void show() {

                LinearLayout mLlAlert = (LinearLayout) findViewById(R.id.alert_ll_all);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        (int) RouterSettingActivity.this.getResources().getDimension(R.dimen.length_260),
                        (int) RouterSettingActivity.this.getResources().getDimension(R.dimen.length_300));
                mLlAlert.setLayoutParams(params);

                TextView title = (TextView) findViewById(R.id.alert_tv_title);

                ListView mLvList = (ListView) findViewById(R.id.alert_lv_content);
                View divider = findViewById(R.id.alert_v_divider);

                title.setText("请选择要切换的路由");

                //除当前网关外的其他网关
                List<GWInfoEntity> gwList = new ArrayList<GWInfoEntity>();
                // The guard skips the loop when the map holds no gateways.
                if (MemoryDataManager.getGwMap().values() != null &&
                        MemoryDataManager.getGwMap().values().size() > 0) {
                    for (GWInfoEntity gw : MemoryDataManager.getGwMap().values()) {
                        KJLoger.debug("gw.sn = " + gw.getGateWaySn());
                        if (!gw.getGateWaySn().equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
                            gwList.add(gw);
                        }
                    }
                }

                // gwKeyValues is a field shared with the item click handler, so it is cleared and
                // rebuilt each time the dialog is shown; positions in the list index straight into
                // it.
                gwKeyValues.clear();

                if (gwList.size() > 0) {

                    for (GWInfoEntity gw : gwList) {

                        Map<String, Object> gwmap = new HashMap<String, Object>();

                        gwmap.put("name", gw.getGateWayName());
                        gwmap.put("key", gw.getGateWaySn());
                        gwmap.put("ip", gw.getIpAddress());
                        gwmap.put("version", gw.getGateWayVer());
                        // The sync flag is stored here and parsed back with
                        // Integer.valueOf(toString()) when the entry is clicked.
                        gwmap.put("flag", gw.getGwPasswdSyncFlag());

                        gwKeyValues.add(gwmap);
                    }

                    // The divider is shown only when at least one other gateway exists.
                    divider.setVisibility(View.VISIBLE);
                }
                ListAdapter mAdapter = new SimpleAdapter(RouterSettingActivity.this, gwKeyValues,
                        R.layout.item_single_list, new String[]{"name"}, new int[]{R.id.singlelist_tv_name});

                mLvList.setAdapter(mAdapter);
                mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        Map<String, Object> gwmap = gwKeyValues.get(position);
                        // Repeats the same-SN check even though the list already excludes the
                        // current gateway.
                        if (gwmap.get("key") != null &&
                                gwmap.get("key").equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
                            ViewInject.toast(context.getString(R.string.msg_gateway_is_me));
                        } else {
                            curGateway = new Gateway(AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
                                    AbsSmartHomeHttp.curGwInfo.getGateWayName(),
                                    true, AbsSmartHomeHttp.curGwInfo.getIpAddress(),
                                    AbsSmartHomeHttp.curGwInfo.getGateWayVer());
                            curGateway.setGwPasswdSyncFlag(AbsSmartHomeHttp.curGwInfo.getGwPasswdSyncFlag());

                            selectGateway = new Gateway(gwmap.get("key").toString(),
                                    gwmap.get("name").toString(), true,
                                    gwmap.get("ip").toString(), gwmap.get("version").toString());
                            selectGateway.setGwPasswdSyncFlag(Integer.valueOf(gwmap.get("flag").toString()));
                            //本地模式下需要目标网关的IP地址
                            if (AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION == AbsSmartHomeHttp.loginMode) {
                                if (selectGateway.getGwLanIp() == null ||
                                        "".equals(selectGateway.getGwLanIp())) {
                                    //提示到路由管理界面切换远程
                                    ViewInject.toast("切换远程请到路由管理页面切换");
                                } else {
                                    switchGw();
                                }
                            } else {
                                switchGw();
                            }
                            dismiss();
                        }

                    }
                });
                super.show();
            }
        };
        dialog.show();
    }

    private void switchGw() {
        // The local HTTP client is pointed at the target's LAN IP before the password check, so
        // gwPwdCheck goes to the target gateway and not the current one.
        LocalModeHttp local = (LocalModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
        local.setLocalServerIp(selectGateway.getGwLanIp());
        final String pwdFromSer = CommonUtils.getGwPwdBySn(selectGateway.getGwSn());
        // With no stored password for the target SN, the user is prompted. Otherwise the stored
        // one is written into curGwInfo and checked right away with a progress dialog.
        if (pwdFromSer == null || "".equals(pwdFromSer)) {
            KJLoger.debug("@@@@@@@@@pwdFromSer==null");
            showCtrlPwdDialog();
        } else {
            showProgressDialog(getString(R.string.msg_check_gwpwd));

            ctrlPassword = pwdFromSer;

            KJLoger.debug("@@@@@@@@@pwdFromSer found---gwsn=" + selectGateway.getGwSn());
            AbsSmartHomeHttp.curGwInfo.setPasswd(ctrlPassword);
            gwService.gwPwdCheck(ctrlPassword, AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
        }
    }

    /**
     * 密码输入框
     */
    private void showCtrlPwdDialog() {

        // Password prompt for the target gateway. Confirm sends the MD5 of the input to gwPwdCheck
        // and closes the dialog without restoring anything. Cancel closes it through the
        // overridden dismiss(), which points everything back at the previous gateway.
        Dialog dialog = new CommonDialog(this, false, R.layout.dialog_alert_inputgwpwd, true, true) {
            @Override
            public void show() {
                Button yesBtn = (Button) findViewById(R.id.inputgwpwd_btn_yes);
                Button cancelBtn = (Button) findViewById(R.id.inputgwpwd_btn_cancel);
                TextView nameTitle = (TextView) findViewById(R.id.inputgwpwd_tv_gwnametitle);
                nameTitle.setText(context.getString(R.string.gw_name));
                TextView gwName = (TextView) findViewById(R.id.inputgwpwd_tv_gwname);
                gwName.setText(selectGateway.getGwName());
                TextView title = (TextView) findViewById(R.id.inputgwpwd_tv_title);
                title.setText(context.getString(R.string.ctrl_pwd));
                TextView pwdnotes = (TextView) findViewById(R.id.inputgwpwd_tv_ctrlpwdsame);

                // The note shows the default-password reminder when the target's default flag is
                // 1, or else the same-password message when its sync flag is 1; otherwise the note
                // is hidden.
                if (selectGateway.getGwDefaultPasswd() == 1) {
                    pwdnotes.setText(context.getString(R.string.msg_default_name_remind));
                } else if (selectGateway.getGwPasswdSyncFlag() == 1) {
                    pwdnotes.setText(context.getString(R.string.msg_samepwd_asb1));
                } else {
                    pwdnotes.setVisibility(View.GONE);
                }

                final EditText ctrlPwd = (EditText) findViewById(R.id.inputgwpwd_et_ctrlpwd);
                ctrlPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Limits the input with MaxLengthWatcher using 63 as its length argument.
                ctrlPwd.addTextChangedListener(new MaxLengthWatcher(63, false, true, ctrlPwd));

                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //判断是否为空
                        if (ctrlPwd.getText().toString().equals("") ||
                                ctrlPwd.getText().toString() == null) {
                            ViewInject.toast(context.getString(R.string.msg_diag_input_ctrl_pw));
                        } else {
                            // The typed text is MD5-hashed before it is stored and sent, so
                            // ctrlPassword holds the hash, not the plain text.
                            String pwdString = CommonUtils.encryptMD5(ctrlPwd.getText().toString());
                            ctrlPassword = pwdString;
                            // The global password alert is turned off while this check runs; the
                            // restoring dismiss() or getDevice turns it back on.
                            SHomeHttpCallBack.isAlertPwdDialog = false;

                            showProgressDialog(context.getString(R.string.msg_check_gwpwd));

                            gwService.gwPwdCheck(ctrlPassword, AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);

                            // dismiss(false) calls the plain Dialog dismiss, so curGwInfo keeps
                            // pointing at the target while the check is pending.
                            dismiss(false);
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss(true);
                    }
                });

                super.show();
            }

            @Override
            public void dismiss() {
                // Each call to dismiss() with no argument rebuilds curGwInfo from curGateway,
                // using the stored password for its SN, and re-points the local HTTP client at its
                // IP. This undoes the redirection made in switchGw.
                AbsSmartHomeHttp.curGwInfo = new GWInfoEntity(curGateway.getGwSn(), curGateway.getGwName(),
                        CommonUtils.getGwPwdBySn(curGateway.getGwSn()),
                        curGateway.getGwLanIp(), curGateway.getGwVersion());
                AbsSmartHomeHttp.curGwInfo.setGwPasswdSyncFlag(curGateway.getGwPasswdSyncFlag());
                LocalModeHttp local = (LocalModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
                local.setLocalServerIp(AbsSmartHomeHttp.curGwInfo.getIpAddress());
                SHomeHttpCallBack.isAlertPwdDialog = true;
                super.dismiss();
            }

            // true runs the restoring dismiss(); false closes the dialog without restoring.
            private void dismiss(boolean isReset) {
                if (isReset) {
                    dismiss();
                } else {
                    super.dismiss();
                }
            }
        };

        dialog.show();
    }


    /**
     * 判断该设备是否已经同步了所有属性数据
     */
    private boolean isDevAttrsComplete(Device dev) {
        // Returns true only when the element type is one of the four route types handled here and
        // the attribute status is not null. A null type is tested first, before it is unboxed for
        // the comparisons.
        if (dev.getEleType() != null && (dev.getEleType() == DeviceTypeEnum.UPDOWN_RATE.getIndex()
                || dev.getEleType() == DeviceTypeEnum.WIFI_STATE.getIndex()
                || dev.getEleType() == DeviceTypeEnum.LED_SWITCH.getIndex()
                || dev.getEleType() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex())) {
            if (dev.getAttributeStatus() != null) {
                return true;
            } else {
                KJLoger.debug("The dev's AttributeStatus is null," +
                        "portNum = " + dev.getPortNum());
            }
        } else {
            KJLoger.debug("The dev's portNum is " + dev.getPortNum() +
                    ", type is" + dev.getEleType() + " . ");
        }
        return false;
    }

    /**
     * 本地登录
     */
    private void localLogin(Gateway gateway) {
        // 设置本地登陆方式
        AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION;
        // 设置HTTP连接路由ip
        LocalModeHttp local = (LocalModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION);
        // Switches the static login mode to local and aims the local HTTP client at the gateway's
        // LAN IP before starting the websocket service. A failure to start is only printed.
        local.setLocalServerIp(gateway.getGwLanIp());
        try {
            WebsocketService.startWebscocketSS(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新网关信息
     */
    private void updateGwInfo() {
        // Copies the selected gateway and ctrlPassword into the shared static curGwInfo, which
        // later requests read, and then hands it to CommonUtils.updateGwInfo.
        AbsSmartHomeHttp.curGwInfo.setGateWaySn(selectGateway.getGwSn());
        AbsSmartHomeHttp.curGwInfo.setPasswd(ctrlPassword);
        AbsSmartHomeHttp.curGwInfo.setGateWayName(selectGateway.getGwName());
        AbsSmartHomeHttp.curGwInfo.setIpAddress(selectGateway.getGwLanIp());
        AbsSmartHomeHttp.curGwInfo.setGateWayVer(selectGateway.getGwVersion());
        AbsSmartHomeHttp.curGwInfo.setGwPasswdSyncFlag(selectGateway.getGwPasswdSyncFlag());

        CommonUtils.updateGwInfo(AbsSmartHomeHttp.curGwInfo);
    }


    /**
     * 获取设备列表
     */
    private void getDevice() {

        // Marks the login as successful before reloading; in remote mode the server is first told
        // the current gateway SN over the websocket, along with the remote user name.
        NetWorkStateService.setLoginResult(true);

        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE) {
            WebsocketService.sendMessage(SendedMessageEntity.OptType.NOTIFY_SERVER_CUR_GWSN,
                    ((RemoteModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(),
                    AbsSmartHomeHttp.curGwInfo.getGateWaySn(), "", null);
        }


        try {
            // Clears the cached devices, route status and scenes so that nothing from the previous
            // gateway remains.
            dservice.cleanAllDevice();
            dservice.cleanAllRouteStatus();
            MemoryDataManager.clearAllScene();

            // MC1A0 gateways stay on this screen and re-request WiFi, LED and the device list.
            // Every other type re-enables the password alert and replaces this screen with
            // MainActivity. Exceptions are only printed.
            if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0) {
                dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
                dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
                dservice.getDevices();
            } else {
                SHomeHttpCallBack.isAlertPwdDialog = true;
                skipActivity(RouterSettingActivity.this, MainActivity.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击WIFI快捷设置
     */
    private void clickDealWifi() {

        // Does nothing until a WiFi entity is known, either from the cache or from a
        // GETROUTE_BY_TYPE reply.
        if (wifiEntity != null) {

            Dialog dialog = new CommonDialog(this, false, R.layout.dialog_alert_noinput, true, true) {
                @Override
                public void show() {

                    Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
                    Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);

                    TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);

                    // The confirmation text depends on the icon's current state: the open prompt
                    // when it is off, and the warning when it is on.
                    if (!mIvScWifi.isSelected()) {
                        content.setText(context.getString(R.string.wifi_setting_open_content));
                    } else {
                        content.setText(context.getString(R.string.wifi_setting_alarm_content));
                    }
                    yesBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Confirming flips the icon and sets both the 2.4G and 5G controls to
                            // OPEN or both to CLOSE, then sends one command. The icon changes
                            // before any reply arrives.
                            if (!mIvScWifi.isSelected()) {
                                mIvScWifi.setSelected(true);
                                wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(
                                        WifiConfigEntity.WorkStatus.OPEN.getIndex());
                                wifiEntity.getAttributeStatus().setWifiStatusCtrl(
                                        WifiConfigEntity.WorkStatus.OPEN.getIndex());
                                dservice.sendCtrlWifi(wifiEntity);
                            } else {
                                mIvScWifi.setSelected(false);
                                wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(
                                        WifiConfigEntity.WorkStatus.CLOSE.getIndex());
                                wifiEntity.getAttributeStatus().setWifiStatusCtrl(
                                        WifiConfigEntity.WorkStatus.CLOSE.getIndex());
                                dservice.sendCtrlWifi(wifiEntity);
                            }

                            dismiss();
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });

                    super.show();
                }
            };

            dialog.show();
        }
    }


    /**
     * 初始化灯开关状态
     */
    private void initLightSwitch() {
        // The icon is deselected only when the LED mode equals the CLOSE index; any other mode
        // shows it selected. lightEntity and its attributes must not be null, which success
        // ensures through isDevAttrsComplete.
        if (lightEntity.getAttributeStatus().getLedMode() == WifiApTimerEntity.CtrlMode.CLOSE.getIndex()) {
            mIvScLight.setSelected(false);
        } else {
            mIvScLight.setSelected(true);
        }
    }

    private void initWifiState() {

        // WiFi counts as on if either band is OPEN; only both bands off deselects the icon.
        if (wifiEntity.getAttributeStatus().getWifiStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN.getIndex()
                || wifiEntity.getAttributeStatus().getWifi5GStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN.getIndex()) {
            mIvScWifi.setSelected(true);
        } else {
            mIvScWifi.setSelected(false);
        }
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

        // Every reply is first forwarded to the switch dialog's handler once the dialog has been
        // created, whether it is showing or not.
        if (gwSwitchDialog != null) {
            gwSwitchDialog.gwSwitchDeal.success(type, o);
        }

        // The progress dialog is hidden for every non-null type except GETROUTE_BY_TYPE and
        // ROUTE_SEND_CMD.
        if (type != null && type != BusinessRequestType.GETROUTE_BY_TYPE &&
                type != BusinessRequestType.ROUTE_SEND_CMD) {
            hideProgressDialog();
        }
        if (type == null) {
            return;
        }
        switch (type) {

            case GETROUTE_BY_TYPE:
                // Only the first appliance in the reply is used. It is stored as a clone, so later
                // toggles change this activity's copy and not the parsed list.
                DeviceList deviceList = DeviceUtils.getDeviceList(o.toString());
                if (deviceList.getAppliances() != null && deviceList.getAppliances().size() > 0) {
                    Device dev = deviceList.getAppliances().get(0);

                    if (isDevAttrsComplete(dev)) {
                        if (dev.getEleType() == DeviceTypeEnum.LED_SWITCH.getIndex() ||
                                dev.getEleType() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex()) {
                            lightEntity = (Device<APLightEntity>) dev.clone();
                            initLightSwitch();
                        } else if (dev.getEleType() == DeviceTypeEnum.WIFI_STATE.getIndex()) {
                            wifiEntity = (Device<WifiConfigEntity>) dev.clone();
                            initWifiState();
                        }
                    }
                } else {
                    KJLoger.debug("json Message error," + o.toString());
                }
                break;
            case GET_RATE_BY_TYPE:
                DeviceList deviceList1 = DeviceUtils.getDeviceList(o.toString());
                if (deviceList1.getAppliances() != null && deviceList1.getAppliances().size() > 0) {
                    Device dev = deviceList1.getAppliances().get(0);

                    if (isDevAttrsComplete(dev)) {
                        if (dev.getEleType() == DeviceTypeEnum.UPDOWN_RATE.getIndex()) {
                            udRateEntity = (Device<UpDownRateEntity>) dev.clone();

                            //修改界面
                            initPage();
                        }
                    }
                }
                break;
            case ROUTE_SEND_CMD:
                ViewInject.toast(getString(R.string.msg_route_cmd_successed));
                break;
            default:
                break;
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

        // Failures are forwarded the same way as successes. Only the route get and route command
        // failures show a toast here; rate failures are silent.
        if (gwSwitchDialog != null) {
            gwSwitchDialog.gwSwitchDeal.failed(type, errorNo, strMsg);
        }

        if (type == null) {
            return;
        }
        switch (type) {
            case GETROUTE_BY_TYPE:
                ViewInject.toast(getString(R.string.msg_route_get_failed));
                break;
            case ROUTE_SEND_CMD:
                ViewInject.toast(getString(R.string.msg_route_cmd_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Called back by the gateway switch handling to reload the gateway list through getGwData.
     */
    @Override
    public void refresh() {
        //update gw list
        getGwData();
    }


    /**
     * Polling loop that never sleeps: it keeps comparing the elapsed time and requests the rate
     * once at least 5000 ms have passed. The reply updates the page through success under
     * GET_RATE_BY_TYPE.
     */
    private class GetUpDownData extends Thread {

        //毫秒作单位
        long lastTime = 0;
        /**
         * volatile so that the flag set by stopMe on the UI thread is seen by the loop.
         */
        volatile boolean stop = false;

        public GetUpDownData(long time) {
            this.lastTime = time;
        }

        @Override
        public void run() {
            KJLoger.debug("-----stop = " + stop);
            while (!stop) {
                // For example, with lastTime at 10000 ms and the clock at 15000 ms, a request is
                // sent and lastTime becomes 15000, so the next request comes at 20000 or later.
                if ((System.currentTimeMillis() - lastTime) >= 5000) {
                    lastTime = System.currentTimeMillis();
                    dservice.getRate(DeviceTypeEnum.UPDOWN_RATE);
                }
            }
        }

        void stopMe() {
            stop = true;
        }
    }

}
