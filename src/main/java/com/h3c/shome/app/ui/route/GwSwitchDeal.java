/*
 * Runs the gateway list screen and switches the app's active gateway. The online and offline lists
 * are static and draw on three sources: LAN discovery, the server's gateway list for the last
 * logged-in user, and gateways saved in the local database. The adapter draws them with online
 * entries first. Tapping another online gateway replaces AbsSmartHomeHttp.curGwInfo with the
 * target and checks its type and firmware. A DealModeEnum is chosen, then either a remote login or
 * a control-password check runs. The success and failed callbacks continue or end the chain. On
 * failure, restoreLoginMode rebuilds the previous gateway from curGateway.
 */
package com.h3c.shome.app.ui.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.business.gateway.impl.GatewayServiceImpl;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.MobilePhoneInfoUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.GwDefCfg;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.BindGwThread;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.SendedMessageEntity;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.AboutAppActivity;
import com.h3c.shome.app.ui.setting.GateWayActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 网关切换处理
 */
public class GwSwitchDeal implements IAsyncOptResult
{
    /** 当前操作的网关的相关信息，用于移除或显示连接状态 */
    private Gateway curGateway;
    /**
     * Minimum firmware numbers, as parsed by CommonUtils.getGatewayVersion, that checkVersion
     * accepts for each gateway type. MAGIC_B1 uses B1VerMin, MAGIC_O2 uses F1VerMin, MAGIC_O3 uses
     * F2VerMin, MAGIC_MC1A0 uses MCVerMin and MAGIC_R2PP uses R2PProVerMin; the rest match by
     * name. For example, a MAGIC_B1ST at version 9 is below 10 and fails, while version 10 passes.
     */
    private static final int B1VerMin = 7;
    private static final int B1STVerMin = 10;
    private static final int B1PVerMin = 1;
    private static final int F1VerMin = 2;
    private static final int MCVerMin = 4;
    private static final int F2VerMin = 1;
    private static final int R2VerMin = 1;
    private static final int R2PVerMin = 1;
    private static final int R2PProVerMin = 1;
    private static final int R3VerMin = 1;
    private static final int R3PVerMin = 1;
    
    /** 切换网关的枚举 */
    public enum DealModeEnum
    {
        /**
         * The first half is the login mode when the switch starts and the second half is whether
         * the target is on the LAN. switchGwBefore sets the value into curDealMode.
         * switchGwByMode, switchGw, checkSupportAndroidVersion, the PWDCHECK callback and
         * restoreLoginMode all branch on it.
         */
        LOCAL_LOCAL, // 局域网下切换局域网网关
        LOCAL_REMOTE, // 局域网下切换广域网网关
        REMOTE_LOCAL, // 广域网下切换局域网网关
        REMOTE_REMOTE // 广域网下切换广域网网关
    }
    
    /** 处理模式 */
    public DealModeEnum curDealMode;
    
    /** 在线网关列表 */
    public static LinkedList<GwItem> onLineGwList = new LinkedList<>();
    /** 离线网关列表 */
    public static List<GwItem> offLineGwList = new ArrayList<>();
    
    /** 网关列表 */
    public List<Gateway> gatewaylist = new ArrayList<>();
    
    /** 是否在搜索网关 */
    public boolean isSearching = false;
    /**
     * Set when a tap starts a switch. Cleared when MainActivity is opened or restoreLoginMode
     * runs. While set, row taps are ignored, and GETDEV_BY_TYPE results only open the main page
     * when it is set.
     */
    public boolean isSwitching = false;
    
    /** 提示语所在的容器 */
    LinearLayout mLlNote;
    /** ListView,显示在线和离线的网关 */
    ListView mLvGwListView;
    /** 提示的内容 */
    TextView mTvNote;
    /** 网关列表适配器 */
    public AdapterGwList adapter = new AdapterGwList();
    
    /** 当前选中的网关Item */
    public GwItem selectGwItem;
    /**
     * Re-read from CommonUtils.getLastLoginUser in init and on each switch tap. Its name and
     * password drive remote login and binding, and its gwSn is updated once the new gateway is
     * accepted. When it or its name is missing, getgwList skips the server list request.
     */
    public UserEntity lastLoginUser;
    
    /**
     * Used to inflate rows, read resources, build dialogs and start activities.
     */
    Context context;
    /**
     * Fetched once per instance. searchGw and stopSearch cast the gateway service to
     * GatewayServiceImpl to reach responseSize and kjhttp, so they depend on the factory returning
     * that class.
     */
    private GatewayService gwService = (GatewayService)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
    private DeviceService dservice = (DeviceService)ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    private UserService us = (UserService)ServiceFactory.getService(ServiceType.USER_SERVICE);
    /** 被选择的网关的控制密码 */
    public String gwCtrlPwd = "";
    /**
     * MD5 of the account password typed into the user password dialog. successRemoteLogin copies
     * it into lastLoginUser when it is not empty, so later remote logins use it instead of the
     * saved one.
     */
    public String newPwd;
    public boolean needAlert = true;
    /**
     * 主要针对在添加默认网关并且控制密码校验错误情况下，进入007 或点击取消进入网关列表之后是否需要再次去添加
     */
    public boolean pwdWrongCancelSkipGwMgr = false;
    /**
     * Shared by all instances. searchGw creates it lazily on port 16628 with a 5000 ms receive
     * timeout. BroadcastThread.stopThread closes it, and the next search then builds a new one
     * because isClosed returns true.
     */
    private static DatagramSocket dgrSocket;
    /**
     * The UDP listener for the most recent search; each call to searchGw replaces it.
     */
    BroadcastThread broadcastThread;
    
    /**
     * A clone of the ROUTE_VERSION device taken from the GETROUTE_BY_TYPE reply. When its version
     * status is HAS_NEW_VERSION, the current gateway's row shows the update icon.
     */
    public Device<RouteVersionEntity> gwVerEntity;
    
    /**
     * Holds the owner through a WeakReference so queued messages do not keep it reachable. It is
     * created during field setup, so it is bound to the looper of the thread that constructs
     * GwSwitchDeal, and list refreshes run there.
     */
    private static class MyHandler extends Handler
    {
        WeakReference<GwSwitchDeal> gma;
        
        public MyHandler(GwSwitchDeal gma)
        {
            this.gma = new WeakReference<GwSwitchDeal>(gma);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Only what 0 is handled. The search ticker sends it about once a second to merge
            // discovered LAN gateways into the list.
            switch (msg.what)
            {
                case 0:
                    gma.get().updateSearchedGwList();
                    break;
                
                default:
                    break;
            }
        }
    }
    
    /**
     * Besides search refreshes, SwitchGwRunnable posts its timeout toast through this handler.
     */
    public Handler mHandler = new MyHandler(this);
    
