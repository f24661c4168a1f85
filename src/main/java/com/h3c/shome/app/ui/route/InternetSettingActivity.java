/*
 * Lets the user view and change how the gateway connects to the internet (PPPoE dial-up, DHCP,
 * static IP, or wireless or wired repeater), showing one tab and one pager fragment for each
 * method the current gateway supports. onCreate works out the supported methods from the gateway
 * type and its capability record, builds the tabs and fragments in a fixed order, and sends route
 * queries through DeviceService. The replies come back through success or failed, which store the
 * latest device records, choose the page to open, update the status text, and pass each reply on
 * to the fragment on screen. When a connect is started, MyHandler launches a ConnectRunable worker
 * that counts down once a second, posts the remaining seconds back to MyHandler for display, and
 * asks for fresh internet settings every four seconds. Static fields carry the capability flags,
 * the shared handler, the progress dialog and the running countdown between this activity, its
 * handler and the worker thread.
 */
package com.h3c.shome.app.ui.route;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.entity.InternetEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity;
import com.h3c.shome.app.data.entity.WiredRepeaterEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.fragment.DhcpFragment;
import com.h3c.shome.app.ui.fragment.PppoeFragment;
import com.h3c.shome.app.ui.fragment.RepeaterFragment;
import com.h3c.shome.app.ui.fragment.StaticFragment;
import com.h3c.shome.app.ui.setting.GesturePwdActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.I_KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 上网设置功能（DHCP、PPPoe、静态IP、中继模式）
 */
