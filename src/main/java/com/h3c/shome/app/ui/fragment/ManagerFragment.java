/*
 * Shows the management page for the current gateway. It inflates the settings layout and asks the
 * shared DeviceService for the capability, Wi-Fi, LED, version and rate records, then redraws the
 * switches and the rate text as replies arrive. Replies come back through success and failed. Both
 * pass the reply to the gateway switch dialog first, and success keeps a clone of the first
 * returned record in a field chosen by its element type. Both end in refresh, which repaints every
 * part from those cached records. A background thread started in onResume asks for the up/down
 * rate every five seconds; onPause, onStop and onDestroy stop it and drop it. Which branches run
 * depends on the gateway type that CommonUtils.getGwType derives from the version and serial in
 * AbsSmartHomeHttp.curGwInfo.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.entity.UpDownRateEntity;
import com.h3c.shome.app.data.entity.WifiApTimerEntity;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.devmgr.AdapterRouterSettingGridView;
import com.h3c.shome.app.ui.route.AccessUserActivity;
import com.h3c.shome.app.ui.route.AdvancedSetActivity;
import com.h3c.shome.app.ui.route.ApLightActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.GwSwitchDialog;
import com.h3c.shome.app.ui.route.InternetSettingActivity;
import com.h3c.shome.app.ui.route.TimeSettingActivity;
import com.h3c.shome.app.ui.route.WifiSettingActivity;

import java.text.DecimalFormat;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Receives DeviceService replies through the IAsyncOptResult callbacks success and failed. The
 * Device copies cached in its fields are what every repaint method reads.
 */
public class ManagerFragment extends Fragment implements IAsyncOptResult {

    DisplayMetrics dm;

    private int statusBarHeight;
    /**
     * Counts GETROUTE_BY_TYPE failures in a row. failed retries only while this is below 2, and
     * any successful GETROUTE_BY_TYPE reply sets it back to 0.
     */
    private int faildTime = 0;

    /**
     * Fetched once when the fragment object is built. Every request and control command sent from
     * this page goes through it.
     */
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    /**
     * Progress dialog that showProgressDialog creates on first use; later calls reuse the same
     * instance.
     */
    public CustomProgressDialog dialog;

    /*
     * Context
     */
    private Context context;

    /**
     * adapter
     */
    private AdapterRouterSettingGridView gridadapter;

    /**
     * 路由器详情控件
     */
    GridView mGvSetting;
    /**
     * Alarm bar that is visible whenever NetWorkStateService.isAppNormal returns false. Tapping it
     * starts a re-login.
     */
    public RelativeLayout mRlMsg;
    RelativeLayout mRlTopbar;
    RelativeLayout mLlTop;
    LinearLayout mLlAll;
    RelativeLayout mRlUpDownRate;
    TextView mTvDownrate;
    TextView mTvDownunit;
    TextView mTvUprate;
    TextView mTvUpunit;
    TextView mTvRouteName;
    RelativeLayout mRlChangerouter;
    RelativeLayout mRlScWifi;
    ImageView mIvScWifi;
    RelativeLayout mRlScLight;
    ImageView mIvScLight;
    /**
     * Rate area. This class only ever hides it, for MAGIC_O2 gateways and for MAGIC_B1 gateways
     * that are repeating, and never makes it visible again.
     */
    RelativeLayout mRlRateMsg;
    ImageView mIvTitle;
    /**
     * Static, so the value passed to setBottomHeight is shared by all instances. It must be set
     * before onCreateView sizes the main column.
     */
    private static int bottomHeight;
    /**
     * Replaced on every WIFI_STATE reply. The confirm dialog edits and sends this same object, and
     * no dialog opens while it is null.
     */
    private Device<WifiConfigEntity> wifiEntity; //此变量用于WIFI开关的接口使用
    private GwSwitchDialog gwSwitchDialog;
    public Device<RouteVersionEntity> gwVerEntity;
    /**
     * The LED tap changes the mode on this cached record and sends it. Taps are ignored until a
     * LED_SWITCH or LED_NIGHT_SWITCH reply has filled it.
     */
    private Device<APLightEntity> lightEntity; //记录指示灯开关信息(全局，用于轻触)
    /**
     * Filled from CAPWAP_CONN replies, and reloaded from the service cache on each Wi-Fi tap. It
     * is read to block Wi-Fi changes while the CapwapCli flag is set and to detect wireless or
     * wired repeating.
     */
    private Device<CapwapConnEntity> capEntity; //记录路由类型等信息(全局，用于控制不同路由的显示)
    /**
     * Latest UPDOWN_RATE record. While it is null, initPage shows 0 KB/s for both directions.
     */
    private Device<UpDownRateEntity> udRateEntity; //上下行速率信息
    /**
     * Null whenever the page is not resumed: onResume creates it, and onPause, onStop and
     * onDestroy stop it and clear the reference.
     */
    public GetUpDownData getUpDownThread; //定时获取路由速率线程