    /**
     * Maps positions 0 to online size minus 1 onto onLineGwList and the rest onto offLineGwList,
     * so online gateways always come first. Row clicks hold the whole switching entry point.
     */
    public class AdapterGwList extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            return onLineGwList.size() + offLineGwList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            if (position < onLineGwList.size())
            {
                return onLineGwList.get(position);
            }
            else
            {
                // The offset skips the online entries. With 2 online and 3 offline, position 3
                // becomes offLineGwList.get(1).
                return offLineGwList.get(position - onLineGwList.size());
            }
        }
        
        @Override
        public long getItemId(int position)
        {
            
            // The position is used as the id, so ids change whenever the lists are rebuilt.
            return position;
        }
        
        @Override
        public View getView(final int index, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new row is inflated only when convertView is null, and its
            // child views are cached in a ViewHolder tag.
            ViewHolder viewHolder;
            /**** 优化列表 *********/
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gwlist, null);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.itemgwlist_iv_image);
                viewHolder.update = (ImageView)convertView.findViewById(R.id.itemgwlist_iv_updata);
                viewHolder.textView = (TextView)convertView.findViewById(R.id.itemgwlist_tv_name);
                viewHolder.curGwInfo = (TextView)convertView.findViewById(R.id.itemgwlist_tv_curinfo);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            // ***** 设置网关基本信息*******
            convertView.setOnClickListener(null);
            // The "current" label appears only on an online row whose SN equals curGateway's.
            // curGateway is first set in init, so init must run before the list is drawn.
            if (curGateway.getGwSn() != null && curGateway.getGwSn().equals(((GwItem)getItem(index)).gwSn)
                && ((GwItem)getItem(index)).online)
            {
                viewHolder.curGwInfo.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.curGwInfo.setVisibility(View.GONE);
            }
            viewHolder.textView.setText(((GwItem)getItem(index)).gwName);
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.light_black));
            viewHolder.textView.setFilters(new InputFilter[] {new LengthLimitInputFilter(viewHolder.textView, AppContext.screenWidth / 2)});
            // The product name is a prefix for a drawable looked up by name at runtime, as
            // "<name>_offline" or "<name>_notbind". Renaming those drawables changes the icons
            // without any compile error.
            String name = CommonUtils.getProductName(((GwItem)getItem(index)).gwVersion, ((GwItem)getItem(index)).gwSn);
            if (!((GwItem)getItem(index)).online)
            {
                viewHolder.imageView.setImageResource(AppContext.applicationContext.getResources().getIdentifier(
                    name + "_offline", "drawable", AppContext.applicationContext.getPackageName()));
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.gray));
                
            }
            else
            {
                viewHolder.imageView.setImageResource(AppContext.applicationContext.getResources().getIdentifier(
                    name + "_notbind", "drawable", AppContext.applicationContext.getPackageName()));
            }
            
            // *******设置升级信息**********
            if (curGateway.getGwSn() != null && curGateway.getGwSn().equals(((GwItem)getItem(index)).gwSn) && gwVerEntity != null
                && gwVerEntity.getAttributeStatus() != null
                && gwVerEntity.getAttributeStatus().getVersionStatus() == RouteVersionEntity.VersionStatusEnum.HAS_NEW_VERSION.getIndex())
            {
                viewHolder.update.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.update.setVisibility(View.GONE);
            }
            
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {// 搜索网关的时候不让查看或者切换
                    // Taps do nothing while a search runs, while a switch is already under way, or
                    // on offline rows.
                    if (isSearching)
                    {
                        return;
                    }
                    if (isSwitching)
                    {
                        KJLoger.debug("------has you =");
                        return;
                    }
                    
                    if (!((GwItem)getItem(index)).online)
                    {
                        return;
                    }
                    // Tapping the current gateway opens its detail page with its name and SN
                    // instead of switching.
                    if (curGateway.getGwSn() != null && curGateway.getGwSn().equals(((GwItem)getItem(index)).gwSn))
                    {
                        selectGwItem = (GwItem)getItem(index);
                        Intent intent = new Intent(context, GateWayActivity.class);
                        intent.putExtra("gwName", selectGwItem.gwName);
                        intent.putExtra("gwSn", selectGwItem.gwSn);
                        context.startActivity(intent);
                    }
                    else
                    { // 进行网关切换
                        // Order matters here. isSwitching blocks repeated taps first. gwCtrlPwd is
                        // seeded with the old gateway's password. switchCurGwInfo saves the old
                        // gateway into curGateway before curGwInfo is pointed at the target, so
                        // later requests reach the target and restoreLoginMode can go back.
                        isSwitching = true;
                        gwCtrlPwd = AbsSmartHomeHttp.curGwInfo.getPasswd();
                        selectGwItem = (GwItem)getItem(index);
                        KJLoger.debug("------selectgwsn=" + ((GwItem)getItem(index)).gwSn + "---curgwsn=" + AbsSmartHomeHttp.curGwInfo.getGateWaySn() + ",--curVer =" + ((GwItem)getItem(index)).gwVersion);
                        lastLoginUser = CommonUtils.getLastLoginUser();
                        switchCurGwInfo();
                        GwSwitchDeal.this.showProgressDialog("正在获取网关信息");
                        // A true result goes straight to switchGwBefore. A false result means
                        // either an error dialog or toast has already run, or a default-config
                        // request was sent whose GET_GWDEF_CFG callback carries on the switch.
                        if (checkCfgAndVersion())
                        {
                            switchGwBefore(((GwItem)getItem(index)).isLocal);
                        }
                        // The app-wide new-version flag is cleared on every switch attempt,
                        // whatever its outcome.
                        AppContext.hasGwNewVer = false;
                    }
                }
            });
            return convertView;
        }
    }
    
    /** 初始化基本变量 */
    public GwSwitchDeal(ListView mLvGwListView, LinearLayout mLlNote, TextView mTvNote, Context context)
    {
        // Constructor for the list screen. init must be called before the list is shown because it
        // attaches the adapter and sets curGateway.
        super();
        this.mLvGwListView = mLvGwListView;
        this.mLlNote = mLlNote;
        this.mTvNote = mTvNote;
        this.context = context;
        
    }
    
    /**
     * Constructor without list views. mTvNote stays null, so updateTvNote does nothing. init needs
     * the list view, so only the switching methods fit this form.
     */
    public GwSwitchDeal(Context context)
    {
        super();
        this.context = context;
    }
    
    /** 刷新界面 */
    public void init()
    {
        // Marks no search as running, reloads the last user and attaches the adapter. It then
        // snapshots curGwInfo into curGateway and into selectGwItem. The selected item counts as
        // LAN only when the login mode is CTRL_MODEL_LOCATION.
        isSearching = false;
        
        lastLoginUser = CommonUtils.getLastLoginUser();
        
        mLvGwListView.setDivider(context.getResources().getDrawable(R.color.setting_divider_color));// 设置分割线图片
        mLvGwListView.setDividerHeight(context.getResources().getDimensionPixelSize(R.dimen.length_1));
        mLvGwListView.setAdapter(adapter);
        // ****** 当前网关信息 ******
        curGateway = new Gateway(AbsSmartHomeHttp.curGwInfo.getGateWaySn(), AbsSmartHomeHttp.curGwInfo.getGateWayName(),
            true, CommonUtils.getGwIpBySn(AbsSmartHomeHttp.curGwInfo.getGateWaySn()),
            AbsSmartHomeHttp.curGwInfo.getGateWayVer());
        curGateway.setGwPasswdSyncFlag(AbsSmartHomeHttp.curGwInfo.getGwPasswdSyncFlag());
        gwCtrlPwd = AbsSmartHomeHttp.curGwInfo.getPasswd();
        
        /*** 选中的当前网关信息 ****/
        selectGwItem = new GwItem(AbsSmartHomeHttp.curGwInfo.getGateWayName(), AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
            true, AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION, CommonUtils.getGwIpBySn(AbsSmartHomeHttp.curGwInfo.getGateWaySn()),
            AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGwPasswdSyncFlag(),
            AbsSmartHomeHttp.curGwInfo.getGwDefaultPasswd());
        updateTvNote();
        
    }
    
    /*** 搜索网关 */
    private void searchGw()
    {
        // Without a network segment there is nothing to scan, so the search ends at once and the
        // list shows only remote and stored gateways.
        String netSegment = CommonUtils.getNetSegment(context);
        if (netSegment == null || "".equals(netSegment))
        {
            isSearching = false;
        }
        else
        {
            // Earlier discovery results are dropped so that gateways no longer answering leave the
            // online list on the next updateSearchedGwList.
            MemoryDataManager.clearGwMap();
            try
            {
                // The static socket is reused while open; a closed one left by stopThread is
                // replaced.
                if (dgrSocket == null || dgrSocket.isClosed())
                {
                    dgrSocket = new DatagramSocket(16628);
                    dgrSocket.setSoTimeout(5000);
                }
            }
            catch (SocketException e)
            {
                // If binding fails, the socket can stay null or closed. BroadcastThread then just
                // sleeps in 100 ms steps until it is stopped.
                e.printStackTrace();
            }
            // Each search gets a new listener thread. startThread sets running before starting, so
            // the receive loop does not exit at once.
            broadcastThread = new BroadcastThread(dgrSocket);
            broadcastThread.startThread();
            // Two searches run together: a broadcast whose replies BroadcastThread adds to
            // MemoryDataManager's gateway map, and a scan of the segment from the phone's own IP
            // address.
            gwService.sendBroadCast();
            gwService.searchLanGw(netSegment, MobilePhoneInfoUtils.getIPAddress(context));
            // The ticker wakes about once a second and posts message 0, so updateSearchedGwList
            // merges new finds on the handler's thread. It runs while isSearching is true, so
            // stopSearch or its own stop condition ends it.
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    int i = 0;
                    while (isSearching)
                    {
                        i++;
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        if (mHandler != null)
                        {
                            mHandler.sendEmptyMessage(0);
                        }
                        // The search ends only when responseSize equals 253 and more than 10 ticks
                        // have passed, so from about the 11th second. Ending it stops the
                        // listener, which closes the shared socket, then destroys and nulls
                        // kjhttp, posts a last refresh and clears isSearching.
                        if (((GatewayServiceImpl)gwService).responseSize == 253 && i > 10)
                        {
                            if (broadcastThread != null)
                            {
                                broadcastThread.stopThread();
                            }
                            KJLoger.debug("&&&&&&&&&&&&&responseSize is 254------- i = " + i);
                            if (((GatewayServiceImpl)gwService).kjhttp != null)
                            {
                                ((GatewayServiceImpl)gwService).kjhttp.destroy();
                                ((GatewayServiceImpl)gwService).kjhttp = null;
                            }
                            if (mHandler != null)
                            {
                                mHandler.sendEmptyMessage(0);
                            }
                            isSearching = false;
                            break;
                        }
                    }
                    
                }
            }).start();
        }
        
    }
    
    /** 获取相关数据 */
    public void getResumeData()
    {
        // Asks for route version data, whose reply sets gwVerEntity in GETROUTE_BY_TYPE, then
        // rebuilds both lists.
        dservice.getRoute(DeviceTypeEnum.ROUTE_VERSION);
        getgwList();
    }
    
    /*** 根据登录模式 获取在线和离线列表 */
    private void getgwList()
    {
        /*** 先清理所有数据 */
        LinkedList<GwItem> newOnlist = new LinkedList<>();
        // Only LAN entries are kept in both lists, because remote entries are about to be reloaded
        // from the server. New list objects replace the static fields instead of being cleared in
        // place.
        for (GwItem gw : onLineGwList)
        {
            if (gw.isLocal)
            {
                newOnlist.add(gw);
            }
        }
        onLineGwList = newOnlist;
        List<GwItem> newOfflist = new LinkedList<>();
        for (GwItem gw : offLineGwList)
        {
            if (gw.isLocal)
            {
                newOfflist.add(gw);
            }
        }
        offLineGwList = newOfflist;
        
        gatewaylist.clear();
        // isSearching is raised before the server request and the LAN search, so taps stay blocked
        // until the search ends. The server reply arrives in GET_GWLIST, either success or failed,
        // which calls updateRemoteGwList.
        isSearching = true;
        if (lastLoginUser != null && lastLoginUser.getUserName() != null && !"".equals(lastLoginUser.getUserName()))
        {
            updateSearchedGwList();
            gwService.getGwList(lastLoginUser.getUserName());
            
        }
        // searchGw may clear isSearching at once when there is no network segment. Stored gateways
        // are still added afterward.
        searchGw();
        // 遍历本地数据，把绑定过的网关添加过来
        upadateHasLoginGw();
        
    }
    
    /** 把当前网关的信息填入到变量中 */
    public void switchCurGwInfo()
    {
        // curGateway must be captured before curGwInfo is replaced, because restoreLoginMode
        // rebuilds the old gateway from it. The new GWInfoEntity carries gwCtrlPwd, which the tap
        // handler took from the old gateway.
        curGateway =
            new Gateway(AbsSmartHomeHttp.curGwInfo.getGateWaySn(), AbsSmartHomeHttp.curGwInfo.getGateWayName(), true,
                CommonUtils.getGwIpBySn(AbsSmartHomeHttp.curGwInfo.getGateWaySn()), AbsSmartHomeHttp.curGwInfo.getGateWayVer());
        curGateway.setGwPasswdSyncFlag(AbsSmartHomeHttp.curGwInfo.getGwPasswdSyncFlag());
        
        // From here on, HTTP and websocket calls that read AbsSmartHomeHttp.curGwInfo act on the
        // target gateway.
        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
        AbsSmartHomeHttp.curGwInfo.setGateWaySn(selectGwItem.gwSn);
        AbsSmartHomeHttp.curGwInfo.setPasswd(gwCtrlPwd);
        AbsSmartHomeHttp.curGwInfo.setGateWayName(selectGwItem.gwName);
        AbsSmartHomeHttp.curGwInfo.setIpAddress(selectGwItem.ip);
        AbsSmartHomeHttp.curGwInfo.setGateWayVer(selectGwItem.gwVersion);
        AbsSmartHomeHttp.curGwInfo.setGwPasswdSyncFlag(selectGwItem.gwPasswdSyncFlag);
    }
    
    /** 检测网关的版本信息 */
    public boolean checkCfgAndVersion()
    {
        // Returns true only when the caller should go straight on to switchGwBefore. It returns
        // false in four cases: an unsupported type (toast and restore), a LAN target at the
        // phone's gateway address (an asynchronous config request is sent), a failed version check
        // (dialog shown), and a remote target of type MAGIC_NULL (dialog shown).
        boolean result = false;
        // The address from MobilePhoneInfoUtils.getGateWay is compared with the target's IP to
        // choose the default-config route.
        String localIp = MobilePhoneInfoUtils.getGateWay(context);
        
        // ---- 检测网关类型是否支持
        if (CommonUtils.getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.NOT_SUPPORT)
        {
            hideProgressDialog();
            ViewInject.toast(context.getResources().getString(R.string.msg_gwtype_is_not_support));
            restoreLoginMode();
            return result;
        }
        
        if (selectGwItem.isLocal)
        {// 获取配置信息 判断是否开启局域网模式
            // When the target sits at that address, the local server IP is set and the default
            // config is requested. The progress dialog stays up until GET_GWDEF_CFG returns,
            // either success or failed.
            if (selectGwItem.ip.equals(localIp))
            {
                LocalModeHttp local = (LocalModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
                local.setLocalServerIp(localIp);
                gwService.getGwDefCfg();
                return result;
            }
            else
            {
                // 局域网切换局域网网关，需要检测版本，初始化局域网ip网关ip
                LocalModeHttp local = (LocalModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
                // For other LAN gateways, the local server IP is pointed at the target before the
                // version check, which runs with isFactoryCfg false.
                local.setLocalServerIp(selectGwItem.ip);
                if (!checkVersion(selectGwItem, false))
                {
                    return result;
                }
            }
        }
        else
        {
            // A remote gateway whose type is MAGIC_NULL gets the "not supported remotely" dialog.
            // Closing that dialog restores the previous gateway.
            if (CommonUtils.getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.MAGIC_NULL)
            {
                showCheckVersionErrorDialog(false, selectGwItem.ip,
                    context.getResources().getString(R.string.msg_gwversion_not_support_remote));
                return result;
            }
            
            if (CommonUtils.getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.NOT_SUPPORT)
            {
                hideProgressDialog();
                restoreLoginMode();
                ViewInject.toast(context.getResources().getString(R.string.msg_gwtype_is_not_support));
                return result;
            }
            
            if (!checkVersion(selectGwItem, false))
            {
                return result;
            }
            
        }
        result = true;
        return result;
    }
    
    /** 比较是否匹配 */
    private boolean checkVersion(GwItem gw, boolean isFactoryCfg)
    {
        boolean result = false;
        // Has three outcomes. A known type at or above its minimum returns true, unless it is on
        // the LAN with factory config, which shows the default-config dialog. A known type below
        // its minimum shows a not-supported dialog. Any other type shows the default-config dialog
        // or a generic message.
        int tempVer = CommonUtils.getGatewayVersion(gw.gwVersion);
        KJLoger.debug("gw.gwVersion = " + gw.gwVersion + ",--isFactoryCfg = " + isFactoryCfg + ",tempVer = " + tempVer);
        
        // Each type is paired with its own minimum; getGwTypeForCheck is called again for each
        // term. For example, MAGIC_MC1A0 at version 4 passes, and at 3 it falls to the next
        // branch.
        if ((CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1 && tempVer >= B1VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_O2 && tempVer >= F1VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_MC1A0 && tempVer >= MCVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1ST && tempVer >= B1STVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1P && tempVer >= B1PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2 && tempVer >= R2VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2P && tempVer >= R2PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R3 && tempVer >= R3VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R3P && tempVer >= R3PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_O3 && tempVer >= F2VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2PP && tempVer >= R2PProVerMin))
        {
            // 为全新设备，查看是否需要配置
            if (gw.isLocal && isFactoryCfg)
            { // 默认配置

                // A LAN gateway with factory config passes the version test but still stops here.
                // Its dialog can open the gateway's page in a browser, and closing it ends the
                // switch.
                showCheckVersionErrorDialog(gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gw_defcfg));
            }
            else
            { // 无需配置


                result = true;
            }
        }
        else if ((CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1 && tempVer < B1VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_O2 && tempVer < F1VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_MC1A0 && tempVer < MCVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1ST && tempVer < B1STVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_B1P && tempVer < B1PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2 && tempVer < R2VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2P && tempVer < R2PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R3 && tempVer < R3VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R3P && tempVer < R3PVerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_O3 && tempVer < F2VerMin)
            || (CommonUtils.getGwTypeForCheck(gw.gwVersion) == MagicDeviceEnum.MAGIC_R2PP && tempVer < R2PProVerMin))
        {
            // Too-old firmware on the LAN changes the message depending on whether factory config
            // was reported. Remote gateways always get the remote message.
            if (gw.isLocal)
            {
                // 判断配置是否存在并且支持
                if (isFactoryCfg)
                {
                    showCheckVersionErrorDialog(
                        gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gwversion_and_cfg_not_support_local));
                }
                else
                {
                    showCheckVersionErrorDialog(
                        gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gwversion_not_support_local));
                }
                
            }
            else
            {
                showCheckVersionErrorDialog(
                    gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gwversion_not_support_remote));
            }
        }
        else
        {
            // Types that none of the branches list also land here, so result stays false for them.
            if (gw.isLocal && isFactoryCfg)
            {// 默认配置

                showCheckVersionErrorDialog(gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gw_defcfg));
            }
            else
            {
                // 其他错误消息
                showCheckVersionErrorDialog(
                    gw.isLocal, gw.ip, context.getResources().getString(R.string.msg_gwversion_not_support_local));
            }
            
        }
        return result;
    }
    
    /** 
     * 检测APP和网关版本是否匹配
     * @param isLocal 网关是否局域网
     */
    private boolean checkSupportAndroidVersion(String gwSn, String gwVer, boolean isLocal)
    {
        // A true result means the caller may go on to switchGw. A false result means the switch
        // either ended (restore, or the update dialog) or continues later in the GET_GWCAPABILITY
        // callback. The emptiness check reads selectGwItem's SN.
        boolean isSupported = true;
        if (selectGwItem.gwSn == null || selectGwItem.gwSn.equals(""))
        {
            KJLoger.debug("GwSwitchDeal[checkSupportAndroidVersion]error:gwSn is null");
            restoreLoginMode();
            hideProgressDialog();
            isSupported = false;
            return isSupported;
        }
        
        // 广域网网关且版本为空时不做检测
        if (!isLocal && (gwVer == null || gwVer.equals("")))
        {
            // A remote gateway with no known version skips the app-version check altogether.
            return isSupported;
        }
        
        // 通过版本号判断是否需要进行android版本判断
        int tempVer = CommonUtils.getGatewayVersion(gwVer);
        // Older firmware never needs the app-version check. For example, MAGIC_B1 at version 9
        // returns true here, while version 10 goes on to the capability lookup.
        if ((tempVer <= 9) && (CommonUtils.getGwTypeForCheck(gwVer) == MagicDeviceEnum.MAGIC_B1)) return isSupported;
        
        if ((tempVer <= 4) && (CommonUtils.getGwTypeForCheck(gwVer) == MagicDeviceEnum.MAGIC_O2)) return isSupported;
        
        // 通过GWID查找DB是否存在版本信息
        CapabilityRouterEntity gwCap = CommonUtils.getGwCapability(gwSn, gwVer);
        
        // A capability saved in the database decides at once. If the app is older than the
        // gateway's required Android app version, the update dialog is shown and false is
        // returned.
        if (gwCap != null)
        {// 从DB直接获取版本
            if (CommonUtils.isUpdateVersion(context, gwCap.getSupportAndroidVer()))
            {// 提示用户版本
                showAppUpdateDialog(context.getResources().getString(R.string.msg_appversion_not_support_local));
                isSupported = false;
            }
        }
        else
        {// 从router获取并保存到DB
            // With no cached capability, it is requested and false is returned. The switch then
            // resumes in GET_GWCAPABILITY, either success or failed. In LOCAL_REMOTE the request
            // waits on a background thread for the websocket.
            if (curDealMode == DealModeEnum.LOCAL_REMOTE)
            {
                // 局域网下切换到广域网后才能获取网关能力
                new Thread(new GetGwCapRunnable(selectGwItem.gwSn)).start();
            }
            else
            {
                gwService.getGwCapability(selectGwItem.gwSn);
            }
            isSupported = false;
        }
        return isSupported;
    }
    
    /**
     * Used only for LOCAL_REMOTE capability requests.
     */
    class GetGwCapRunnable implements Runnable
    {
        String gwSn;
        
        public GetGwCapRunnable(String gwSn)
        {
            this.gwSn = gwSn;
        }
        
        @Override
        public void run()
        {
            // Polls once a second with no limit until WebsocketService has a live connection that
            // is not being torn down, then sends the request from this background thread.
            while (WebsocketService.isDestroying || WebsocketService.mConnection == null
                || !WebsocketService.mConnection.isConnected())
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
            gwService.getGwCapability(gwSn);
        }
        
    }
    
    /** 更新提示语 */
    public void updateTvNote()
    {
        // Does nothing when the note views were not supplied. The note is shown with the searching
        // message when nothing is online, hidden when a current gateway SN is set, and otherwise
        // asks the user to tap a gateway.
        if(mTvNote != null)
        {
            mLlNote.setVisibility(View.VISIBLE);
            if(onLineGwList != null && onLineGwList.size() == 0)
            {
                mTvNote.setText(R.string.msg_search_gw);
            }
            else if(AbsSmartHomeHttp.curGwInfo.getGateWaySn() != null && !"".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
            {
                mLlNote.setVisibility(View.GONE);
            }
            else
            {
                mTvNote.setText(R.string.msg_gw_click);
            }
        }
    }
    
    /** 将当前网关放到最前端 */
    public void putCurGwToFirst()
    {
        // Moves the current gateway's entry to the head of the online list so it is drawn first.
        if (onLineGwList.size() > 0)
        {
            String cursn = AbsSmartHomeHttp.curGwInfo.getGateWaySn();
            if (cursn != null && !"".equals(cursn))
            {
                // This probe carries only the SN; contains and indexOf find the real entry through
                // GwItem.equals.
                GwItem curGwItem = new GwItem("", cursn, true, true, "", "", 0, 0);
                
                if (onLineGwList.size() > 0 && onLineGwList.contains(curGwItem))
                {
                    if (!onLineGwList.getFirst().equals(curGwItem))
                    {
                        int index = onLineGwList.indexOf(curGwItem);
                        if (index > 0)
                        {
                            GwItem curGwItemOld = onLineGwList.get(index);
                            // The stored entry, not the probe, is re-added at the front, so its
                            // name, IP and version are kept.
                            onLineGwList.remove(curGwItem);
                            onLineGwList.addFirst(curGwItemOld);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    /** 更新列表中从网关搜索后的网关信息 */
    public synchronized void updateSearchedGwList()
    {
        
        /*** 先清理所有局域网网关 */
        LinkedList<GwItem> newList = new LinkedList<>();
        // Synchronized and called from the handler on every search tick. All LAN entries are
        // dropped first, so only gateways still in MemoryDataManager's map return as LAN entries.
        for (GwItem gw : onLineGwList)
        {
            if (!gw.isLocal)
            {
                newList.add(gw);
            }
        }
        onLineGwList = newList;
        
        // Each discovered gateway becomes an online LAN item and is taken out of the offline list.
        // If a remote entry with the same SN is in the online list, it is replaced by the LAN one.
        // For example, a remote online gateway also found by broadcast becomes LAN, so tapping it
        // switches over the LAN.
        if (MemoryDataManager.getGwMap().size() > 0)
        {
            for (GWInfoEntity gwinfo : MemoryDataManager.getGwMap().values())
            {
                /*** 搜索到的局域网网关都放到在线列表*/
                GwItem item = new GwItem(gwinfo.getGateWayName(), gwinfo.getGateWaySn(), true, true, gwinfo.getIpAddress(),
                    gwinfo.getGateWayVer(), gwinfo.getGwPasswdSyncFlag(), gwinfo.getGwDefaultPasswd());
                // The entry is removed and added again rather than skipped, so the newest name, IP
                // and version win; the entry moves to the end.
                if (onLineGwList.contains(item))
                {// 如果在当前在线列表中已经存在这个网关，跳过此次添加
                    KJLoger.debug("the gwsn has exit !continue  gw.getGwSn() = " + gwinfo.getGateWaySn());
                    
                    // 先删除，再添加，保证刷新后的正确性
                    onLineGwList.remove(item);
                    onLineGwList.add(item);
                    continue;
                }
                
                /*** 如果搜索到在离线列表中也存在该网关 */
                if (offLineGwList.contains(item))
                {
                    // 搜索到就从离线列表中移除
                    offLineGwList.remove(item);
                }
                onLineGwList.add(item);
            }
        }
        // Stored gateways are re-added as offline, then the current gateway is moved to the front
        // before the note and list update.
        upadateHasLoginGw();
        putCurGwToFirst();
        updateTvNote();
        adapter.notifyDataSetChanged();
    }
    
    /** 
     ** 更新列表中从网关列表后的网关信息
     */
    public synchronized void updateRemoteGwList()
    {
        // Synchronized, because it runs from request callbacks while the search ticker may also
        // change the lists.
        if (gatewaylist != null && gatewaylist.size() > 0)
        {
            for (Gateway gw : gatewaylist)
            {
                MagicDeviceEnum gwType = CommonUtils.getGwType(gw.getGwVersion(), gw.getGwSn());
                // MC1A0 gateways are left out of the list, as they are in the database and
                // broadcast paths.
                if (gwType == MagicDeviceEnum.MAGIC_MC1A0) continue;
                
                /*** 先把所有的网关属性设置为远程，下面再获取局域网网关 */
                CommonUtils.addByNameAndGw(lastLoginUser, gw.getGwSn());
                GwItem item = new GwItem(gw.getGwName(), gw.getGwSn(), gw.isOnLine(), false, // 非局域网状态
                    CommonUtils.getGwIpBySn(gw.getGwSn()),// 本地ip
                    gw.getGwVersion(), gw.getGwPasswdSyncFlag(), gw.getGwDefaultPasswd());
                
                // An online server gateway replaces any entry with the same SN in the online list,
                // including a LAN one, and is removed from the offline list.
                if (gw.isOnLine())
                {/*** 如果网关在线 */
                    
                    if (onLineGwList.contains(item))
                    {// 如果在当前在线列表中已经存在这个网关，跳过此次添加
                        
                        // 先删除，再添加，保证刷新后的正确性
                        onLineGwList.remove(item);
                        onLineGwList.add(item);
                        KJLoger.debug("the gwsn has exit !continue  gw.getGwSn() = " + gw.getGwSn());
                        continue;
                    }
                    
                    // 如果在当前离线列表中存在这个网关，从离线列表中移除
                    if (offLineGwList.contains(item))
                    {
                        offLineGwList.remove(item);
                    }
                    
                    // 在线列表中不存在这个网关 将其添加到在线列表中
                    onLineGwList.add(item);
                    
                }
                else
                {/*** 如果网关不在线 */
                    
                    if (offLineGwList.contains(item))
                    {// 如果网关在离线列表中存在 先删除，再添加，保证刷新后的正确性
                        
                        offLineGwList.remove(item);
                        offLineGwList.add(item);
                        KJLoger.debug("the gwsn has exit !continue  gw.getGwSn() = " + gw.getGwSn());
                        continue;
                    }
                    
                    // A gateway the server reports offline but that sits in the online list is
                    // moved to the offline list.
                    if (onLineGwList.contains(item))
                    {// 如果在当前在线列表中存在此网关
                        if (!item.isLocal)
                        {// 如果在远程状态下,此网关不能再前端被用户看到
                            onLineGwList.remove(item);
                            offLineGwList.add(item);
                        }
                        continue;
                    }
                    
                    // 前面的条件都不满足，将其添加到离线列表中
                    offLineGwList.add(item);
                }
            }
        }
        else
        {// 表明此时该用户还没有在服务器上绑定网关
            /**** 所有远程网关都离线 */
            LinkedList<GwItem> newList = new LinkedList<>();
            // An empty or missing server list means no remote gateway is online. Remote online
            // entries are marked offline and moved, and LAN entries stay.
            for (GwItem gw : onLineGwList)
            {
                if (gw.isLocal)
                {
                    newList.add(gw);
                }
                else
                {
                    gw.online = false;
                    offLineGwList.add(gw);
                }
            }
            onLineGwList = newList;
            
        }
        
        upadateHasLoginGw();
        putCurGwToFirst();
        updateTvNote();
        adapter.notifyDataSetChanged();
        
    }
    
    /*** 更新历史登录网关信息 */
    private void upadateHasLoginGw()
    {
        // Every saved gateway that has both an SN and a stored password, except MC1A0 ones, is
        // added offline unless either list already holds it. This keeps earlier gateways visible
        // without a server reply.
        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        List<GWInfoEntity> gwInDbList = kgdbAdapter.findAll(GWInfoEntity.class);
        
        if (gwInDbList != null && gwInDbList.size() > 0)
        {
            for (GWInfoEntity gwinfo : gwInDbList)
            {
                if (CommonUtils.getGwType(gwinfo.getGateWayVer(), gwinfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0) continue;
                // Entries without a saved password are skipped, so a gateway only joins the list
                // this way after a successful password check has stored one.
                if (gwinfo.getGateWaySn() != null && !"".equals(gwinfo.getGateWaySn())
                    && gwinfo.getPasswd() != null && !"".equals(gwinfo.getPasswd()))
                {
                    GwItem item = new GwItem(gwinfo.getGateWayName(), gwinfo.getGateWaySn(), false, false,
                        CommonUtils.getGwIpBySn(gwinfo.getGateWaySn()),// 广域网db存有、局域网存在map中
                        gwinfo.getGateWayVer(), gwinfo.getGwPasswdSyncFlag(), gwinfo.getGwDefaultPasswd());
                    if (!onLineGwList.contains(item) && !offLineGwList.contains(item))
                    {
                        offLineGwList.add(item);
                    }
                    
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    /*** 进入主页前需要清理的表 */
    private void getDevice()
    {
        // The last stage after a password check passes. In remote mode it tells the server the new
        // SN over the websocket. It then clears cached devices, route status and scenes. Next it
        // either opens MainActivity or, for MC1A0, requests data and waits for GETDEV_BY_TYPE.
        // Exceptions here are only logged.
        NetWorkStateService.setLoginResult(true);
        if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)
        {
            WebsocketService.sendMessage(SendedMessageEntity.OptType.NOTIFY_SERVER_CUR_GWSN,
                ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(),
                AbsSmartHomeHttp.curGwInfo.getGateWaySn(), "", null);
        }
        try
        {
            // 移除表
            dservice.cleanAllDevice();
            // 清除路由信息
            dservice.cleanAllRouteStatus();
            
            // 缓存
            MemoryDataManager.clearAllScene();
            
            // An MC1A0 switch ends in the GETDEV_BY_TYPE callback, either success or failed. Other
            // types end here at once, clearing isSwitching and re-enabling the password alert.
            if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0)
            {
                dservice.getRoute(DeviceTypeEnum.WIFI_STATE);
                dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
                dservice.getDevices();
            }
            else
            {
                isSwitching = false;
                SHomeHttpCallBack.isAlertPwdDialog = true;
                skipActivity(context, MainActivity.class);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /*** 移除界面 */
    private void skipActivity(Context con, Class<?> cls)
    {
        // Opens the target page, then finishes the logo, gateway manager and login pages so back
        // does not return to them.
        Intent intent = new Intent();
        intent.setClass(con, cls);
        con.startActivity(intent);
        KJActivityStack.create().finishActivity(LogoActivity.class);
        KJActivityStack.create().finishActivity(GwManagerActivity.class);
        KJActivityStack.create().finishActivity(LoginActivity.class);
    }
    
    /** 成功信息回调 */
    @Override
    public void success(BusinessRequestType type, Object o)
    {
        // A null type is ignored. The progress dialog is closed first only for PWDCHECK and
        // GET_GWDEF_CFG; other cases leave it for the next step.
        if (type == null)
        {
            return;
        }
        
        if (type == BusinessRequestType.PWDCHECK || type == BusinessRequestType.GET_GWDEF_CFG)
        {
            hideProgressDialog();
        }
                
        // Defaults to failed when there is no payload. Only BIND_GW reads it.
        RetCodeEnum retCode = RetCodeEnum.RET_FAILED;
        if (o != null)
        {
            retCode = CommonUtils.getRetCode(o.toString());
        }
        
        switch (type)
        {
        /*** 绑定网关回掉 */
            case BIND_GW:
                // A successful bind stores the SN on the user. Otherwise the SN is queued in
                // BindGwThread.notBindGwSnList.
                if (retCode == RetCodeEnum.RET_SUCCESS)
                {
                    KJLoger.debug("#######绑定成功");
                    lastLoginUser.setGwSn(selectGwItem.gwSn);
                    CommonUtils.updateByNameAndGw(lastLoginUser);
                }
                else
                {
                    BindGwThread.notBindGwSnList.add(selectGwItem.gwSn);
                }
                break;
            
                /*** 获取网关列表 */
            case GET_GWLIST:
                // Parses the server list and merges it into the online and offline lists.
                gatewaylist = CommonUtils.getGwList(o.toString());
                updateRemoteGwList();
                break;
            
                /*** 获取网关配置信息 */
            case GET_GWDEF_CFG:
                // A factoryCfg value of 1 runs checkVersion with isFactoryCfg true, so a
                // factory-fresh LAN gateway shows the default-config dialog instead of switching.
                final GwDefCfg gwDefCfg = GsonUtil.getInstance().fromJson(o.toString(), GwDefCfg.class);
                
                // ---- 检测网关类型是否支持
                if (CommonUtils.getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.NOT_SUPPORT)
                {
                    hideProgressDialog();
                    ViewInject.toast(context.getResources().getString(R.string.msg_gwtype_is_not_support));
                    restoreLoginMode();
                    break;
                }
                
                // Passing the version check continues the switch that checkCfgAndVersion left
                // waiting.
                if (checkVersion(selectGwItem, gwDefCfg.getFactoryCfg() == 1 ? true : false))
                {
                    switchGwBefore(selectGwItem.isLocal);
                }
                break;
            
            case GETDEV_BY_TYPE:
                // Reached after getDevice's MC1A0 requests. It opens the main page only while a
                // switch is in progress.
                if (isSwitching)
                {
                    isSwitching = false;
                    SHomeHttpCallBack.isAlertPwdDialog = true;
                    skipActivity(context, MainActivity.class);
                }
                break;
            
            case GETROUTE_BY_TYPE:
                // Only the first appliance is used, and only when it is a ROUTE_VERSION device
                // with status. It is cloned into gwVerEntity and the badge is redrawn.
                final DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
                
                if (devicelist.getAppliances() != null && devicelist.getAppliances().size() > 0)
                {
                    Device<RouteVersionEntity> dev = devicelist.getAppliances().get(0);
                    if (dev != null && dev.getEleType() != null && dev.getEleType() == DeviceTypeEnum.ROUTE_VERSION.getIndex()
                        && dev.getAttributeStatus() != null)
                    {
                        gwVerEntity = (Device<RouteVersionEntity>)dev.clone();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            
                /*** 删除网关 */
            case DELETE_GW:
                // After a delete, the lists are rebuilt from the server, the search and the
                // database.
                getgwList();
                break;
            
                /*** 网关密码校验成功 */
            case PWDCHECK:
                // The password was accepted. The target is saved as the current gateway and its
                // LAN IP is updated from the reply, so curGateway now points at the new gateway.
                SHomeHttpCallBack.isAlertPwdDialog = true;
                updateGwInfo();
                CommonUtils.updateGwLanIp(AbsSmartHomeHttp.curGwInfo, o.toString());
                // Remote modes only store the SN on the user, when credentials exist.
                if (curDealMode == DealModeEnum.LOCAL_REMOTE || curDealMode == DealModeEnum.REMOTE_REMOTE)
                {// 切换到远程
                    if (lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null)
                    {// 本地保存的密码不可能为空，若空也无法登陆
                        
                    }
                    else
                    {
                        lastLoginUser.setGwSn(selectGwItem.gwSn);
                        CommonUtils.updateByNameAndGw(lastLoginUser);
                        
                    }
                    
                }
                else if (curDealMode == DealModeEnum.REMOTE_LOCAL || curDealMode == DealModeEnum.LOCAL_LOCAL)
                {
                    // 远程或者本地切换到局域网，需要绑定
                    if (lastLoginUser != null && lastLoginUser.getUserName() != null && lastLoginUser.getUserPassword() != null)
                    {
                        // A LAN target is bound to the account. The bind reply comes back as
                        // BIND_GW, and getDevice runs without waiting for it. A remote target is
                        // only recorded.
                        if (selectGwItem.isLocal)
                        {
                            gwService.bindGw(lastLoginUser.getUserName(), selectGwItem.gwSn, this);
                        }
                        else
                        {
                            // 远程切换到本地，本地回来无需绑定
                            lastLoginUser.setGwSn(selectGwItem.gwSn);
                            CommonUtils.updateByNameAndGw(lastLoginUser);
                        }
                    }
                    
                    localLoginSetting(selectGwItem.ip);
                }
                // Both branches end in getDevice, which clears cached data and opens the main
                // page.
                getDevice();
                break;
            
                /*** 登录 ****/
            case REMOTE_LOGIN:
                // Reached after a login from switchGwByMode or from the user password dialog. The
                // login mode is set to remote and the websocket is started, then the app-version
                // check runs and the switch continues with the saved password for the SN.
                SHomeHttpCallBack.isAlertUsrPwdDialog = true;
                successRemoteLogin();
                
                // 检测APP版本和网关版本是否匹配,再切换网关
                if (checkSupportAndroidVersion(selectGwItem.gwSn, selectGwItem.gwVersion, false))
                {
                    switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                }
                break;
            case GET_GWCAPABILITY:
                // The capability is saved with the target's SN and version, so
                // checkSupportAndroidVersion finds it next time. If it cannot be parsed, the
                // switch continues without the check.
                final CapabilityRouterEntity gwCap = CommonUtils.jsonToGwCapability(o.toString());
                if (gwCap != null)
                {
                    // 保存到DB 方便下次使用
                    gwCap.setGwVersion(selectGwItem.gwVersion);
                    gwCap.setGwSn(selectGwItem.gwSn);
                    boolean isSave = CommonUtils.saveGwCapability(gwCap);
                    if (!isSave)
                    {
                        KJLoger.debug("GwSwitchDeal[success]:get cap error, gwVersion is null, gwVerion=" + selectGwItem.gwVersion);
                    }
                    
                    if (CommonUtils.isUpdateVersion(context, gwCap.getSupportAndroidVer()))
                    {
                        // 提示用户版本
                        showAppUpdateDialog(context.getResources().getString(R.string.msg_appversion_not_support_local));
                    }
                    else
                    {
                        hideProgressDialog();
                        switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                    }
                }
                else
                {
                    hideProgressDialog();
                    KJLoger.debug("GwSwitchDeal[success]:" + o.toString());
                    switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Sets up remote mode after a login. The login mode becomes remote even without stored
     * credentials, and websocket start errors are only logged.
     */
    private void successRemoteLogin()
    {
        // 重置为新密码 用于切换广域网网关时使用
        if (newPwd != null && !newPwd.equals("") && lastLoginUser != null)
        {
            lastLoginUser.setUserPassword(newPwd);
        }
        if (lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null)
        {
            // 本地保存的密码不可能为空，若空也无法登陆
        }
        else
        {
            RemoteModeHttp remote = (RemoteModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
            // The authentication string is the user name and the MD5 password joined by a colon.
            remote.setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
            // 记录最后一次登录时间
            lastLoginUser.setUserLoginTime(Calendar.getInstance().getTimeInMillis());
        }
        // Must be set before the websocket starts and before later requests, so they take the
        // remote path.
        AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
        
        // 启动WebsocketService
        try
        {
            WebsocketService.startWebscocketSS(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets local mode and the local server IP. Only MC1A0 gateways also start the websocket in
     * local mode.
     */
    private void localLoginSetting(String ip)
    {
        /*** 更新登录方式 */
        AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
        LocalModeHttp local = (LocalModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
        local.setLocalServerIp(ip);
        // 如果是mc1，连接websocket服务端
        if (CommonUtils
            .getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0)
        {
            try
            {
                WebsocketService.startWebscocketSS(context);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
    }
    
    /*** 更新网关信息 */
    private void updateGwInfo()
    {
        // Copies the selected gateway into curGwInfo and saves it to the database. curGateway is
        // then rebuilt from it, so a later restoreLoginMode returns to the new gateway, not the
        // old one.
        AbsSmartHomeHttp.curGwInfo.setGateWaySn(selectGwItem.gwSn);
        AbsSmartHomeHttp.curGwInfo.setPasswd(gwCtrlPwd);
        AbsSmartHomeHttp.curGwInfo.setGateWayName(selectGwItem.gwName);
        AbsSmartHomeHttp.curGwInfo.setIpAddress(selectGwItem.ip);
        AbsSmartHomeHttp.curGwInfo.setGateWayVer(selectGwItem.gwVersion);
        AbsSmartHomeHttp.curGwInfo.setGwPasswdSyncFlag(selectGwItem.gwPasswdSyncFlag);
        // 存储到db
        CommonUtils.updateGwInfo(AbsSmartHomeHttp.curGwInfo);
        // 当前网关信息
        curGateway =
            new Gateway(AbsSmartHomeHttp.curGwInfo.getGateWaySn(), AbsSmartHomeHttp.curGwInfo.getGateWayName(), true,
                AbsSmartHomeHttp.curGwInfo.getIpAddress(), AbsSmartHomeHttp.curGwInfo.getGateWayVer());
        curGateway.setGwPasswdSyncFlag(AbsSmartHomeHttp.curGwInfo.getGwPasswdSyncFlag());
    }
    
    /** 失败回调 */
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {
        // The error number is mapped to a RetCodeEnum. Only PWDCHECK closes the progress dialog up
        // front; other cases close it themselves where needed.
        KJLoger.debug("GwSwitchDeal:failed:type=" + type);
        RetCodeEnum retCode = CommonUtils.switchInteger(errorNo);
        if (type == BusinessRequestType.PWDCHECK)
        {
            hideProgressDialog();
        }
        switch (type)
        {
            case REMOTE_LOGIN:
                // A wrong login or password asks the user for the account password. Any other
                // error shows the message and goes back to the previous gateway.
                if(retCode.getRetCode() == RetCodeEnum.RET_LOGIN_FAILED.getRetCode() || retCode.getRetCode() == RetCodeEnum.RET_PWD_ERROR.getRetCode())
                {
                    showUserPwdDialog();
                    
                }
                else
                {
                    hideProgressDialog();
                    ViewInject.toast(retCode.getErrMsg());
                    restoreLoginMode();
                }
                break;
            case BIND_GW:
                // An existing mapping counts as a successful bind, so the SN is stored on the
                // user.
                if (RetCodeEnum.RET_MAPPING_EXIST == retCode)
                {// 绑定关系已经存在
                    if(lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null)
                    {
                        // 本地保存的密码不可能为空，若空也无法登陆
                    }
                    else
                    {
                        lastLoginUser.setGwSn(selectGwItem.gwSn);
                        CommonUtils.updateByNameAndGw(lastLoginUser);
                    }
                }
                else
                { // 绑定关系不存在如两步：1请求异常 2.网关已绑定
                    BindGwThread.notBindGwSnList.add(selectGwItem.gwSn);
                }
                break;
            /*** 获取网关列表失败 */
            case GET_GWLIST:
                // A failed list request is treated as an empty list, so every remote online entry
                // moves to the offline list.
                if (gatewaylist != null)
                {
                    gatewaylist.clear();
                }
                updateRemoteGwList();
                break;
            case GET_GWDEF_CFG:
                // A MAGIC_NULL type gets the dialog, an unsupported type is refused, and any other
                // type is treated as having no factory config, so the version check decides.
                hideProgressDialog();
                if (CommonUtils
                    .getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.MAGIC_NULL)
                {
                    showCheckVersionErrorDialog(selectGwItem.isLocal, selectGwItem.ip,
                        context.getResources().getString(R.string.msg_gwversion_not_support_local));
                }
                else if (CommonUtils
                    .getGwTypeForCheck(selectGwItem.gwVersion) == MagicDeviceEnum.NOT_SUPPORT)
                {
                    hideProgressDialog();
                    ViewInject.toast(context.getResources().getString(R.string.msg_gwtype_is_not_support));
                    restoreLoginMode();
                }
                else
                {// 不存在局域网配置，则视为默认配置
                    if (checkVersion(selectGwItem, false))
                    {
                        switchGwBefore(selectGwItem.isLocal);
                    }
                }
                break;
            
            // Even if fetching devices fails, an MC1A0 switch still opens the main page.
            case GETDEV_BY_TYPE:
                KJLoger.debug("GwSwitchDeal[failed]:get device failed " + retCode.getRetCode());
                if (isSwitching)
                {
                    isSwitching = false;
                    SHomeHttpCallBack.isAlertPwdDialog = true;
                    skipActivity(context, MainActivity.class);
                }
                break;
            /*** 删除网关失败 */
            case DELETE_GW:
            // MOD_GWPWD falls through to the same list refresh as DELETE_GW.
            case MOD_GWPWD:
                getgwList();
                break;
            /*** 网关名称修改错误 容错处理 */
            case MOD_GWNAME:
                ViewInject.toast(retCode.getErrMsg());
                getgwList();
                break;
            /*** 网关密码校验错误容错处理 */
            case PWDCHECK:
                // With pwdWrongCancelSkipGwMgr set, a failed check drops all gateway state. The
                // websocket stops, mode goes to local, curGwInfo is emptied, and the gateway
                // manager opens with hasBack false.
                ViewInject.toast(retCode.getErrMsg());
                if (pwdWrongCancelSkipGwMgr)
                {
                    WebsocketService.stopService();
                    AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
                    AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                    Intent intent = new Intent();
                    intent.putExtra("hasBack", false);
                    intent.setClass(context, GwManagerActivity.class);
                    context.startActivity(intent);
                    KJActivityStack.create().finishActivity(LogoActivity.class);
                    break;
                }
                // Only a control-password error asks again. Other errors go back to the previous
                // gateway.
                if (retCode.getRetCode() == RetCodeEnum.RET_CTRLPASSWORD_ERR.getRetCode())
                {// 控制密码错误
                    showCtrlPwdDialog();
                }
                else
                {
                    restoreLoginMode();
                }
                break;
            /*** 获取网关能力失败 */
            case GET_GWCAPABILITY:
                // A failed capability request does not block the switch; it continues with the
                // saved password.
                KJLoger.debug("GwSwitchDeal[failed]:errorNo=" + errorNo);
                hideProgressDialog();
                switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                break;
            
            // 绑定关系存在、但网关不在本地等，有些失败不需要处理
            default:
                KJLoger.debug("GwManagerActivity[failed]:RequessType=" + type + " ," + strMsg.toString());
                break;
                
        }
    }
    
    /**
     * Asks for the target's control password. Confirming hashes the text with MD5 and calls
     * switchGw. It then closes through dismiss(false), which skips restoreLoginMode so the switch
     * keeps going. Cancel closes through dismiss(true), which ends the switch.
     */
    private void showCtrlPwdDialog()
    {
        hideProgressDialog();
        CommonDialog dialog = new CommonDialog(context, false, R.layout.dialog_alert_inputgwpwd, true, true)
        {
            
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.inputgwpwd_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.inputgwpwd_btn_cancel);
                /** 网关名称 */
                TextView nameTitle = (TextView)findViewById(R.id.inputgwpwd_tv_gwnametitle);
                nameTitle.setText(context.getString(R.string.gw_name));
                TextView gwName = (TextView)findViewById(R.id.inputgwpwd_tv_gwname);
                gwName.setText(selectGwItem.gwName);
                TextView title = (TextView)findViewById(R.id.inputgwpwd_tv_title);
                title.setText(context.getString(R.string.ctrl_pwd));
                TextView pwdnotes = (TextView)findViewById(R.id.inputgwpwd_tv_ctrlpwdsame);
                // The hint depends on the item's flags. A default-password flag of 1 shows the
                // default reminder, else a sync flag of 1 shows the shared-password hint, and
                // otherwise the hint is hidden.
                if(selectGwItem.gwDefaultPasswd == 1)
                {
                    pwdnotes.setText(context.getString(R.string.msg_default_name_remind));
                }
                else if(selectGwItem.gwPasswdSyncFlag == 1)
                {
                    /*****  表示同步标识位为1/表示已同步網關密碼 ******/
                    pwdnotes.setText(context.getString(R.string.msg_samepwd_asb1));
                }
                else
                {
                    /***** 正常显示 *******/
                    pwdnotes.setVisibility(View.GONE);
                }
                final EditText ctrlPwd = (EditText)findViewById(R.id.inputgwpwd_et_ctrlpwd);
                ctrlPwd.setInputType(129);
                // Limits the control password input to 63 characters.
                ctrlPwd.addTextChangedListener(new MaxLengthWatcher(63, false, true, ctrlPwd));
                
                yesBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (!ctrlPwd.getText().toString().equals("") && ctrlPwd.getText().toString() != null)
                        {
                            // Only the MD5 hash is kept, and switchGw sends it to the password
                            // check.
                            String pwdString = CommonUtils.encryptMD5(ctrlPwd.getText().toString());
                            gwCtrlPwd = pwdString;
                            SHomeHttpCallBack.isAlertPwdDialog = false;
                            switchGw(gwCtrlPwd);
                            dismiss(false);
                        }
                        else
                        {
                            ViewInject.toast(context.getString(R.string.msg_diag_input_ctrl_pw));
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 恢复到先前的登录模式
                        dismiss(true);
                        
                    }
                });
                super.show();
            }
            
            // Any call to the no-argument dismiss, including cancel, first restores the previous
            // gateway and login mode.
            @Override
            public void dismiss()
            {
                restoreLoginMode();
                super.dismiss();
            }
            
            // The false path goes straight to CommonDialog's dismiss, so a switch that is still
            // under way is left alone.
            private void dismiss(boolean isReset)
            {
                if (isReset)
                {
                    dismiss();
                }
                else
                {
                    super.dismiss();
                }
            }
            
        };
        dialog.show();
        
    }
    
    /*** 恢复登录模式 */
    private void restoreLoginMode()
    {
        // Re-enables both password alerts and clears isSwitching at the end, whatever the path.
        SHomeHttpCallBack.isAlertPwdDialog = true;
        SHomeHttpCallBack.isAlertUsrPwdDialog = true;
        // When a wrong password at startup should lead to the gateway manager, all gateway state
        // is dropped rather than restored.
        if (pwdWrongCancelSkipGwMgr)
        {
            WebsocketService.stopService();
            AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
            AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
            KJActivityStack.create().finishActivity(LogoActivity.class);
        }
        else
        { // 切换不成功，仍然保持当前网关信息
            // Otherwise the old gateway is rebuilt from curGateway, with its saved password looked
            // up by SN. The local server IP is reset only when a LAN IP is known.
            AbsSmartHomeHttp.curGwInfo = new GWInfoEntity(
                curGateway.getGwSn(), curGateway.getGwName(), CommonUtils.getGwPwdBySn(curGateway.getGwSn()), curGateway.getGwLanIp(),
                curGateway.getGwVersion());
            LocalModeHttp local = (LocalModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
            if (curGateway.getGwLanIp() != null && !"".equals(curGateway.getGwLanIp()))
            {
                local.setLocalServerIp(curGateway.getGwLanIp());
            }
            
            // The login mode goes back according to curDealMode. LOCAL_REMOTE logs in locally
            // again, REMOTE_LOCAL returns to remote, LOCAL_LOCAL stays local, and REMOTE_REMOTE
            // stays remote. If curDealMode was never set, the login mode is left as it is.
            if (curDealMode == DealModeEnum.LOCAL_REMOTE)
            { // 局域网下切换广域网失败，重新登录局域网
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
                localLoginSetting(curGateway.getGwLanIp());
            }
            else if (curDealMode == DealModeEnum.REMOTE_LOCAL)
            { // 远程切换层局域网失败,恢复原先远程状态，并且不用登录了
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
                local.setLocalServerIp(curGateway.getGwLanIp());
            }
            else if (curDealMode == DealModeEnum.LOCAL_LOCAL)
            { // 局域网切换局域网，恢复原来的状态
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
                local.setLocalServerIp(curGateway.getGwLanIp());
            }
            else if (curDealMode == DealModeEnum.REMOTE_REMOTE)
            {
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
            }
            
            adapter.notifyDataSetChanged();
        }
        // Cleared on every path, so the list accepts taps again.
        isSwitching = false;
    }
    
    /**
     * Asks again for the account password after a remote login failed. Confirming stores its MD5
     * in newPwd and retries the login, and the result comes back as REMOTE_LOGIN. Cancel goes back
     * to the previous gateway.
     */
    private void showUserPwdDialog()
    {
        hideProgressDialog();
        CommonDialog dialog = new CommonDialog(context, false, R.layout.dialog_alert_inputgwpwd, true, true)
        {
            
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.inputgwpwd_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.inputgwpwd_btn_cancel);
                /** 用户账号 */
                TextView nameTitle = (TextView)findViewById(R.id.inputgwpwd_tv_gwnametitle);
                nameTitle.setText(context.getString(R.string.username));
                TextView gwName = (TextView)findViewById(R.id.inputgwpwd_tv_gwname);
                gwName.setText(lastLoginUser.getUserName());
                TextView title = (TextView)findViewById(R.id.inputgwpwd_tv_title);
                title.setText(context.getString(R.string.userpwd));
                final EditText ctrlPwd = (EditText)findViewById(R.id.inputgwpwd_et_ctrlpwd);
                ctrlPwd.setInputType(129);
                // The account password is limited to 16 characters; the control password allows
                // 63.
                ctrlPwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, ctrlPwd));
                yesBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String pwd = "";
                        if (!ctrlPwd.getText().toString().equals("") && ctrlPwd.getText().toString() != null)
                        {
                            pwd = CommonUtils.encryptMD5(ctrlPwd.getText().toString());
                            newPwd = pwd;
                            SHomeHttpCallBack.isAlertUsrPwdDialog = false;
                            // The shared user-password alert stays off during this retry, so this
                            // dialog is the only prompt.
                            us.userLogin(lastLoginUser.getUserName(), newPwd);
                            dismiss(false);
                        }
                        else
                        {
                            ViewInject.toast(context.getString(R.string.msg_pwd_empry));
                        }
                        
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 恢复到先前的登录模式
                        dismiss(true);
                        
                    }
                });
                super.show();
            }
            
            @Override
            public void dismiss()
            {
                restoreLoginMode();
                super.dismiss();
            }
            
            private void dismiss(boolean isReset)
            {
                if (isReset)
                {
                    dismiss();
                }
                else
                {
                    super.dismiss();
                }
            }
            
        };
        dialog.show();
        
    }
    
    /** 先判断是哪种方式切换网关 */
    public void switchGwBefore(boolean islocal)
    {
        // Picks the mode from the current login mode and the target's LAN flag. For mixed cases it
        // flips the login mode at once, so the next requests use the target's channel. For
        // example, logged in locally with a remote target gives LOCAL_REMOTE and switches to
        // remote mode.
        if (LoginModeEnum.CTRL_MODEL_LOCATION == AbsSmartHomeHttp.loginMode)
        { // 局域网模式先判断
            if (!islocal)
            { // 局域网下切到广域网网关
                curDealMode = DealModeEnum.LOCAL_REMOTE;
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
                KJLoger.debug("----DealModeEnum.LOCAL_REMOTE");
            }
            else
            {
                curDealMode = DealModeEnum.LOCAL_LOCAL;
                KJLoger.debug("----DealModeEnum.LOCAL_LOCAL");
            }
        }
        else
        {
            if (islocal)
            { // 切到局域网
                curDealMode = DealModeEnum.REMOTE_LOCAL;
                AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
                KJLoger.debug("----DealModeEnum.REMOTE_LOCAL");
            }
            else
            {
                curDealMode = DealModeEnum.REMOTE_REMOTE;
                KJLoger.debug("----DealModeEnum.REMOTE_REMOTE");
            }
        }
        
        // switchGwByMode starts the login or the password check that fits the mode.
        switchGwByMode();
    }
    
    /**
     * Stores the password and turns off the shared password alert. An empty password opens the
     * input dialog. Otherwise a progress dialog is shown and the password is checked, and the
     * result returns as PWDCHECK in success or failed.
     */
    public void switchGw(String pwd)
    {
        gwCtrlPwd = pwd;
        
        SHomeHttpCallBack.isAlertPwdDialog = false;
        
        // 控制密码为空时引导用户输入
        if (pwd == null || "".equals(pwd))
        {
            // No saved password for this SN, so the user is asked for one.
            KJLoger.debug("@@@@@@@@@pwdFromSer==null");
            showCtrlPwdDialog();
        }
        else
        {
            // 校验输入的控制密码是否正确
            showProgressDialog(context.getString(R.string.msg_check_gwpwd));
            KJLoger.debug("@@@@@@@@@pwdFromSer---gwsn=" + selectGwItem.gwSn);
            // 广域网需等待WebsocketService连接后再校验控制密码
            if (curDealMode == DealModeEnum.LOCAL_REMOTE || curDealMode == DealModeEnum.REMOTE_REMOTE)
            {
                // Remote checks go through SwitchGwRunnable, which waits for the websocket. Local
                // checks are sent at once.
                new Thread(new SwitchGwRunnable(gwCtrlPwd)).start();
            }
            else
            {
                gwService.gwPwdCheck(gwCtrlPwd);
            }
            
        }
        
    }
    
    /**
     * Waits up to about 15 seconds for WebsocketService to connect, then sets the password on
     * curGwInfo and sends the check.
     */
    class SwitchGwRunnable implements Runnable
    {
        String pwd;
        
        public SwitchGwRunnable(String pwd)
        {
            this.pwd = pwd;
        }
        
        @Override
        public void run()
        {
            // 15S以内检测连接状态
            int timeoutNum = 15;
            // Each failed poll sleeps 1 s and counts down from 15. For example, a connection ready
            // after 3 polls sends the check on the 4th pass and the loop ends early.
            while (timeoutNum > 0)
            {
                
                if (WebsocketService.isDestroying || WebsocketService.mConnection == null || !WebsocketService.mConnection.isConnected())
                {
                    try
                    {
                        Thread.sleep(1000);
                        timeoutNum--;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    SHomeHttpCallBack.isAlertPwdDialog = false;
                    AbsSmartHomeHttp.curGwInfo.setPasswd(pwd);
                    gwService.gwPwdCheck(pwd);
                    break;
                }
                
            }
            // After 15 failed polls the toast and dialog hiding are posted to the handler's
            // thread, because this code runs on a background thread.
            if (timeoutNum <= 0)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ViewInject.toast(context.getString(R.string.msg_network_is_not_normal));
                        hideProgressDialog();
                    }
                });
            }
        }
        
    }
    
    private void showSwitchGwAlert()
    {
        hideProgressDialog();
        CommonDialog dialog = new CommonDialog(context, false, R.layout.dialog_alert_noinput, true, false)
        {
            
            @Override
            public void show()
            {
                Button loginBtn = (Button)findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.alert_noinput_btn_cancel);
                TextView mTvContent = (TextView)findViewById(R.id.alert_noinput_tv_content);
                loginBtn.setText(context.getResources().getString(R.string.login_start));
                cancelBtn.setText(context.getResources().getString(R.string.cancel));
                mTvContent.setText(context.getResources().getString(R.string.msg_gateway_login));
                
                loginBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                        dismiss(false);
                        
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismiss(true);
                    }
                });
                super.show();
            }
            
            @Override
            public void dismiss()
            {
                AbsSmartHomeHttp.curGwInfo =
                    new GWInfoEntity(curGateway.getGwSn(), curGateway.getGwName(), CommonUtils.getGwPwdBySn(curGateway
                        .getGwSn()), curGateway.getGwLanIp(), curGateway.getGwVersion());
                isSwitching = false;
                adapter.notifyDataSetChanged();
                SHomeHttpCallBack.isAlertPwdDialog = true;
                super.dismiss();
            }
            
            private void dismiss(boolean isReset)
            {
                if (isReset)
                {
                    dismiss();
                }
                else
                {
                    super.dismiss();
                }
            }
        };
        dialog.show();
        
    }
    
    /**
     * Starts the path that fits curDealMode. LOCAL_REMOTE logs in with the saved credentials and
     * continues in REMOTE_LOGIN. LAN targets run the app-version check and then switchGw.
     * REMOTE_REMOTE depends on the network state.
     */
    public void switchGwByMode()
    {
        if (curDealMode == DealModeEnum.LOCAL_REMOTE)
        {
            String username = lastLoginUser.getUserName();
            String pwd = lastLoginUser.getUserPassword();
            SHomeHttpCallBack.isAlertUsrPwdDialog = false;
            us.userLogin(username, pwd);
        }
        else if (curDealMode == DealModeEnum.LOCAL_LOCAL)
        {
            // 是否需要进行android版本检测
            if (checkSupportAndroidVersion(selectGwItem.gwSn, selectGwItem.gwVersion, selectGwItem.isLocal))
            {
                switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
            }
        }
        else if (curDealMode == DealModeEnum.REMOTE_LOCAL)
        {
            // 是否需要进行android版本检测
            if (checkSupportAndroidVersion(selectGwItem.gwSn, selectGwItem.gwVersion, selectGwItem.isLocal))
            {
                switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
            }
        }
        else if (curDealMode == DealModeEnum.REMOTE_REMOTE)
        {
            // With the app already connected, the remote switch goes straight on. Otherwise it
            // logs in again when the network works, or gives up and restores.
            if (NetWorkStateService.isAppNormal())
            {
                if (checkSupportAndroidVersion(selectGwItem.gwSn, selectGwItem.gwVersion, selectGwItem.isLocal))
                {
                    switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                }
            }
            else
            { // 其他情况，网络正常时重新登录
                if (NetWorkStateService.isNetNormal())
                {
                    String username = lastLoginUser.getUserName();
                    String pwd = lastLoginUser.getUserPassword();
                    SHomeHttpCallBack.isAlertUsrPwdDialog = false;
                    us.userLogin(username, pwd);
                }
                else
                {
                    hideProgressDialog();
                    ViewInject.toast(context.getString(R.string.msg_switchgw_error_network_abnormal));
                    restoreLoginMode();
                }
            }
        }
    }
    
    /**
     * 功能描述：[网关版本或配置检测不通过时 弹出提示对话框]
     * 
     */
    private void showCheckVersionErrorDialog(final boolean isLocal, final String ip, final String content)
    {
        // Reports a failed type, version or config check. LAN gateways get yes and cancel, and yes
        // opens the gateway's IP in a browser. Remote gateways only get yes. Both buttons close
        // through dismiss(true), so the switch always ends with restoreLoginMode.
        hideProgressDialog();
        CommonDialog dialog = new CommonDialog(context, false, R.layout.dialog_alert_noinput, true, false)
        {
            
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.alert_noinput_btn_cancel);
                TextView textView = (TextView)findViewById(R.id.alert_noinput_tv_content);
                // The remote form hides cancel and leaves yes with its layout text.
                if (isLocal)
                {
                    yesBtn.setText(context.getResources().getString(R.string.yes));
                    cancelBtn.setText(context.getResources().getString(R.string.cancel));
                }
                else
                {
                    cancelBtn.setVisibility(View.GONE);
                }
                textView.setText(content);
                yesBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The URL is plain http built from the gateway IP. If no app can open it,
                        // the user sees a toast.
                        if (isLocal)
                        {
                            try
                            {
                                // 通过浏览器方式跳转到网关页面 方便操作网关
                                String url = "http://" + ip;
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                ViewInject.toast("打开浏览起失败，请检查浏览器配置");
                                e.printStackTrace();
                            }
                        }
                        dismiss(true);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 网关密码校验错误 取消本次操作跳转到网关管理页面
                        if (pwdWrongCancelSkipGwMgr)
                        {
                            WebsocketService.stopService();
                            AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
                            AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                            Intent intent = new Intent();
                            intent.putExtra("hasBack", false);
                            intent.setClass(context, GwManagerActivity.class);
                            context.startActivity(intent);
                            KJActivityStack.create().finishActivity(LogoActivity.class);
                        }
                        dismiss(true);
                    }
                });
                super.show();
            }
            
            @Override
            public void dismiss()
            {
                restoreLoginMode();
                super.dismiss();
            }
            
            private void dismiss(boolean isReset)
            {
                if (isReset)
                {
                    dismiss();
                }
                else
                {
                    super.dismiss();
                }
            }
        };
        
        dialog.show();
    }
    
    /**
     * 
     * 功能描述：[APP版本不被网关支持时 弹出升级提示对话框]
     * 
     */
    private void showAppUpdateDialog(final String content)
    {
        // Shown when the app is older than the gateway's required Android app version. Yes opens
        // the about page and ends the switch.
        hideProgressDialog();
        CommonDialog dialog = new CommonDialog(context, false, R.layout.dialog_alert_noinput, true, false)
        {
            
            @Override
            public void show()
            {
                Button yesBtn = (Button)findViewById(R.id.alert_noinput_btn_yes);
                Button cancelBtn = (Button)findViewById(R.id.alert_noinput_btn_cancel);
                TextView textView = (TextView)findViewById(R.id.alert_noinput_tv_content);
                yesBtn.setText(context.getResources().getString(R.string.yes));
                cancelBtn.setText(context.getResources().getString(R.string.cancel));
                textView.setText(content);
                
                yesBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 跳转到版本更新页面
                        Intent intent = new Intent(context, AboutAppActivity.class);
                        context.startActivity(intent);
                        // When the startup password flag is set, the logo page is also finished.
                        if (pwdWrongCancelSkipGwMgr)
                        {
                            KJActivityStack.create().finishActivity(LogoActivity.class);
                        }
                        dismiss(true);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel carries on with the switch despite the version warning, and
                        // closes with dismiss(false) so the switch state stays.
                        switchGw(CommonUtils.getGwPwdBySn(selectGwItem.gwSn));
                        dismiss(false);
                    }
                });
                super.show();
            }
            
            @Override
            public void dismiss()
            {
                restoreLoginMode();
                super.dismiss();
            }
            
            private void dismiss(boolean isReset)
            {
                if (isReset)
                {
                    dismiss();
                }
                else
                {
                    super.dismiss();
                }
            }
        };
        
        dialog.show();
    }
    
    /**
     * Caches a row's views for reuse by getView.
     */
    private class ViewHolder
    {
        ImageView imageView;
        ImageView update;
        TextView textView;
        TextView curGwInfo;
    }
    
    /**
     * Clearing isSearching ends the ticker loop after its current sleep. The LAN scan client is
     * destroyed if it exists.
     */
    public void stopSearch()
    {
        isSearching = false;
        if (((GatewayServiceImpl)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE)).kjhttp != null)
        {
            ((GatewayServiceImpl)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE)).kjhttp.destroy();
            ((GatewayServiceImpl)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE)).kjhttp = null;
        }
    }
    
    /**
     * One progress dialog is reused for the whole switch. showProgressDialog hides it first, so
     * showing it again only changes the message.
     */
    private CustomProgressDialog dialog;
    
    protected void showProgressDialog(String content)
    {
        hideProgressDialog();
        if (dialog == null)
        {
            dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog)
            {
                @Override
                public void onBackPressed()
                {
                    // Back only works once CLOSE_TIME has passed since showTime. It then goes back
                    // to the previous gateway before closing, so an early press cannot break a
                    // switch that is under way.
                    if (showTime != 0 && System.currentTimeMillis() - showTime > CLOSE_TIME)
                    {
                        restoreLoginMode();
                        dismiss();
                    }
                }
            };
            
        }
        dialog.setCancelable(false);
        dialog.setMessage(content);
        // Errors while showing, such as a context whose window is gone, are only logged.
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            KJLoger.debug("showdialog exception:", e);
        }
        
    }
    
    protected void hideProgressDialog()
    {
        // Only a dialog that is showing is dismissed; errors are logged.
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
    
    /** 接收局域网网关广播的线程 */
    public class BroadcastThread extends Thread
    {
        /**
         * Receive loop for broadcast replies. Each packet is parsed by CommonUtils.getGateWay.
         * Non-MC1A0 gateways with an SN go into MemoryDataManager's map, where the ticker's
         * updateSearchedGwList picks them up.
         */
        private DatagramSocket ds = null;
        private boolean running = false;
        
        public BroadcastThread(DatagramSocket dSoc)
        {
            ds = dSoc;
        }
        
        @Override
        public void run()
        {
            // One 1024-byte buffer serves every packet, so only the first dp.getLength bytes are
            // read each time.
            byte[] buf = new byte[1024];
            while (running)
            {
                try
                {
                    DatagramPacket dp = new DatagramPacket(buf, 1024);
                    if (ds != null && !ds.isClosed())
                    {
                        ds.receive(dp);
                        KJLoger.debug("get broad: " + new String(buf, 0, dp.getLength()));
                        Gateway gw = CommonUtils.getGateWay(new String(buf, 0, dp.getLength()));
                        if (gw != null && gw.getGwSn() != null && CommonUtils.getGwType(gw.getGwVersion(), gw.getGwSn()) != MagicDeviceEnum.MAGIC_MC1A0)
                        {
                            GWInfoEntity gwEntity = new GWInfoEntity();
                            gwEntity.setGateWaySn(gw.getGwSn());
                            gwEntity.setGateWayName(gw.getGwName());
                            gwEntity.setIpAddress(gw.getGwLanIp());
                            gwEntity.setGateWayVer(gw.getGwVersion());
                            gwEntity.setGwPasswdSyncFlag(gw.getGwPasswdSyncFlag());
                            gwEntity.setGwDefaultPasswd(gw.getGwDefaultPasswd());
                            MemoryDataManager.addGwToMap(gwEntity);
                        }
                        
                    }
                    else
                    {
                        Thread.sleep(100);
                    }
                }
                catch (Exception e)
                {
                    // A 5 s receive timeout or another error on an open socket keeps the loop
                    // going. A null or closed socket ends the thread.
                    if (ds == null)
                    {
                        KJLoger.debug("socket is null");
                    }
                    else if (ds.isClosed())
                    {
                        KJLoger.debug("socket is close");
                    }
                    else
                    {
                        continue;
                    }
                    break;
                }
            }
            
        }
        
        public boolean isRunning()
        {
            return running;
        }
        
        /**
         * Clearing running and closing the socket together end the thread. Closing makes the
         * blocked receive throw, and the catch then breaks because the socket is closed. The
         * socket is the shared static one, so the next search builds a new socket.
         */
        public void stopThread()
        {
            running = false;
            try
            {
                if (ds != null) ds.close();
            }
            catch (Exception e)
            {
                KJLoger.debug("close the socket error");
                e.printStackTrace();
                
            }
        }
        
        /**
         * running must be true before start, or run would see false and return at once.
         */
        public void startThread()
        {
            running = true;
            super.start();
        }
        
    }
    
    /**
     * 判断是否需要获取网关信息
     */
    public static boolean isNeedGetGwData()
    {
        // Returns true when both lists are empty, or when a current SN is set but the online list
        // has no entry with that SN. For example, a current gateway found only in the offline list
        // gives true.
        if(offLineGwList.size() + onLineGwList.size() == 0 || (AbsSmartHomeHttp.curGwInfo != null && AbsSmartHomeHttp.curGwInfo.getGateWaySn() != null && !"".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn()) && !onLineGwList.contains(new GwItem(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))))
        {
            return true;
        }
        else
            return false;
    }
    
}