public class InternetSettingActivity extends FragmentActivity implements
	I_KJActivity,IAsyncOptResult
{
    private TabWidget mTabWidget;
    private ViewPager mViewPager;
    /**
     * Created in onCreate only when at least one method is supported; initTableBar, getOptResult
     * and the pager listeners cast it to FragmentStatePagerAdapter and call it without a null
     * check.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Latest copies of the internet-settings, wireless-repeater and wired-repeater records, each
     * cloned from a GETROUTE_BY_TYPE reply in success; initPage and initConnectInfo read them to
     * choose the start page and the status text.
     */
    private Device<InternetEntity> interEntity;
    private Device<WifiRepeaterEntity> wrEntity;
    private Device<WiredRepeaterEntity> wiredEntity;
    public static MyHandler ws_handler;
    /**
     * Handler() binds to the Looper of the thread that runs this static initialiser, so messages
     * posted from ConnectRunable's worker thread are handled there, which is what lets
     * handleMessage write to mTvInfo.
     */
    public static Handler mHandler = new MyHandler();
    /** 标识当前网关是否支持中继 */
    public static boolean hasRelay = false;
    /** 标识当前网关是否支持有线中继 */
    public static boolean hasWiredRepeater = false;
    /**
     * Together with hasRelay and hasWiredRepeater these are static, so onCreate clears them before
     * recomputing; they decide which tabs, fragments and queries exist for this instance.
     */
    public static boolean hasDhcp = false;
    public static boolean hasStatic = false;
    public static boolean hasPppoe = false;
    /**
     * Each fragment field stays null when its method is unsupported; getFragItem and initPage test
     * for null before using one.
     */
    private Fragment dhcpFragment;
    private Fragment pppoeFragment;
    private Fragment staticFragment;
    private Fragment repeaterFragment;
    /**
     * Looked up once when the class loads; both the activity and the worker thread use it to send
     * route queries.
     */
    private static DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    private View mCoverPager;
    /**
     * Static so that MyHandler, which has no reference to an activity, can write the connection
     * status; each onCreate points it at the new layout's view.
     */
    private static TextView mTvInfo;
    
    /**
     * Created lazily by showProgressDialog, shared by every caller, and set back to null in
     * onDestroy so the next instance builds one with its own context.
     */
    public static CustomProgressDialog dialog;
    /**
     * Set in onCreate and used by the static MyHandler and showProgressDialog to load strings and
     * build the dialog.
     */
    private static Context context;
    
    /** 上网设置 */
    private String[] addresses = new String[] { "PPPOE拨号", "DHCP", "静态连接",
            "中继模式" };
    /**
     * Slots are fixed by method: 0 PPPoE, 1 DHCP, 2 static, 3 repeater, matching the labels above;
     * slots for unsupported methods stay null, so a slot number can differ from the page index of
     * the same fragment.
     */
    private Button[] mBtnTabs = new Button[addresses.length];
    
    /** 标识超时线程是否在运行 */
    public static boolean isthreadRunning = false;
    
    /**
     * Countdown worker for a connect attempt; mode 1, 2 or 3 is echoed as the message code so
     * MyHandler can choose PPPoE, DHCP or static wording, and waittingTime is the number of
     * one-second steps.
     */
    public static class ConnectRunable implements Runnable
    {
        /**
         * Cleared by stopThread or at the end of the countdown; the loop checks it only at the top
         * of each step, so a stop takes effect after the current one-second sleep.
         */
        boolean running = true;
        // 超时时间
        final int waittingTime;
        // 1：pppoe,2:dhcp,3:static
        int mode;
        
        public ConnectRunable(int time, int mode)
        {
            this.waittingTime = time;
            this.mode = mode;
        }
        
        /**
         * Each step increments i, posts waittingTime - i, and sleeps one second until i reaches
         * waittingTime. With waittingTime 13 it posts 12, 11 ... 1 and finally 0, at which point
         * MyHandler shows the failure text, and it asks for a refresh at i = 4, 8 and 12.
         */
        public void run()
        {
            int i = 0;
            // A public static flag that the run loop sets at start and clears on exit or when
            // stopThread is called.
            isthreadRunning = true;
            while (running)
            {
                i++;
                // mHandler is assigned a value when the class loads, so this check passes unless
                // something else sets it to null.
                if (mHandler != null)
                {
                    if (mode == 1)
                    {
                        Message msg = new Message();
                        // The countdown is measured in steps rather than clock time: with
                        // waittingTime 35 the first message carries 34 and the last one carries 0.
                        msg.obj = waittingTime - i;
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                    else if (mode == 2)
                    {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = waittingTime - i;
                        mHandler.sendMessage(msg);
                    }
                    
                    if (mode == 3)
                    {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = waittingTime - i;
                        mHandler.sendMessage(msg);
                    }
                }
                
                // Requests the internet settings again; the reply goes to success, which can stop
                // this thread early once NetPlayLink changes from 2.
                if (i % 4 == 0)
                {
                    // 每次间隔4秒后 要发起刷新
                    dservice.getRoute(DeviceTypeEnum.INTERNET_SETTING);
                }
                // Sleeping only while i is below the limit means the step that posts 0 ends the
                // loop straight away.
                if (i < waittingTime)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Both flags are cleared here so a finished countdown looks the same as a
                    // stopped one to the code that reads isthreadRunning.
                    running = false;
                    isthreadRunning = false;
                    break;
                }
            }
            // A last zero message is posted only when the counter has passed the limit.
            if (i > waittingTime)
            {
                if (mode == 1)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = 0;
                    mHandler.sendMessage(msg);
                }
                else if (mode == 2)
                {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = 0;
                    mHandler.sendMessage(msg);
                }
                
                if (mode == 3)
                {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }
        
        /**
         * Called before a new countdown replaces this one, and on back navigation; it does not
         * interrupt the sleeping thread, so the worker exits after waking.
         */
        public void stopThread()
        {
            this.running = false;
            isthreadRunning = false;
        }
    }
    
    /**
     * 根据连接进度更新提示文字，并发起连接超时线程
     */
    private static class MyHandler extends Handler
    {
        public MyHandler()
        {
        }
        
        /**
         * Codes 1 to 3 come from ConnectRunable and carry the seconds left in msg.obj as an
         * Integer; a value above 0 shows a countdown, and 0 or less shows that method's
         * cannot-connect text. Codes 4 to 6 start a countdown for PPPoE (35 steps), DHCP (13) or
         * static IP (13), and are ignored unless NetWorkStateService reports the app as normal.
         */
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // The cast assumes obj holds an Integer, which ConnectRunable guarantees by
                    // autoboxing waittingTime - i or 0.
                    if ((Integer) msg.obj > 0)
                    {
                        mTvInfo.setText("拨号中...还剩" + (Integer) msg.obj + "s");
                    }
                    else
                    {
                        mTvInfo.setText("互联网无法接通，请检查网络和配置(PPPOE)");
                    }
                    break;
                case 2:
                    if ((Integer) msg.obj > 0)
                    {
                        mTvInfo.setText("正在连接网络..." + "还剩" + (Integer) msg.obj
                                + "s");
                    }
                    else
                    {
                        mTvInfo.setText("互联网无法接通，请检查网络和配置(DHCP)");
                    }
                    break;
                case 3:
                    if ((Integer) msg.obj > 0)
                    {
                        mTvInfo.setText("正在连接网络..." + "还剩" + (Integer) msg.obj
                                + "s");
                    }
                    else
                    {
                        mTvInfo.setText("互联网无法接通，请检查网络和配置(静态IP)");
                    }
                    break;
                // PPPoE gets the longest countdown, 35 steps against 13 for DHCP and static, and
                // the dialog text comes from context, so onCreate must have run first.
                case 4: // 发起PPPOE拨号
                    if (NetWorkStateService.isAppNormal())
                    {
                        showProgressDialog(context.getString(R.string.wifirepeater_send_msg));
                        // Only one countdown is kept in the static field; an older one is told to
                        // stop before its replacement starts, so two workers do not keep updating
                        // mTvInfo together.
                        if (connection == null)
                        {
                            connection = new ConnectRunable(35, 1);
                            new Thread(connection).start();
                        }
                        else
                        {
                            connection.stopThread();
                            connection = new ConnectRunable(35, 1);
                            new Thread(connection).start();
                        }
                    }
                    
                    break;
                // Same pattern as case 4, using mode 2 so countdown messages carry code 2 and the
                // DHCP wording.
                case 5: // 发起DHCP连接
                    if (NetWorkStateService.isAppNormal())
                    {
                        showProgressDialog(context.getString(R.string.wifirepeater_send_msg));
                        if (connection == null)
                        {
                            connection = new ConnectRunable(13, 2);
                            new Thread(connection).start();
                        }
                        else
                        {
                            connection.stopThread();
                            connection = new ConnectRunable(13, 2);
                            new Thread(connection).start();
                        }
                    }
                    break;
                // Same pattern, with mode 3 selecting the static-IP wording in cases 3 above.
                case 6: // 发起STATIC连接
                    if (NetWorkStateService.isAppNormal())
                    {
                        showProgressDialog(context.getString(R.string.wifirepeater_send_msg));
                        if (connection == null)
                        {
                            connection = new ConnectRunable(13, 3);
                            new Thread(connection).start();
                        }
                        else
                        {
                            connection.stopThread();
                            connection = new ConnectRunable(13, 3);
                            new Thread(connection).start();
                        }
                    }
                    
                    break;
            }
            
        }
    }
    
    /** 超时线程 */
    public static ConnectRunable connection;
    
    /** 标识第一次进入还是通过刷新 */
    public boolean isFirst = true;
    /**
     * Makes sure the failed-request toast in failed appears at most once for each activity
     * instance.
     */
    private boolean hasToast = false;
    
    /**
     * 初始化顶部标题栏
     */
    private void initTopBar()
    {
        // 修改标题名称,并设置响应事件
        RelativeLayout mRlTopbar = (RelativeLayout) findViewById(R.id.internetsetting_tb_topbar);
        String Title = getResources().getString(
                R.string.msg_rmanager_title);
        TextView mTvTitle = (TextView) mRlTopbar
                .findViewById(R.id.topbar_tv_title);
        // Caps the title text at half the screen width through LengthLimitInputFilter.
        mTvTitle.setFilters(new InputFilter[] { new LengthLimitInputFilter(mTvTitle,
                AppContext.screenWidth / 2) });
        mTvTitle.setText(Title);
        
        RelativeLayout mRlLeft = (RelativeLayout) mRlTopbar
                .findViewById(R.id.topbar_rl_left);
        // 点击返回时，停止连接线程并关闭界面
        mRlLeft.setOnClickListener(new View.OnClickListener()
        {
            // Stopping the countdown before finishing keeps the worker from continuing to post
            // status messages and refresh requests after the screen is closed.
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.topbar_rl_left:
                        // 返回按钮
                        if (connection != null)
                        {
                            connection.stopThread();
                        }
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        
        // The back arrow icon is hidden by default in the shared top-bar layout and is shown here.
        ImageView mIvLeft = (ImageView) mRlTopbar
                .findViewById(R.id.topbar_iv_left);
        mIvLeft.setVisibility(View.VISIBLE);
    }
    
    /**
     * Holds the blue background set in onCreate so onDestroy can release it through
     * BitmapUtil.bgDrawableRecycle.
     */
    private LinearLayout mLlFrame;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 判断app异常崩溃 拉起重启
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("appPid", Context.MODE_PRIVATE);
        // A stored process id that is non-zero and differs from the current one means the process
        // was started again after a crash, so the app is relaunched through the "Logo" intent
        // action in a new task and this screen finishes without building any views; 0 means no id
        // has been recorded.
        if (pref.getLong("appPid", 0) != 0
            && pref.getLong("appPid", 0) != android.os.Process.myPid())
        {
            // super.onCreate is called in both branches because an activity must call it before
            // finishing or returning.
            super.onCreate(savedInstanceState);
            Intent intent = new Intent("Logo");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        else
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.aty_internetsetting);
            // Publishing this instance to the static context and mTvInfo lets MyHandler and
            // showProgressDialog use the current screen.
            context = InternetSettingActivity.this;
            mTvInfo = (TextView) findViewById(R.id.wifirepeater_tv_info);
            mLlFrame = (LinearLayout) findViewById(R.id.internetsetting_ll_frame);
            BitmapUtil.setBgDrawable(mLlFrame, R.drawable.routersetting_bg_blue);
            // Registers the activity with KJActivityStack; onDestroy asks the stack to finish this
            // class again.
            KJActivityStack.create().addActivity(this);
            
            initTopBar();
            
            // The flags are static and may hold values from an earlier instance or a different
            // gateway, so they are reset before being recomputed.
            hasRelay = false;
            hasWiredRepeater = false;
            hasDhcp = false;
            hasStatic = false;
            hasPppoe = false;
            
            // Capability record for the current gateway serial and version; it may be null, and
            // every use below checks for that.
            CapabilityRouterEntity gwCap = CommonUtils.getGwCapability(AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
                    AbsSmartHomeHttp.curGwInfo.getGateWayVer());
            
            // 根据网关型号确定支持的上网方式
            if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                    AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1)
            {
                // For B1, O2 and MC1A0 the methods are fixed by type and the capability flags are
                // not used for the first three methods; any other type takes every flag from gwCap
                // and also shows the unrecognised-product toast.
                hasDhcp = true;
                hasPppoe = true;
                hasStatic = true;
                hasRelay = true;
            }
            else if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                    AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2)
            {
                // O2 supports only wireless repeating, so the first three flags stay false and the
                // screen shows the repeater tab alone unless gwCap adds wired repeating.
                hasRelay = true;
            }
            else if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                    AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0)
            {
                hasDhcp = true;
                hasPppoe = true;
                hasStatic = true;
            }
            else
            {
                if (gwCap != null)
                {
                    if (gwCap.getDhcp() == 1)
                    {
                        hasDhcp = true;
                    }
                    if (gwCap.getStaticIp() == 1)
                    {
                        hasStatic = true;
                    }
                    if (gwCap.getPppoe() == 1)
                    {
                        hasPppoe = true;
                    }
                    if (gwCap.getRepeater() == 1)
                    {
                        hasRelay = true;
                    }
                    if (gwCap.getWireRepeater() == 1)
                    {
                        hasWiredRepeater = true;
                    }
                }
                // The toast and debug logs run for any unmatched type, including one whose
                // capability record was found.
                ViewInject.toast("未识别产品");
                KJLoger.debug("sn = " + AbsSmartHomeHttp.curGwInfo.getGateWaySn());
                KJLoger.debug("getGateWayVer = " + AbsSmartHomeHttp.curGwInfo.getGateWayVer());
            }
            
            // Repeater bits from the capability record are added on top for every gateway type;
            // for example an MC1A0 with getRepeater() == 1 also gets the repeater tab.
            if (gwCap != null)
            {
                if (gwCap.getRepeater() == 1)
                {
                    hasRelay = true;
                }
                if (gwCap.getWireRepeater() == 1)
                {
                    hasWiredRepeater = true;
                }
            }
            
            // The cover view is shown until initPage or a failed query hides it, so the pager is
            // not used before the first data arrives.
            mCoverPager = findViewById(R.id.internetsetting_view_onpager);
            mCoverPager.setVisibility(View.VISIBLE);
            mTabWidget = (TabWidget) findViewById(R.id.internetsetting_tw_table);
            // 取消默认下滑条的显示
            mTabWidget.setStripEnabled(false);
            
            // 根据能力集显示相关的功能按钮
            
            if (!hasDhcp && !hasPppoe && !hasStatic && !hasRelay
                && !hasWiredRepeater)
            {
                // With no supported method the screen keeps only the top bar and the cover, and no
                // adapter or queries are set up.
                ViewInject.toast("能力集异常，未获取到上网设置能力集");
            }
            else
            {
                // Buttons are added in the same order that initFragment adds fragments (PPPoE,
                // DHCP, static, repeater), so each TabWidget child index equals the page index of
                // its fragment, which onPageSelected relies on.
                if (hasPppoe)
                {
                    mBtnTabs[0] = new Button(InternetSettingActivity.this);
                    mBtnTabs[0].setFocusable(true);
                    mBtnTabs[0].setContentDescription("pppoeSettings");
                    mBtnTabs[0].setText(addresses[0]);
                    mBtnTabs[0].setSingleLine(true);
                    // Only the PPPoE tab starts with blue text; initTableBar sets the real
                    // highlight once a page is chosen.
                    mBtnTabs[0].setTextColor(getResources()
                            .getColor(R.color.routersetting_widget_title_blue));
                    mBtnTabs[0].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.length_12));
                    
                    mTabWidget.addView(mBtnTabs[0]);
                    mBtnTabs[0].setOnClickListener(mTabClickListener);
                    mBtnTabs[0].setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
                
                if (hasDhcp)
                {
                    mBtnTabs[1] = new Button(InternetSettingActivity.this);
                    mBtnTabs[1].setFocusable(true);
                    mBtnTabs[1].setText(addresses[1]);
                    mBtnTabs[1].setSingleLine(true);
                    mBtnTabs[1].setContentDescription("dhcpSettings");
                    mBtnTabs[1]
                            .setTextColor(getResources().getColor(
                                    R.color.routersetting_widget_title_gray));
                    mBtnTabs[1].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.length_12));
                    
                    mTabWidget.addView(mBtnTabs[1]);
                    mBtnTabs[1].setOnClickListener(mTabClickListener);
                    mBtnTabs[1].setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
                
                if (hasStatic)
                {
                    mBtnTabs[2] = new Button(InternetSettingActivity.this);
                    mBtnTabs[2].setFocusable(true);
                    mBtnTabs[2].setText(addresses[2]);
                    mBtnTabs[2].setSingleLine(true);
                    mBtnTabs[2].setContentDescription("staticLinkSettings");
                    mBtnTabs[2]
                            .setTextColor(getResources().getColor(
                                    R.color.routersetting_widget_title_gray));
                    
                    mBtnTabs[2].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.length_12));
                    
                    mTabWidget.addView(mBtnTabs[2]);
                    mBtnTabs[2].setOnClickListener(mTabClickListener);
                    mBtnTabs[2].setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
                
                // A single repeater tab serves both wireless and wired repeating.
                if (hasRelay || hasWiredRepeater)
                {
                    mBtnTabs[3] = new Button(InternetSettingActivity.this);
                    mBtnTabs[3].setFocusable(true);
                    mBtnTabs[3].setText(addresses[3]);
                    mBtnTabs[3].setSingleLine(true);
                    mBtnTabs[3].setContentDescription("wifiRepeaterSettings");
                    mBtnTabs[3]
                            .setTextColor(getResources().getColor(
                                    R.color.routersetting_widget_title_gray));
                    mBtnTabs[3].setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(
                                    R.dimen.length_12));
                    mBtnTabs[3].setBackgroundColor(getResources().getColor(
                            R.color.white));
                    mTabWidget.addView(mBtnTabs[3]);
                    mBtnTabs[3].setOnClickListener(mTabClickListener);
                }
                
                // initFragment must run before the adapter is created because MyPagerAdapter reads
                // mFragments for its count and items.
                mViewPager = (ViewPager) findViewById(R.id.internetsetting_viewpager);
                initFragment();
                mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setOnPageChangeListener(mPageChangeListener);
                
                // The dialog stays up until a reply hides it in success or failed; the queries
                // below are asynchronous and each answer comes back to success.
                showProgressDialog(getString(R.string.wifirepeater_msg));
                // Wired-repeater status is requested first so initPage can give it priority if its
                // reply arrives before the internet settings.
                if (hasWiredRepeater)
                {
                    dservice.getRoute(DeviceTypeEnum.WIRED_REPEATER);
                }
                if (hasDhcp || hasPppoe || hasStatic)
                {
                    dservice.getRoute(DeviceTypeEnum.INTERNET_SETTING);
                }
                // B1 gateways are also asked for CAPWAP_CONN; success has no branch for that
                // element type, so only the current fragment handles the reply through
                // getOptResult.
                if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                        AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1)
                {
                    dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
                }
                // The SSID reply is only logged here; the wireless-repeater reply decides whether
                // the repeater page is shown.
                if (hasRelay)
                {
                    dservice.getRoute(DeviceTypeEnum.SSID_SETTING);
                    dservice.getRoute(DeviceTypeEnum.WIFI_REPEATER);
                }
            }
        }
    }
    /**
     * Builds mFragments in the same PPPoE, DHCP, static, repeater order as the tab buttons,
     * skipping unsupported methods, so page indexes are dense: with only DHCP and repeater
     * supported, page 0 is DHCP and page 1 is repeater.
     */
    private void initFragment()
    {
        if (hasPppoe)
        {
            pppoeFragment = new PppoeFragment();
            mFragments.add(pppoeFragment);
        }
        if (hasDhcp)
        {
            dhcpFragment = new DhcpFragment();
            mFragments.add(dhcpFragment);
        }
        
        if (hasStatic)
        {
            staticFragment = new StaticFragment();
            mFragments.add(staticFragment);
        }
        
        if (hasRelay || hasWiredRepeater)
        {
            repeaterFragment = new RepeaterFragment();
            mFragments.add(repeaterFragment);
        }
    }
    /**
     * Builds the tab indicator with a width of half of one tab; for a 1080-pixel screen and 4
     * fragments that is 1080 / 4 / 2 = 135 pixels. mFragments must not be empty, or the division
     * fails.
     */
    private Drawable getSelectDrawable()
    {
        Drawable drawable = getResources().getDrawable(
                R.drawable.shap_nav_indicator);
        int width = AppContext.screenWidth / mFragments.size() / 2;
        drawable.setBounds(0, 0, width,
                (int) getResources().getDimension(R.dimen.length_2));
        return drawable;
    }
    
    /**
     * Resets every existing tab except slot me to grey text on white; null slots for unsupported
     * methods are skipped.
     */
    private void setOtherTabsColor(int me)
    {
        for (int i = 0; i < 4; i++)
        {
            if (me != i)
            {
                if (mBtnTabs[i] != null)
                {
                    mBtnTabs[i].setTextColor(getResources().getColor(
                            R.color.routersetting_widget_title_gray));
                    mBtnTabs[i].setBackgroundColor(getResources().getColor(
                            R.color.white));
                }
            }
        }
    }
    
    /**
     * Takes a page index, not a button slot, finds that page's fragment type, highlights the
     * matching slot, and calls the fragment's refresh. cur must not be negative: the guard admits
     * -1, and getItem would then ask mFragments for index -1.
     */
    private void initTableBar(int cur)
    {
        int count = mPagerAdapter.getCount();
        if (count > 0 && count > cur)
        {
            // The page index is mapped back to a slot through the fragment type because slot and
            // page differ when methods are missing; for example page 1 may be slot 3.
            Fragment fragment = ((FragmentStatePagerAdapter) mPagerAdapter).getItem(cur);
            if (fragment instanceof PppoeFragment)
            {
                if (mBtnTabs[0] != null)
                {
                    mBtnTabs[0].setTextColor(getResources().getColor(
                            R.color.routersetting_widget_title_blue));
                    mBtnTabs[0]
                            .setBackgroundResource(R.drawable.radiobutton_bg_selected);
                    ((PppoeFragment) pppoeFragment).refresh();
                    // Other tabs are reset after the chosen one is highlighted, so exactly one
                    // slot shows the selected background.
                    setOtherTabsColor(0);
                }
            }
            else if (fragment instanceof DhcpFragment)
            {
                if (mBtnTabs[1] != null)
                {
                    mBtnTabs[1].setTextColor(getResources().getColor(
                            R.color.routersetting_widget_title_blue));
                    mBtnTabs[1]
                            .setBackgroundResource(R.drawable.radiobutton_bg_selected);
                    ((DhcpFragment) dhcpFragment).refresh();
                    setOtherTabsColor(1);
                }
            }
            else if (fragment instanceof StaticFragment)
            {
                if (mBtnTabs[2] != null)
                {
                    mBtnTabs[2].setTextColor(getResources().getColor(
                            R.color.routersetting_widget_title_blue));
                    mBtnTabs[2]
                            .setBackgroundResource(R.drawable.radiobutton_bg_selected);
                    ((StaticFragment) staticFragment).refresh();
                    setOtherTabsColor(2);
                }
            }
            else if (fragment instanceof RepeaterFragment)
            {
                if (mBtnTabs[3] != null)
                {
                    mBtnTabs[3].setTextColor(getResources().getColor(
                            R.color.routersetting_widget_title_blue));
                    mBtnTabs[3]
                            .setBackgroundResource(R.drawable.radiobutton_bg_selected);
                    ((RepeaterFragment) repeaterFragment).refresh();
                    setOtherTabsColor(3);
                }
            }
        }
        
    }
    
    /**
     * Converts a tab click into its fragment's page index. initTableBar is called directly because
     * ViewPager does not report a page change when the item is already current; when it does
     * change, onPageSelected calls initTableBar as well.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Buttons are compared by reference with the slot array, so slot order, not page
            // order, decides which fragment is shown.
            if (v == mBtnTabs[0])
            {
                mViewPager.setCurrentItem(getFragItem(pppoeFragment));
                initTableBar(getFragItem(pppoeFragment));
            }
            else if (v == mBtnTabs[1])
            {
                mViewPager.setCurrentItem(getFragItem(dhcpFragment));
                initTableBar(getFragItem(dhcpFragment));
            }
            else if (v == mBtnTabs[2])
            {
                mViewPager.setCurrentItem(getFragItem(staticFragment));
                initTableBar(getFragItem(staticFragment));
            }
            else if (v == mBtnTabs[3])
            {
                mViewPager.setCurrentItem(getFragItem(repeaterFragment));
                initTableBar(getFragItem(repeaterFragment));
            }
        }
    };
    /**
     * Keeps the tab strip and highlight in step when the user swipes between pages.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            // Works because tabs and pages were added in the same order, so position is also the
            // tab index.
            mTabWidget.setCurrentTab(position);
            initTableBar(position);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            
        }
        
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };
    
    /**
     * The pager's fixed list of fragment instances, filled once by initFragment; getFragItem,
     * initTableBar and getOptResult all depend on its order.
     */
    List<Fragment> mFragments = new ArrayList<Fragment>();
    
    /**
     * Hands out the prebuilt fragments from mFragments rather than creating new ones, so the typed
     * fragment fields and the pager's pages are the same objects.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter
    {
        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position)
        {
            // An index past the end returns null; getOptResult turns that into no callback.
            if (mFragments.size() > position)
            {
                return mFragments.get(position);
            }
            else
            {
                return null;
            }
        }
        
        @Override
        public int getCount()
        {
            return mFragments.size();
        }
    }
    
    /**
     * 接口成功回调 1、刷新界面 2、回调各自页面成功处理
     * 
     * @param type
     * @param result
     */
    public void success(BusinessRequestType type, Object result)
    {
        // Handles a null type by skipping the switch but still forwarding the reply to the current
        // fragment below. For GETROUTE_BY_TYPE it keeps the first appliance of the reply, stores a
        // clone by element type, and chooses the page and status text.
        if (type != null)
        {
            switch (type)
            {
                case ROUTE_SEND_CMD:
                    hideProgressDialog();
                    break;
                case GETROUTE_BY_TYPE:
                    // Only the first appliance of the parsed list is used; an empty list falls
                    // through to the forwarding call at the end.
                    DeviceList devicelist = DeviceUtils.getDeviceList(result.toString());
                    if (devicelist.getAppliances() != null
                        && devicelist.getAppliances().size() > 0)
                    {
                        Device dev = devicelist.getAppliances().get(0);
                        // Records without an element type or attribute status are ignored here but
                        // still passed to the current fragment.
                        if (isDevAttrsComplete(dev))
                        {
                            // Repeater-capable gateways take this branch, which also handles
                            // wireless-repeater and SSID replies and hides the dialog on the
                            // wireless-repeater reply; the other branch hides it after any
                            // complete record.
                            if (hasRelay)
                            {
                                // The first internet-settings reply builds the start page; later
                                // ones come mainly from ConnectRunable's four-second refreshes and
                                // update the connect status.
                                if (dev.getEleType().intValue() == DeviceTypeEnum.INTERNET_SETTING.getIndex())
                                {
                                    interEntity = (Device<InternetEntity>) dev.clone();
                                    if (isFirst)
                                    {
                                        isFirst = false;
                                        initPage();
                                    }
                                    else
                                    {
                                        // 非第一次进入且NetPlayLink不为2时，停止超时线程并刷新连接提示
                                        if (!isFirst
                                            && interEntity != null
                                            && interEntity.getAttributeStatus()
                                                    .getNetPlayLink() != 2)
                                        {
                                            KJLoger.debug("NetPlayLink = "
                                                    + interEntity.getAttributeStatus()
                                                            .getNetPlayLink());
                                            // A NetPlayLink other than 2 counts as a settled
                                            // result, so the countdown is stopped and the final
                                            // status replaces the countdown text; a value of 2
                                            // leaves the countdown running.
                                            if (connection != null)
                                            {
                                                connection.stopThread();
                                            }
                                            initConnectInfo(interEntity.getAttributeStatus()
                                                    .getNetPlayLink());
                                        }
                                    }
                                }
                                else if (dev.getEleType().intValue() == DeviceTypeEnum.WIFI_REPEATER.getIndex())
                                {
                                    // Replies arrive in any order, so if initPage already ran
                                    // without this record, the jump to the repeater page is
                                    // repeated here.
                                    wrEntity = (Device<WifiRepeaterEntity>) dev.clone();
                                    if (wrEntity != null)
                                    {
                                        // This reply closes the loading dialog for
                                        // repeater-capable gateways, whatever the repeater status
                                        // is.
                                        hideProgressDialog();
                                        // 中继状态优先级更高
                                        // 界面要直接显示中继内容
                                        if (wrEntity.getAttributeStatus()
                                                .getRepeaterStatus() == WifiRepeaterEntity.RepeaterStatus.REPEATERED.getIndex())
                                        {
                                            // When the gateway is already repeating, the repeater
                                            // page takes priority over the internet mode and the
                                            // status shows wireless repeating (case 4).
                                            if (repeaterFragment != null)
                                            {
                                                int cur = getFragItem(repeaterFragment);
                                                if (cur > -1)
                                                {
                                                    mViewPager.setCurrentItem(cur,
                                                            true);
                                                    initTableBar(cur);
                                                }
                                            }
                                            // 中继连接显示
                                            initConnectInfo(4);
                                        }
                                        else
                                        {
                                            // When not repeating, the reply is passed to the
                                            // repeater fragment only if that page is on screen.
                                            Fragment fragment = ((FragmentStatePagerAdapter) mPagerAdapter).getItem(mViewPager.getCurrentItem());
                                            if (fragment instanceof RepeaterFragment)
                                            {
                                                ((IAsyncOptResult) repeaterFragment).success(type,
                                                        result);
                                                // 适配o2 连接类型
                                                if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                                                    AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2)
                                                {
                                                    // For O2, which has only the repeater method, the
                                                    // repeater page is selected and the O2-specific
                                                    // status text (case 5) is shown.
                                                    if (repeaterFragment != null)
                                                    {
                                                        int cur = getFragItem(repeaterFragment);
                                                        if (cur > -1)
                                                        {
                                                            mViewPager.setCurrentItem(
                                                                    cur, true);
                                                            initTableBar(cur);
                                                        }
                                                    }
                                                    initConnectInfo(5);
                                                }
                                            }
                                            
                                        }
                                        // The cover is removed after any wireless-repeater reply,
                                        // even if initPage has not run yet.
                                        mCoverPager.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        return;
                                    }
                                    
                                }
                                else if (dev.getEleType().intValue() == DeviceTypeEnum.WIRED_REPEATER.getIndex())
                                {
                                    // A wired-repeater status of 1 makes initPage choose the
                                    // repeater page and the wired status text, whichever reply
                                    // came first.
                                    wiredEntity = (Device<WiredRepeaterEntity>) dev.clone();
                                    if (wiredEntity != null)
                                    {
                                        if (wiredEntity.getAttributeStatus()
                                                .getRepeaterStatus() == 1)
                                        {
                                            initPage();
                                        }
                                        
                                    }
                                    else
                                    {
                                        return;
                                    }
                                }
                                else if (dev.getEleType().intValue() == DeviceTypeEnum.SSID_SETTING.getIndex())
                                {
                                    // The SSID reply needs no handling here beyond the log line;
                                    // the current fragment still receives it below.
                                    KJLoger.debug("get ssid defaultName success");
                                }
                            }
                            else
                            {
                                // Same handling as the repeater-capable branch, for gateways
                                // without wireless repeating.
                                if (dev.getEleType().intValue() == DeviceTypeEnum.INTERNET_SETTING.getIndex())
                                {
                                    interEntity = (Device<InternetEntity>) dev.clone();
                                    if (isFirst)
                                    {
                                        isFirst = false;
                                        initPage();
                                    }
                                    else
                                    {
                                        // 非第一次进入且NetPlayLink不为2时，停止超时线程并刷新连接提示
                                        if (interEntity.getAttributeStatus()
                                                .getNetPlayLink() != 2)
                                        {
                                            KJLoger.debug("NetPlayLink = "
                                                    + interEntity.getAttributeStatus()
                                                            .getNetPlayLink());
                                            if (connection != null)
                                            {
                                                connection.stopThread();
                                            }
                                            initConnectInfo(interEntity.getAttributeStatus()
                                                    .getNetPlayLink());
                                        }
                                    }
                                }
                                else if (dev.getEleType().intValue() == DeviceTypeEnum.WIRED_REPEATER.getIndex())
                                {
                                    wiredEntity = (Device<WiredRepeaterEntity>) dev.clone();
                                    if (wiredEntity != null
                                        && wiredEntity.getAttributeStatus()
                                                .getRepeaterStatus() == 1)
                                    {
                                        initPage();
                                    }
                                }
                                // For gateways without repeating, the loading dialog closes on the
                                // first complete record of any type.
                                hideProgressDialog();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            
        }
        
        // Every reply, whatever its type, is also passed to the fragment on screen so it can
        // update its own fields.
        if (getOptResult() != null)
        {
            getOptResult().success(type, result);
        }
    }
    
    /**
     * 获取相应Fragment所在viewpage中的索引
     * 
     * @param frag
     * @return 索引，未找到时为-1
     */
    private int getFragItem(Fragment frag)
    {
        // Looks up the page index of a fragment by equals, which for Fragment compares identity;
        // returns -1 when frag is null, the list is empty, or the fragment is not in the list.
        int result = -1;
        if (mFragments != null && mFragments.size() > 0 && frag != null)
        {
            for (int i = 0; i < mFragments.size(); i++)
            {
                if (mFragments.get(i).equals(frag))
                {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * 初始化界面打开时的默认页面及连接提示
     */
    private void initPage()
    {
        // Chooses the start page in priority order: wired repeating (status 1) opens the repeater
        // page with text 6, wireless repeating opens it with text 4, otherwise the page follows
        // the internet record's NetPlayMode; then the cover is removed. It can run more than once,
        // from the first internet reply and from each wired-repeater reply with status 1.
        int cur = -1;
        // 优先判断有线中继，其次无线中继，最后按当前上网方式
        if (wiredEntity != null
            && wiredEntity.getAttributeStatus().getRepeaterStatus() == 1)
        {
            if (repeaterFragment != null)
            {
                cur = getFragItem(repeaterFragment);
                if (cur > -1)
                {
                    mViewPager.setCurrentItem(cur, true);
                    initTableBar(cur);
                }
            }
            // 有线中继连接
            initConnectInfo(6);
        }
        else if (wrEntity != null
            && wrEntity.getAttributeStatus().getRepeaterStatus() == WifiRepeaterEntity.RepeaterStatus.REPEATERED.getIndex())
        {
            if (repeaterFragment != null)
            {
                cur = getFragItem(repeaterFragment);
                if (cur > -1)
                {
                    mViewPager.setCurrentItem(cur, true);
                    initTableBar(cur);
                }
            }
            // 中继连接显示
            initConnectInfo(4);
        }
        else
        {
            // 都不属中继模式 才会进行界面刷新
            if (interEntity != null)
            {
                // The status text is set from NetPlayLink before the page is chosen; a mode with
                // no matching fragment leaves cur at -1, and the pager is not moved.
                initConnectInfo(interEntity.getAttributeStatus()
                        .getNetPlayLink());
                // 标识为DHCP连接
                if (interEntity.getAttributeStatus().getNetPlayMode() == InternetEntity.NetPlayMode.DHCP.getIndex())
                {
                    if (dhcpFragment != null)
                    {
                        cur = getFragItem(dhcpFragment);
                    }
                }
                else if (interEntity.getAttributeStatus().getNetPlayMode() == InternetEntity.NetPlayMode.PPPOE.getIndex())
                {
                    if (pppoeFragment != null)
                    {
                        cur = getFragItem(pppoeFragment);
                    }
                }
                else if (interEntity.getAttributeStatus().getNetPlayMode() == InternetEntity.NetPlayMode.STATICIP.getIndex())
                {
                    if (staticFragment != null)
                    {
                        cur = getFragItem(staticFragment);
                    }
                }
                // The -1 check matters because initTableBar does not reject negative indexes.
                if (cur > -1)
                {
                    mViewPager.setCurrentItem(cur, true);
                    initTableBar(cur);
                }
            }
            else
            {
                // Neither a repeater record nor the internet record has arrived yet, so the status
                // shows that data is still being fetched.
                mTvInfo.setText(getString(R.string.wifirepeater_connect_info_getting));
            }
        }
        // The cover is removed in every case so the user can reach the tabs even when no page was
        // chosen.
        mCoverPager.setVisibility(View.GONE);
    }
    
    /**
     * 错误回调提示
     * 
     * @param type
     * @param errorNo
     * @param strMsg
     */
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {
        // Any failure closes the loading dialog, so one failed query among several ends the wait.
        hideProgressDialog();
        KJLoger.debug("internetSettingActivity[failed]: type:" + type
                + "  message:" + strMsg + ",errorNo = " + errorNo);
        // Only a GETROUTE_BY_TYPE failure with errorNo -1 shows the toast and removes the cover,
        // and hasToast limits it to one toast per activity instance even when several queries
        // fail.
        if (type == BusinessRequestType.GETROUTE_BY_TYPE
            && errorNo == -1 && !hasToast)
        {
            hasToast = true;
            ViewInject.toast("获取路由信息失败");
            mCoverPager.setVisibility(View.GONE);
        }
        
        // The failure is also passed to the fragment on screen, as success does with results.
        if (getOptResult() != null)
        {
            getOptResult().failed(type, errorNo, strMsg);
        }
    }
    
    /**
     * 获取当前页面对应的回调
     */
    private IAsyncOptResult getOptResult()
    {
        // Maps the page on screen to its typed fragment field; it requires mPagerAdapter and
        // mViewPager from onCreate, and returns null when the page index is out of range.
        Fragment fragment = ((FragmentStatePagerAdapter) mPagerAdapter).getItem(mViewPager.getCurrentItem());
        return fragment == null ? null
                : fragment instanceof PppoeFragment ? (IAsyncOptResult) pppoeFragment
                        : fragment instanceof DhcpFragment ? (IAsyncOptResult) dhcpFragment
                                : fragment instanceof StaticFragment ? (IAsyncOptResult) staticFragment
                                        : fragment instanceof RepeaterFragment ? (IAsyncOptResult) repeaterFragment
                                                : null;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // MemoryDataManager.isActive is an app-wide flag that onStop clears when the app goes to
        // the background; coming back with it false means the gesture lock may be needed.
        if (!MemoryDataManager.isActive)
        {
            // The flag is set before the lock screen starts, so returning from GesturePwdActivity
            // does not open it again.
            MemoryDataManager.isActive = true;
            GesturePwdEntity pwdEn = CommonUtils.getGestureEntity();
            
            // The lock screen opens only when a non-empty gesture string is stored, and the string
            // is passed as the "passwd" extra.
            if (pwdEn != null && pwdEn.getGestureString() != null
                && !"".equals(pwdEn.getGestureString()))
            {
                Intent intent = new Intent(this, GesturePwdActivity.class);
                intent.putExtra("passwd",
                        pwdEn.getGestureString());
                startActivity(intent);
            }
        }
        
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // The flag is cleared only when the whole app is in the background, not when this screen
        // is simply covered by another activity of the app.
        if (CommonUtils.isBackground(getApplicationContext()))
        {
            MemoryDataManager.isActive = false;// 返回了
        }
    }
    
    
    /**
     * 根据工作网络状态显示相关文字
     */
    private void initConnectInfo(int link)
    {
        // Writes the status line for a link code: 1 connected, 2 disconnected, 3 the
        // user-disconnect text, 4 wireless repeating, 5 the O2 repeater text, 6 wired repeating;
        // other codes leave the text unchanged. Codes 1 to 3 read interEntity, so they must only
        // be used once that record is stored.
        switch (link)
        {
            // For example, link 1 with NetPlayMode DHCP shows the connected text followed by "("
            // and the DHCP mode name and ")"; if switchIndex returns null the suffix is left out.
            case 1:
                String info = getString(R.string.wifirepeater_connect_info);
                if (InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                        .getNetPlayMode()) != null)
                {
                    info = info
                            + "("
                            + InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                                    .getNetPlayMode()).getName() + ")";
                }
                mTvInfo.setText(info);
                break;
            // Codes 2 and 3 use the same optional mode-name suffix as code 1, built inline.
            case 2:
                mTvInfo.setText(getString(R.string.wifirepeater_disconnect_info)
                        + (InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                                .getNetPlayMode()) == null ? "" : "("
                        + InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                                .getNetPlayMode()).getName() + ")"));
                break;
            case 3:
                mTvInfo.setText(getString(R.string.wifirepeater_disconnect_info_user)
                        + (InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                                .getNetPlayMode()) == null ? "" : "("
                        + InternetEntity.NetPlayMode.switchIndex(interEntity.getAttributeStatus()
                                .getNetPlayMode()).getName() + ")"));
                break;
            // Repeater codes use fixed suffixes and do not read interEntity, so they are safe to
            // pass before the internet record arrives.
            case 4: // 无线中继连接
                mTvInfo.setText(getString(R.string.wifirepeater_connect_info)
                        + "(无线中继)");
                break;
            // Used by success when an O2 gateway reports that it is not repeating.
            case 5: // 无线中继连接 专适配O2设备
                mTvInfo.setText(getString(R.string.wifirepeater_connect_info_repeater));
                break;
            case 6: // 有线中继连接 
                mTvInfo.setText(getString(R.string.wifirepeater_connect_info)
                        + "(有线中继)");
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // After the default back handling, the dialog is closed and the countdown stopped, so the
        // worker does not keep posting to the shared handler after the screen is gone.
        super.onBackPressed();
        hideProgressDialog();
        if (connection != null)
        {
            connection.stopThread();
        }
        finish();
    }
    
    /**
     * 判断设置元件参数是否齐全
     * 
     * @param dev
     * @return 参数齐全时为true
     */
    private boolean isDevAttrsComplete(Device dev)
    {
        // A record counts as complete when it has both an element type and an attribute status;
        // success reads both, so incomplete records are skipped there.
        if (dev.getEleType() == null)
        {
            return false;
        }
        else
        {
            if (dev.getAttributeStatus() == null)
            {
                KJLoger.debug("The dev's AttributeStatus is null,portNum = "
                        + dev.getPortNum());
                return false;
            }
        }
        return true;
    }
    
    /**
     * Static so MyHandler can call it; the dialog is built once with the current context and then
     * reused, with only its message changed on each call.
     */
    protected static void showProgressDialog(String content)
    {
        if (dialog == null)
        {
            dialog = new CustomProgressDialog(context,
                    R.style.CustomProgressDialog, false);
        }
        KJLoger.debug("@@@@showProgressDialog");
        // Cancelling is turned off, so the dialog closes only through hideProgressDialog.
        dialog.setMessage(content);
        dialog.setCancelable(false);
        // Dialog.show can throw when the window behind context is gone, for example after the
        // activity finished; the exception is logged and the call returns.
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            KJLoger.debug("showdialog exception:", e);
            
        }
    }
    
    protected static void hideProgressDialog()
    {
        // Checks isShowing first, so calling this when nothing is shown does nothing; dismiss
        // errors are logged instead of thrown.
        if (dialog != null && dialog.isShowing())
        {
            try
            {
                dialog.dismiss();
            }
            catch (Exception e)
            {
                KJLoger.debug("dismissdialog exception:", e);
            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // 刷新过程中不处理其他界面事件
        boolean bCustomResult = false;
        // While the repeater fragment's mSrfRefresh is refreshing, bCustomResult becomes true and
        // the touch is consumed here, so no view on the screen receives it until the refresh ends;
        // otherwise the event goes through normal dispatch.
        if (repeaterFragment == null
            || ((RepeaterFragment) repeaterFragment).mSrfRefresh == null
            || (!((RepeaterFragment) repeaterFragment).mSrfRefresh.isRefreshing()))
        {
            if (mViewPager != null && mViewPager.getCurrentItem() == 3)
            {
                if (ev.getAction() != MotionEvent.ACTION_DOWN)
                {
                    if (((RepeaterFragment) repeaterFragment).flag != 0
                        && ((RepeaterFragment) repeaterFragment).flag == 1)
                    {
                        boolean dealVertScroll = ((RepeaterFragment) repeaterFragment).dealVertScroll;
                    }
                }
            }
        }
        else
        {
            bCustomResult = true;
        }

        // Returning true marks the event as handled without passing it to any child view.
        return bCustomResult ? true : super.dispatchTouchEvent(ev);
    }
    
    /**
     * These I_KJActivity callbacks have empty bodies because onCreate does all the setup.
     */
    @Override
    public void setRootView()
    {
    }
    
    @Override
    public void initWidget()
    {
    }
    
    @Override
    public void widgetClick(View v)
    {
    }
    
    @Override
    public void initData()
    {
    }
    
    @Override
    public void initDataFromThread()
    {
    }
    
    public void onDestroy()
    {
        // Releases the background set in onCreate before the views are torn down.
        BitmapUtil.bgDrawableRecycle(mLlFrame);
        // Asks KJActivityStack to finish this activity class, which balances the addActivity call
        // in onCreate.
        KJActivityStack.create().finishActivity(
                InternetSettingActivity.class);
        super.onDestroy();
        // 如果销毁的话 置空
        dialog = null;
    }
  
}