    //速率计算
    private static Float COUNT_KB2MB = 1024f;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.v("ManagerFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化布局和控件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("ManagerFragment", "onCreateView" + this);
        View view = inflater.inflate(R.layout.aty_router_setting, container, false);
        // Keeps the application context, which the grid adapter and the resource lookups use.
        // Calls that need an activity use getActivity directly.
        context = this.getActivity().getApplicationContext();
        mLlAll = (LinearLayout) view.findViewById(R.id.routersetting_ll_all);
        mLlTop = (RelativeLayout) view.findViewById(R.id.routersetting_rl_top);
        mRlTopbar = (RelativeLayout) view.findViewById(R.id.routersetting_tb_topbar);
        mGvSetting = (GridView) view.findViewById(R.id.routersetting_gl_setting);
        mRlRateMsg = (RelativeLayout) view.findViewById(R.id.routersetting_rl_ratemsg);
        mTvDownrate = (TextView) view.findViewById(R.id.routersetting_tv_downrate);
        mIvTitle = (ImageView) view.findViewById(R.id.routersetting_iv_title);
        mRlChangerouter = (RelativeLayout) view.findViewById(R.id.routersetting_rl_changerouter);

        mTvDownunit = (TextView) view.findViewById(R.id.routersetting_tv_downunit1);
        mTvUprate = (TextView) view.findViewById(R.id.routersetting_tv_uprate);
        mTvUpunit = (TextView) view.findViewById(R.id.routersetting_tv_upunit1);
        mTvRouteName = (TextView) view.findViewById(R.id.routersetting_tv_route_name);

        mLlTop.setBackgroundResource(R.drawable.routersetting_bg_blue);

        mRlScWifi = (RelativeLayout) view.findViewById(R.id.routersetting_rl_sc_wifi);
        mIvScWifi = (ImageView) view.findViewById(R.id.routersetting_iv_sc_wifi);

        mRlScLight = (RelativeLayout) view.findViewById(R.id.routersetting_rl_sc_light);
        mIvScLight = (ImageView) view.findViewById(R.id.routersetting_iv_sc_light);

        mRlUpDownRate = (RelativeLayout) view.findViewById(R.id.routersetting_rl_downrate);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Subtracts the status bar height and a further 10 pixels from the screen height. For
        // example, 1920 px with a 72 px bar gives 1838.
        AppContext.screenHeight = dm.heightPixels - CommonUtils.getStatusBarHeight() - 10;
        // The main column's height is the stored screen height minus bottomHeight plus the
        // length_5 dimension. AppContext.screenWidth is read as it stands and is not set here.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                AppContext.screenWidth, AppContext.screenHeight - bottomHeight + (int) context.getResources().getDimension(R.dimen.length_5));

        mLlAll.setLayoutParams(topParams);

        //注册网关列表点击事件
        mRlChangerouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gateway list dialog is created on the first tap and then reused. Once it
                // exists, success, failed and getGwData all pass work on to it.
                if (gwSwitchDialog == null) {
                    gwSwitchDialog = new GwSwitchDialog(
                            getActivity());
                }
                gwSwitchDialog.show();
            }
        });

        //注册Wifi开关的点击事件
        mRlScWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the capability record from the service cache, so the CapwapCli and
                // repeater checks below use the latest known state.
                capEntity = dservice.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
                // Marks the Wi-Fi tip as seen. From then on initWifiState draws the plain icons
                // instead of the red-tip ones.
                setNotesToSp("wifi_key");
                if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {//F1
                    // 若F1开启CapwapCli功能，则无法修改Wifi状态
                    if (capEntity != null && capEntity.getAttributeStatus() != null && capEntity.getAttributeStatus().getCapwapCliConnFlag() == CapwapConnEntity.CapwapCliFlagEnum.CAPWAPCLI_FLAG_TRUE.getIndex()) {
                        ViewInject.toast(getString(R.string.msg_f1_cannot_set_when_capcli));
                        return;
                    }
                    // Resets the icon to the plain drawable for the current state, which removes
                    // any red tip. The selected state itself flips only when the user confirms in
                    // clickDealWifi.
                    if (!mIvScWifi.isSelected()) { //当前wifi关闭状态（F1）
                        mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_normal_button));
                        clickDealWifi(getString(R.string.wifi_setting_open_content));
                    } else { //当前wifi开启状态（F1）
                        mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_selected_button));
                        clickDealWifi(getString(R.string.wifi_setting_close_content_f1));
                    }

                } else { //其它路由器
                    if (!mIvScWifi.isSelected()) { //当前wifi关闭状态（其它路由）
                        mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_normal_button));
                        clickDealWifi(getString(R.string.wifi_setting_open_content));
                    } else { //当前wifi开启状态（其它路由）
                        mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_selected_button));
                        // Closing Wi-Fi on a MAGIC_B1 in repeater mode uses the same message as
                        // MAGIC_O2. Every other close uses the alarm message.
                        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo
                                .getGateWaySn()) == MagicDeviceEnum.MAGIC_B1 && capEntity != null && capEntity.getAttributeStatus() != null
                                && capEntity.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex()) { //当前B1为Repeater
                            clickDealWifi(getString(R.string.wifi_setting_close_content_f1));
                        } else {
                            clickDealWifi(getString(R.string.wifi_setting_alarm_content));
                        }
                    }
                }


            }

        });

        //注册指示灯开关
        mRlScLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the LED tip as seen before anything else, even when no LED record has
                // arrived yet.
                setNotesToSp("led_key");
                if (lightEntity != null) {
                    // Unlike Wi-Fi, the LED switch flips at once with no confirmation. The
                    // selected state, the icon and the cached LED mode change together, and then
                    // the whole record is sent.
                    if (mIvScLight.isSelected()) {
                        //当前指示灯开启状态
                        //选择后变成关闭状态 
                        mIvScLight.setSelected(false);
                        mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_light_normal_button));
                        lightEntity.getAttributeStatus().setLedMode(1);
                    } else {
                        //当前指示灯关闭状态
                        //选择后变成开启状态
                        mIvScLight.setSelected(true);
                        mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_light_selected_button));
                        lightEntity.getAttributeStatus().setLedMode(2);
                    }
                    dservice.sendCtrlRoute(lightEntity);
                }
            }

        });

        //设置功能菜单
        setAdapter();
        //加载初始化参数
        initPage();

        // The product picture and the name come from the current gateway info. refresh later
        // rewrites only the name.
        mIvTitle.setImageResource(CommonUtils.getProductPicRid(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()));
        mTvRouteName.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());

        mRlMsg = (RelativeLayout) view.findViewById(R.id.routersetting_rl_alarmmsg);
        mRlMsg.setVisibility(NetWorkStateService.isAppNormal() ? View.GONE : View.VISIBLE);
        final Activity aty = getActivity();
        mRlMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KJLoger.debug("-------------恢复huifu");
                showProgressDialog(getResources().getString(R.string.msg_resume_login));
                // The progress dialog shown here is not hidden anywhere in this class;
                // hideProgressDialog is public for callers to use.
                NetWorkStateService.reLogin(aty);
            }
        });
        // The requests go out only after every view has been found, because their replies repaint
        // those views. getGwData does something only if the switch dialog is already showing.
        getRouteData();
        getGwData();
        return view;
    }

    /**
     * Sends one request per record type, and each reply arrives on its own in success. The version
     * is requested only while AppContext.hasGwNewVer is false. MAGIC_O2 gateways hide the rate
     * area, ask for the night LED switch and skip the rate. All other gateways ask for the
     * ordinary LED switch and one rate sample.
     */
    private void getRouteData() {
        //F1不显示速率
        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {
            mRlRateMsg.setVisibility(View.INVISIBLE);
        }
        dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
        dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
        // 获取路由器版本 
        if (!AppContext.hasGwNewVer) {
            dservice.getRoute(DeviceTypeEnum.ROUTE_VERSION);
        }

        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {//F1
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_SWITCH);

        } else {
            dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
            dservice.getRate(DeviceTypeEnum.UPDOWN_RATE);
        }
    }

    /**
     * 设置adapter
     */
    private void setAdapter() {
        // Three columns. The click handler below maps grid positions 0 to 5 to settings screens,
        // so the adapter's item order must match that switch.
        gridadapter = new AdapterRouterSettingGridView(context, mGvSetting, true);
        mGvSetting.setAdapter(gridadapter);
        mGvSetting.setNumColumns(3);
        //设置点击事件
        mGvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent toDetail = new Intent();
                switch (position) {
                    // Wi-Fi settings. On MAGIC_O2 they are blocked while the CapwapCli flag is
                    // set, the same rule the Wi-Fi switch applies.
                    case 0:
                        //路由器wifi
                        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {//F1
                            // 若F1开启CapwapCli功能，则无法修改Wifi状态
                            if (capEntity != null && capEntity.getAttributeStatus() != null && capEntity.getAttributeStatus().getCapwapCliConnFlag() == CapwapConnEntity.CapwapCliFlagEnum.CAPWAPCLI_FLAG_TRUE.getIndex()) {
                                ViewInject.toast(getString(R.string.msg_f1_cannot_set_when_capcli));
                                return;
                            }

                        }
                        toDetail = new Intent(getActivity(), WifiSettingActivity.class);
                        startActivity(toDetail);
                        break;
                    // Internet settings are refused with a toast in remote login mode.
                    case 1:
                        //联网设置
                        //远程模式不包含拨号
                        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE) {
                            ViewInject.toast(getString(R.string.msg_gw_only_local_internetset));
                            return;
                        }
                        toDetail = new Intent(getActivity(), InternetSettingActivity.class);
                        startActivity(toDetail);
                        break;
                    case 2:
                        //路由时钟
                        toDetail = new Intent(getActivity(), TimeSettingActivity.class);
                        startActivity(toDetail);
                        break;
                    // Access device management needs the JOIN_SET capability for this gateway
                    // serial. It is refused while wireless or wired repeating is on.
                    case 3:
                        //接入设备管理
                        if (AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).hasCapability(AbsCapabilitySet.CapabilityEnum.JOIN_SET)) {
                            if (capEntity != null && capEntity.getAttributeStatus() != null
                                    && (capEntity.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex() || capEntity
                                    .getAttributeStatus().getWireRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())) {
                                ViewInject.toast(getResources().getString(R.string.accessuser_disable_info_forbidden));
                                return;
                            }
                            toDetail = new Intent(getActivity(), AccessUserActivity.class);
                            startActivity(toDetail);
                        } else {
                            ViewInject.toast((getResources().getString(R.string.routersetting_no_access_ctr)));
                            return;
                        }
                        break;
                    case 4:
                        //APLight
                        toDetail = new Intent(getActivity(), ApLightActivity.class);
                        startActivity(toDetail);
                        break;
                    case 5:
                        //更多配置
                        toDetail = new Intent(getActivity(), AdvancedSetActivity.class);
                        startActivity(toDetail);
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 加载初始化参数
     */
    private void initPage() {

        // Returns early until onCreateView has found the four rate views, since success and
        // refresh can reach this method first.
        if (mTvDownrate == null || mTvDownunit == null || mTvUprate == null || mTvUpunit == null) {
            return;
        }
        Float downRate = 0f;
        Float upRate = 0f;

        if (udRateEntity != null && isDevAttrsComplete(udRateEntity)) {
            // Divides each raw rate by 1000 to get the figure that is compared against 1024 below.
            // For example, an rxRate of "2048000" gives 2048.
            downRate = Float.parseFloat(udRateEntity.getAttributeStatus().getRxRate()) / 1000;
            upRate = Float.parseFloat(udRateEntity.getAttributeStatus().getTxRate()) / 1000;
        }
        DecimalFormat df = new DecimalFormat("0.0");
        Float rateDisNum = 0f;
        String rateUnit = "KB/s";
        Float tRateDisNum = 0f;
        String tRateUnit = "KB/s";

        //下行
        if (downRate <= COUNT_KB2MB) {
            rateDisNum = downRate;
            rateUnit = "KB/s";

        } else {
            // Values above 1024 switch to MB/s with 0.1 added. For example, 2048 gives 2048 / 1024
            // + 0.1 = 2.1 MB/s, while exactly 1024 stays 1024 KB/s.
            rateDisNum = downRate / COUNT_KB2MB + 0.1f;
            rateUnit = "MB/s";
        }

        //上行
        if (upRate <= COUNT_KB2MB) {
            tRateDisNum = upRate;
            tRateUnit = "KB/s";

        } else {
            tRateDisNum = upRate / COUNT_KB2MB + 0.1f;
            tRateUnit = "MB/s";
        }
        // Cuts the text to four characters and then drops a trailing dot. For example, "123.45"
        // becomes "123." and then "123", and "12.34" becomes "12.3".
        String rateNumStr = CommonUtils.fmtStr(4, rateDisNum);
        if (rateNumStr.length() > 4) {
            rateNumStr = rateNumStr.substring(0, 4);
            if (rateNumStr.charAt(3) == '.') {
                rateNumStr = rateNumStr.substring(0, 3);
            }
        }
        mTvDownrate.setText(rateNumStr);
        mTvDownunit.setText(rateUnit);

        // The upload text gets the same four-character cut.
        rateNumStr = CommonUtils.fmtStr(4, tRateDisNum);
        if (rateNumStr.length() > 4) {
            rateNumStr = rateNumStr.substring(0, 4);
            if (rateNumStr.charAt(3) == '.') {
                rateNumStr = rateNumStr.substring(0, 3);
            }
        }
        mTvUprate.setText(rateNumStr);
        mTvUpunit.setText(tRateUnit);
    }

    //接口返回是否属性设置完整
    private boolean isDevAttrsComplete(Device dev) {
        // Accepts only the six record types this page requests, and only when their attribute
        // status is present. Anything else, including a null element type, is logged with its port
        // number and rejected, so callers can read getAttributeStatus straight away.
        if (dev.getEleType() != null && (dev.getEleType() == DeviceTypeEnum.UPDOWN_RATE.getIndex() || dev.getEleType() == DeviceTypeEnum.CAPWAP_CONN.getIndex()
                || dev.getEleType() == DeviceTypeEnum.WIFI_STATE.getIndex() || dev.getEleType() == DeviceTypeEnum.LED_SWITCH.getIndex()
                || dev.getEleType() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex() || dev.getEleType() == DeviceTypeEnum.ROUTE_VERSION.getIndex())) {

            if (dev.getAttributeStatus() != null) {
                return true;
            } else {
                KJLoger.debug("The dev's AttributeStatus is null," + "portNum = " + dev.getPortNum());
            }
        } else {
            KJLoger.debug("The dev's portNum is " + dev.getPortNum() + ", type is" + dev.getEleType() + " . ");
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v("ManagerFragment", "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("ManagerFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.v("ManagerFragment", "onDestroy");
        super.onDestroy();
        KJLoger.debug("############destroy");
        if (getUpDownThread != null) {
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }
    }

    @Override
    public void onDetach() {
        Log.v("ManagerFragment", "onDetach");
        super.onDetach();
    }

    /**
     * Stopping the rate thread here means no rate requests go out while the page is not resumed.
     * onStop and onDestroy repeat the same null-checked stop.
     */
    @Override
    public void onPause() {
        Log.v("ManagerFragment", "onPause");
        super.onPause();
        KJLoger.debug("############pause");
        if (getUpDownThread != null) {
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }
    }

    @Override
    public void onResume() {
        Log.v("ManagerFragment", "onResume");
        // Asks for the route data again on every resume, before super.onResume, so the switches
        // and rate area catch up after returning from a settings screen.
        getRouteData();
        super.onResume();
        KJLoger.debug("############start");
        // A kept thread only has its timer reset. A new one starts its count from now, so the
        // first periodic rate request goes out about five seconds after resume.
        if (getUpDownThread != null) {
            getUpDownThread.lastTime = System.currentTimeMillis();
        } else {
            getUpDownThread = new GetUpDownData(System.currentTimeMillis());
        }

        getUpDownThread.start();
    }

    /**
     * 关于网关操作
     */
    public boolean getGwData() {
        // Acts only while the gateway switch dialog is showing and its list and helper both exist.
        // Returns true only when GwSwitchDeal reports that gateway data is needed and a pull
        // refresh has been started. Otherwise the current gateway is moved to the top of the list
        // and false is returned.
        if (gwSwitchDialog != null && gwSwitchDialog.isShowing()) {
            if (gwSwitchDialog.mPtrflvGw == null || gwSwitchDialog.gwSwitchDeal == null)
                return false;
            if (GwSwitchDeal.isNeedGetGwData()) {
                gwSwitchDialog.gwSwitchDeal.adapter.notifyDataSetChanged();
                gwSwitchDialog.gwSwitchDeal.updateTvNote();
                gwSwitchDialog.mPtrflvGw.doPullRefreshing(true, 200);
                return true;
            } else {
                gwSwitchDialog.gwSwitchDeal.putCurGwToFirst();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        Log.v("ManagerFragment", "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.v("ManagerFragment", "onStop");
        super.onStop();
        KJLoger.debug("############stop");
        if (getUpDownThread != null) {
            getUpDownThread.stopMe();
            getUpDownThread = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.v("ManagerFragment", "onContextItemSelected");
        return super.onContextItemSelected(item);
    }

    /**
     * wifi开关确认对话框
     */
    private void clickDealWifi(final String textTitle) {
        // No dialog appears while wifiEntity is null. The dialog's buttons and text are bound in
        // the overridden show, just before super.show, and textTitle is the message the caller
        // chose.
        if (wifiEntity != null) {
            CommonDialog commonDialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_noinput, true, true) {
                @Override
                public void show() {
                    Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
                    Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
                    TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);
                    content.setText(textTitle);
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads the icon's selected state at the moment of confirming: closed
                            // becomes open and open becomes closed. The 2.4G and 5G controls are
                            // both set to the new state before the whole record is sent.
                            if (!mIvScWifi.isSelected()) { //当前wifi关闭
                                //选择后变成开启状态 
                                mIvScWifi.setSelected(true);
                                mIvScWifi.setImageDrawable(ManagerFragment.this.getResources().getDrawable(R.drawable.routersetting_wifi_selected_button));
                                //同时设置2.4G和5G的开关状态
                                wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(WifiConfigEntity.WorkStatus.OPEN.getIndex());
                                wifiEntity.getAttributeStatus().setWifiStatusCtrl(WifiConfigEntity.WorkStatus.OPEN.getIndex());
                                dservice.sendCtrlWifi(wifiEntity);
                            } else { //当前wifi 开启
                                //选择后变成关闭状态 
                                mIvScWifi.setSelected(false);
                                mIvScWifi.setImageDrawable(ManagerFragment.this.getResources().getDrawable(R.drawable.routersetting_wifi_normal_button));
                                //同时设置2.4G和5G的开关状态
                                wifiEntity.getAttributeStatus().setWifi5GStatusCtrl(WifiConfigEntity.WorkStatus.CLOSE.getIndex());
                                wifiEntity.getAttributeStatus().setWifiStatusCtrl(WifiConfigEntity.WorkStatus.CLOSE.getIndex());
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
            commonDialog.show();
        }
    }

    /**
     * Repaints the LED switch from lightEntity: the CLOSE mode counts as off and any other mode as
     * on. Until the user has tapped the LED switch once (led_key), the red-tip drawables are used.
     * Does nothing until both the record and the view exist.
     */
    private void initLightSwitch() {
        if (lightEntity == null) {
            return;
        }
        if (mIvScLight == null) {
            return;
        }
        APLightEntity config = lightEntity.getAttributeStatus();
        if (config.getLedMode() == WifiApTimerEntity.CtrlMode.CLOSE.getIndex()) {
            mIvScLight.setSelected(false);
            if (getNotesFromSp("led_key")) {
                mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_light_normal_button));
            } else {
                mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.led_off_red_tips));
            }
        } else {
            mIvScLight.setSelected(true);
            if (getNotesFromSp("led_key")) {
                mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_light_selected_button));
            } else {
                mIvScLight.setImageDrawable(getResources().getDrawable(R.drawable.led_on_red_tips));
            }
        }
    }

    /**
     * Wi-Fi counts as on if either the 2.4G or the 5G control is OPEN, and as off only when
     * neither is. The icon choice follows the wifi_key tip flag, the same way as for the LED
     * switch.
     */
    private void initWifiState() {
        if (wifiEntity == null) {
            return;
        }
        if (mIvScWifi == null) {
            return;
        }
        WifiConfigEntity config = wifiEntity.getAttributeStatus();
        if (config.getWifiStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN.getIndex() || config.getWifi5GStatusCtrl() == WifiConfigEntity.WorkStatus.OPEN.getIndex()) {
            mIvScWifi.setSelected(true);
            if (getNotesFromSp("wifi_key")) {
                mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_selected_button));
            } else {
                mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_on_red_tips));
            }
        } else {
            mIvScWifi.setSelected(false);
            if (getNotesFromSp("wifi_key")) {
                mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.routersetting_wifi_normal_button));
            } else {
                mIvScWifi.setImageDrawable(getResources().getDrawable(R.drawable.wifi_off_red_tips));
            }
        }

    }

    /**
     * 接口回调
     */
    @Override
    public void success(BusinessRequestType type, Object o) {
        // The gateway switch dialog sees every reply first, whatever its type, once it has been
        // opened.
        if (gwSwitchDialog != null) {
            gwSwitchDialog.gwSwitchDeal.success(type, o);
        }
        if (type != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    // A successful record reply resets the retry count that failed uses.
                    faildTime = 0;
                    DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
                    if (devicelist.getAppliances() != null && devicelist.getAppliances().size() > 0) {
                        // Only the first appliance in the reply is used. Its element type picks
                        // the branch, and a clone of it is kept in the matching field.
                        Device dev = devicelist.getAppliances().get(0);
                        if (isDevAttrsComplete(dev)) {
                            //CAPWAP_CONN
                            if (dev.getEleType() == DeviceTypeEnum.CAPWAP_CONN.getIndex()) {
                                capEntity = (Device<CapwapConnEntity>) dev.clone();
                                // A new capability record may require hiding the rate area, so
                                // initUpDownRate runs at once.
                                initUpDownRate();
                            } else if (dev.getEleType() == DeviceTypeEnum.LED_SWITCH.getIndex() || dev.getEleType() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex()) {
                                lightEntity = (Device<APLightEntity>) dev.clone();
                                initLightSwitch();
                            } else if (dev.getEleType() == DeviceTypeEnum.WIFI_STATE.getIndex()) {
                                //WifiInfo
                                wifiEntity = (Device<WifiConfigEntity>) dev.clone();
                                initWifiState();
                            } else
                            //RouteVersion
                            if (dev.getEleType() == DeviceTypeEnum.ROUTE_VERSION.getIndex()) {
                                gwVerEntity = (Device<RouteVersionEntity>) dev.clone();
                                // AppContext.hasGwNewVer follows the latest version reply.
                                // getRouteData stops asking for the version once it is true.
                                if (gwVerEntity != null && gwVerEntity.getAttributeStatus() != null && gwVerEntity.getAttributeStatus().getVersionStatus() == RouteVersionEntity.VersionStatusEnum.HAS_NEW_VERSION.getIndex()) {
                                    AppContext.hasGwNewVer = true;
                                } else {
                                    AppContext.hasGwNewVer = false;
                                }
                                // MainActivity also hands on the reply to its own request, which may
                                // come before this page has its view
                                if (gridadapter != null) {
                                    gridadapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                    break;
                case GET_RATE_BY_TYPE:
                    //获取上下行速率
                    DeviceList devicelist1 = DeviceUtils.getDeviceList(o.toString());
                    if (devicelist1.getAppliances() != null && devicelist1.getAppliances().size() > 0) {
                        Device dev = devicelist1.getAppliances().get(0);
                        if (isDevAttrsComplete(dev)) {
                            if (dev.getEleType() == DeviceTypeEnum.UPDOWN_RATE.getIndex()) {
                                // Rate replies update the rate text straight away through
                                // initPage.
                                udRateEntity = (Device<UpDownRateEntity>) dev.clone();
                                initPage();
                            }
                        }
                    }
                    break;
                case ROUTE_SEND_CMD:
                    // Shows the success toast and then falls into default, which only breaks.
                    ViewInject.toast(getString(R.string.msg_route_cmd_successed));
                default:
                    break;
            }
        }
        // Runs after every reply, including types not handled above. It does nothing while the
        // fragment is not added.
        refresh();
    }

    /**
     * Passes every failure to the switch dialog first, then retries record requests up to two
     * times in a row.
     */
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        if (gwSwitchDialog != null) {
            gwSwitchDialog.gwSwitchDeal.failed(type, errorNo, strMsg);
        }
        if (type != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    // With faildTime starting at 0, the first two failures each send a retry round
                    // (0 to 1, then 1 to 2). A third failure sends nothing until a success resets
                    // the count. Only MAGIC_O2 gateways also retry CAPWAP_CONN and
                    // LED_NIGHT_SWITCH; all gateways retry LED_SWITCH and WIFI_STATE.
                    if (faildTime < 2) {
                        faildTime++;
                        if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2) {//F1
                            dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
                            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_SWITCH);
                        }
                        dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
                        dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
                    }

                    break;
                case ROUTE_SEND_CMD:
                    // Reads the message through the application context rather than through the
                    // fragment.
                    ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_route_cmd_failed));
                default:
                    break;
            }
        }
        refresh();
    }

    /**
     * Writes the static field, so the value applies to every instance and to later onCreateView
     * calls.
     */
    public void setBottomHeight(int bottomHeight) {
        ManagerFragment.bottomHeight = bottomHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * 显示加载条
     */
    protected void showProgressDialog(String content) {
        // Creates the dialog on first use with the CustomProgressDialog style and reuses it after
        // that. Any exception from show is only logged.
        if (dialog == null) {
            dialog = new CustomProgressDialog(getActivity(), R.style.CustomProgressDialog);
        }
        dialog.setMessage(content);
        try {
            dialog.show();
        } catch (Exception e) {
            KJLoger.debug("showdialog exception:", e);
        }
    }

    /**
     * 隐藏加载条
     */
    public void hideProgressDialog() {
        // Dismisses the dialog only if it exists and is showing. Exceptions from dismiss are
        // logged, not thrown.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                KJLoger.debug("dismissdialog exception:", e);
            }
        }
    }

    /**
     * 刷新界面
     */
    public void refresh() {
        // Repaints from the cached records only while the fragment is added, because the repaint
        // methods call getResources, which needs an attached fragment.
        if (isAdded()) {
            Log.v("ManagerFragment", "refresh" + this);

            if (mTvRouteName != null) {
                mTvRouteName.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());
            }
            initLightSwitch();
            initWifiState();
            initPage();
            initUpDownRate();
            if (mRlMsg != null) {
                mRlMsg.setVisibility(NetWorkStateService.isAppNormal() ? View.GONE : View.VISIBLE);
            }
        }
    }

    //根据型号隐藏部分数据
    private void initUpDownRate() {
        // Hides the rate area for MAGIC_O2, or for MAGIC_B1 with wireless or wired repeating on;
        // the && conditions group before the ||. It never makes the area visible again, so a
        // hidden area stays hidden until the view is rebuilt.
        if (mRlRateMsg != null) {
            if ((CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1)
                    && capEntity != null && capEntity.getAttributeStatus() != null
                    && (capEntity.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex() || capEntity.getAttributeStatus().getWireRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex())
                    || (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2)) {
                mRlRateMsg.setVisibility(View.INVISIBLE);
            }
        }
    }

    //保存红色键提示过信息
    private void setNotesToSp(String key) {
        // Saves a true flag under the given key in the red_tips_notes preferences; commit writes
        // it before returning. Nothing in this class clears it.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("red_tips_notes", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, true);
        edit.commit();
    }

    //获取红色键提示信息
    private boolean getNotesFromSp(String key) {
        // Missing keys read as false, so the red-tip icons show until each switch has been tapped
        // once.
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("red_tips_notes", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    //定义线程：更新路由上下行速率信息
    private class GetUpDownData extends Thread {
        /**
         * Time of the last rate request in milliseconds. onResume can overwrite it from the UI
         * thread.
         */
        long lastTime = 0;
        /**
         * volatile, so a stopMe call made on the UI thread is seen by the running loop.
         */
        volatile boolean stop = false;

        public GetUpDownData(long time) {
            this.lastTime = time;
        }

        @Override
        public void run() {
            KJLoger.debug("-----stop = " + stop);
            while (!stop) {
                // Sends a rate request whenever at least 5000 ms have passed since lastTime. The
                // replies arrive in success as GET_RATE_BY_TYPE.
                if (System.currentTimeMillis() - lastTime >= 5 * 1000) {
                    lastTime = System.currentTimeMillis();
                    dservice.getRate(DeviceTypeEnum.UPDOWN_RATE);
                }
            }

        }

        /**
         * Only sets the flag. The loop exits at its next check, and nothing waits for the thread
         * to end.
         */
        void stopMe() {
            this.stop = true;
        }

    }
}
