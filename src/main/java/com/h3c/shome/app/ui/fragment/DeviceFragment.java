/*
 * Shows the current gateway list and the device list inside one pull-to-refresh scroll view, and
 * for the MAGIC_MC1A0 gateway type adds a popup menu that opens the add or delete device screens.
 * onCreateView builds the views, hands the gateway list to a GwSwitchDeal and fills the device
 * list from the DeviceService cache through showList. A pull-down fires new requests and starts a
 * GetDevsData thread, which waits for them and then posts message 0 to mHandler. The handler calls
 * refresh, which redraws both lists. Results reported through success and failed go to
 * GwSwitchDeal for most request types and usually post the same message. getDevsTime,
 * getDevsSuccess and gwSwitchDeal.isSearching are the state that the callbacks share with the
 * waiting thread.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.pullrefresh.ListViewInScrollView;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshBase;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshScrollView;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;
import com.h3c.shome.app.ui.devmgr.DeviceAddActivity;
import com.h3c.shome.app.ui.devmgr.DeviceDeleteActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 功能 1、添加设备 2、删除设备 3、显示网关列表与设备列表
 *
 * */
public class DeviceFragment extends Fragment implements IAsyncOptResult
{

    /**
     * Its refreshable view is the ScrollView holding both lists; GetDevsData ends its refreshing
     * state when the wait is over.
     */
    private PullToRefreshScrollView mPtrflvContent;
    /**
     * Built in code as a ListViewInScrollView and placed below the gateway list; it is fed by
     * adapterList.
     */
    private ListView                mLvDeviceList;
    /**
     * Gateway list, built in code and handed to GwSwitchDeal, which drives its contents.
     */
    private ListView                mLvGwListView;

    /**
     * Unsorted cache snapshot replaced on each showList; the delete menu filters this collection,
     * so it reflects the last refresh.
     */
    private Collection<Device>      deviceSet   = new HashSet<Device>();

    private AdapterDeviceListView   adapterList;
    /**
     * Obtained once when the fragment is constructed and used for every cache read and device
     * request here.
     */
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);

    // 定义一个弹出窗口
    private PopupWindow devicePopWindow;
    /**
     * Recreated, together with devicePopWindow, every time iniPopuWindow runs.
     */
    private ListView    rightPopupList;
    private List<Map<String, Object>> list        = null;
    private SimpleAdapter             popupAdapter = null;
    /* 列表行数 */
    private int                       NUM_OF_VISIBLE_LIST_ROWS = 3;
    /**
     * Only the initial list handed to the adapter; showList later passes a fresh list through
     * setDeviceList.
     */
    private List<DeviceTemp> deviceList;
    private ScrollView mScrollView;
    /**
     * Start time of the last pull-down; GetDevsData measures its 2 second minimum and 5 second
     * limit from it.
     */
    private long         getDevsTime;
    /**
     * Cleared when a pull-down starts and set again by success; while false, GetDevsData keeps
     * waiting for up to 5 seconds.
     */
    private boolean      getDevsSuccess  = true;

    /**
     * Device count from the last showList, added to both gateway list sizes for the count label.
     */
    private int deviceSize = 0;
    private TextView mTvNum;// 设备个数
    private RelativeLayout checkNumMsg;// 设备个数布局
    private LinearLayout   networkMsg;// 无网络标识

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment; message 0 means refresh.
     */
    public Handler       mHandler = new MyHandler(this);

    /**
     * Null until onCreateView, which is why the lifecycle callbacks and getGwData check it first.
     */
    private GwSwitchDeal gwSwitchDeal;

    /**
     * Set by the host before onCreateView; at zero it takes nothing off the scroll view height.
     */
    private int statusBarHeight;
    /**
     * Like statusBarHeight, subtracted from the screen height when the scroll view is sized.
     */
    private int bottomHeight;

    /**
     * Holds the fragment weakly, so a queued message does not keep it alive.
     */
    private static class MyHandler extends Handler
    {
        WeakReference<DeviceFragment> fragmentRef;

        public MyHandler(DeviceFragment fragment)
        {
            // Once the fragment has been collected, get() returns null; the resulting
            // NullPointerException is caught in handleMessage and printed.
            fragmentRef = new WeakReference<DeviceFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            int cmd = msg.what;
            switch (cmd)
            {
                // Only what 0 does anything; it is posted by success, failed and GetDevsData.
                case 0:
                    try
                    {
                        fragmentRef.get().refresh();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.v("DeviceFragment", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
    	Log.v("DeviceFragment", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        
        /** 标题栏 **/
    	final RelativeLayout mRlTopbar = (RelativeLayout) view.findViewById(R.id.devicefragment_tb_topbar);
		mRlTopbar.setBackground(getResources().getDrawable(R.drawable.draw_main_top_blue));
		final TextView mTvTitle =(TextView) mRlTopbar.findViewById(R.id.topbar_tv_title);

		networkMsg = (LinearLayout) view.findViewById(R.id.devicefragment_ll_net_abnormal_note);
		checkNumMsg = (RelativeLayout) view.findViewById(R.id.devicefragment_rl_check_num);
		mTvNum = (TextView) view.findViewById(R.id.chenk_num);
		mTvNum.setTextColor(getResources().getColor(R.color.check_color));
		
		mTvTitle.setText(getResources().getString(R.string.business_menu_devicepage));
		mTvTitle.setTextColor(getResources().getColor(R.color.white));
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimensionPixelSize(R.dimen.length_23)));
		
		RelativeLayout mRlRight = (RelativeLayout) mRlTopbar .findViewById(R.id.topbar_rl_right);
		final ImageView mIvRight =(ImageView) mRlTopbar.findViewById(R.id.topbar_iv_right);
		// 如果是磁石
		if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0){
			// The gateway type comes from the current gateway's version and serial number; only
			// MAGIC_MC1A0 gets the menu icon and click listener.
			mIvRight.setVisibility(View.VISIBLE);
			mIvRight.setImageResource(R.drawable.manage_more);
			// Each tap rebuilds the popup and its list through iniPopuWindow before deciding
			// whether to dismiss or show it below the tapped view.
			mRlRight.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//初始化弹出视图
					iniPopuWindow();
					if(devicePopWindow.isShowing()){
						devicePopWindow.dismiss();
					}else{
						//显示为向下展现的风格
						devicePopWindow.showAsDropDown(v);
					}
				}
			});
		}else{
			//不是磁石则隐藏右侧按钮
			mIvRight.setVisibility(View.GONE);
		}
		// UNSPECIFIED specs let the top bar report its natural height before layout, which the
		// scroll view height below needs.
		int wid = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		mRlTopbar.measure(wid, height);
        
      //内容区域
        mPtrflvContent = (PullToRefreshScrollView) view.findViewById(R.id.devicelist_ptrlv_content);
        
        // 内容
        mLvGwListView = new ListViewInScrollView(getActivity());
        mLvDeviceList = new ListViewInScrollView(getActivity());
        
        // Only pull-down refresh is enabled; pull-up and scroll loading stay off, so
        // onPullUpToRefresh is left empty.
        mPtrflvContent.setPullLoadEnabled(false);
        mPtrflvContent.setScrollLoadEnabled(false);
        mPtrflvContent.setPullRefreshEnabled(true);
        mPtrflvContent.setHeaderDescId(R.string.pull_to_refresh_header_hint_loading1);
        
        mScrollView = mPtrflvContent.getRefreshableView();
        ViewGroup.LayoutParams ll = mScrollView.getLayoutParams();
        ll.width = AppContext.screenWidth;
        // Height left after the status bar, bottom bar, top bar and a length_12 gap; for example
        // 1920 - 60 - 150 - 144 - 36 gives 1530 pixels.
        ll.height = AppContext.screenHeight - statusBarHeight- bottomHeight -mRlTopbar.getMeasuredHeight()
                - (int) getActivity().getResources().getDimension(R.dimen.length_12);
        mScrollView.setLayoutParams(ll);

        // A ScrollView accepts one direct child, so both lists are stacked in this vertical
        // LinearLayout.
        LinearLayout mLinearLayout = new LinearLayout(getActivity());
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mLvGwListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin on the device list separates it from the gateway list above.
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.length_10);

        mLvDeviceList.setLayoutParams(layoutParams);
        mLvDeviceList.setDivider(getResources().getDrawable(R.color.setting_divider_color));
        mLvDeviceList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.length_1));

        mLinearLayout.addView(mLvGwListView);
        mLinearLayout.addView(mLvDeviceList);

        mScrollView.addView(mLinearLayout);
        mScrollView.smoothScrollTo(0, 0);

        mPtrflvContent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Clears the switching and searching flags so this pull starts from a fresh
                // gateway state.
                gwSwitchDeal.isSwitching = false;
                gwSwitchDeal.isSearching = false;
                
                // Only the MAGIC_MC1A0 gateway type also requests a new device list from the
                // service.
                if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0){
                    dservice.getDevices();
                }
                
                // The time and the success flag are reset before the thread starts, so its first
                // check already sees this pull's values.
                getDevsTime = System.currentTimeMillis();
                getDevsSuccess = false;
                gwSwitchDeal.getResumeData();
                new GetDevsData().start();
                
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                
            }

            @Override
            public void onPullDownResetHeader(PullToRefreshBase<ScrollView> refreshView)
            {
                // When the header resets, any gateway search still running is stopped.
                KJLoger.debug("-------resetheader");
                if (gwSwitchDeal != null)
                {
                    gwSwitchDeal.stopSearch();
                }
            }
        });

        // The extra LinearLayout and TextView are created here and never attached to this
        // fragment's layout.
        gwSwitchDeal = new GwSwitchDeal(mLvGwListView, new LinearLayout(
                getActivity()), new TextView(getActivity()), getActivity());
        gwSwitchDeal.init();

        // init runs after every view above exists, because showList writes to the count, network
        // and adapter views; getGwData then may start a pull refresh.
        init();
        getGwData();
        return view;
    }

    private void init()
    {

        // 获取设备列表数据
        deviceList = new ArrayList<DeviceTemp>();

        // 初始化ListView的设备列表数据
        adapterList = new AdapterDeviceListView(getActivity(), deviceList, true);
        // Filling the list before setAdapter means the first layout already shows cached devices.
        showList();
        mLvDeviceList.setAdapter(adapterList);

    }

    /**
     * 初始化弹出窗口提示视图
     */
    private void iniPopuWindow()
    {
        // Builds a new window, list and adapter on every call, dropping the previous ones.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.item_more_right, null);
        rightPopupList = (ListView) layout.findViewById(R.id.more_popup_rightlist);

        devicePopWindow = new PopupWindow(layout);
        // A focusable popup takes key and touch input while it is shown.
        devicePopWindow.setFocusable(true);

        // 得到数据
        getPopupData();
        // The keys "itemicon" and "itemname" from getPopupData map to the icon and name views of
        // each row.
        popupAdapter = new SimpleAdapter(getActivity(), list,
                R.layout.item_popupwin_more, new String[] { "itemicon", "itemname" },
                new int[] { R.id.more_iv_icon, R.id.more_tv_name });
        rightPopupList.setAdapter(popupAdapter);

        rightPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions follow the insertion order in getPopupData: 0 is add, 1 is delete.
                switch (position)
                {
                    case 0:
                        devicePopWindow.dismiss();

                        Intent intent = new Intent(getActivity().getApplicationContext(),
                                DeviceAddActivity.class);
                        startActivity(intent);

                        break;
                    case 1:
                        devicePopWindow.dismiss();

                        // Only devices whose workStatusTemp is 0 are offered for deletion; if none
                        // qualify, a toast appears and no screen opens.
                        List<DeviceTemp> list = new ArrayList<DeviceTemp>();
                        for (DeviceTemp dev : DeviceUtils.genAppDeviceList(deviceSet, 0))
                        {
                            if (dev.workStatusTemp == 0)
                            {
                                list.add(dev);
                            }
                        }
                        if (list == null || list.size() == 0)
                        {
                            ViewInject.toast(getString(R.string.msg_no_device_delete));
                            return;
                        }
                        Intent delIntent = new Intent(getActivity()
                                .getApplicationContext(), DeviceDeleteActivity.class);

                        // The filtered list goes to DeviceDeleteActivity as a Serializable extra
                        // under the key "deviceList".
                        delIntent.putExtra("deviceList", (Serializable) list);

                        startActivity(delIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        // A spec of 0 is UNSPECIFIED with size 0, so the list reports its natural size; for
        // example a measured height of 60 gives a window height of (60 + 20) * 3 = 240.
        rightPopupList.measure(0,0);
        devicePopWindow.setWidth(rightPopupList.getMeasuredWidth());
        devicePopWindow.setHeight((rightPopupList.getMeasuredHeight()+20) * NUM_OF_VISIBLE_LIST_ROWS);

        // PopupWindow needs a background drawable before outside touches can dismiss it.
        devicePopWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击空白处PopupWindow消失
        devicePopWindow.setOutsideTouchable(true);
    }

    /**
     * 获取PopupWindow需要的数据
     */
    private void getPopupData()
    {
        //定义list内容
        list = new ArrayList<Map<String, Object>>();

        Map<String, Object> addmap = new HashMap<String, Object>();
        addmap.put("itemicon", R.drawable.topright_add);
        addmap.put("itemname", getString(R.string.add));
        list.add(addmap);

        Map<String, Object> deletemap = new HashMap<String, Object>();
        deletemap.put("itemicon", R.drawable.delete_white);
        deletemap.put("itemname", getString(R.string.delete));
        list.add(deletemap);

    }

    /**
     * Reads the cache twice: the unsorted collection into deviceSet for the delete menu, and the
     * sorted list for display and the count.
     */
    private void showList()
    {
        deviceSet.clear();		        
        deviceSet = dservice.getDevicesFromCache();
        List<Device> devices = new ArrayList<Device>();
        devices = dservice.getSortDeviceFromCache();
        deviceSize = DeviceUtils.genAppDeviceList(devices, 0).size();
        KJLoger.debug("--------------offsize=" + GwSwitchDeal.offLineGwList.size() + "--on="
                + GwSwitchDeal.onLineGwList.size());
        // When the app's network state is abnormal, the count row is hidden and the no-network
        // note is shown instead.
        if (NetWorkStateService.isAppNormal())
        {
            checkNumMsg.setVisibility(View.VISIBLE);
            networkMsg.setVisibility(View.GONE);
            // The count is devices plus online and offline gateways, followed by ")"; for example
            // 5 + 1 + 2 appends "8)" to the device_num string.
            mTvNum.setText(new StringBuilder(getString(R.string.device_num)).append(deviceSize+GwSwitchDeal.onLineGwList.size() + GwSwitchDeal.offLineGwList.size()).append(")").toString());
        }
        else
        {
            checkNumMsg.setVisibility(View.GONE);
            networkMsg.setVisibility(View.VISIBLE);
        }

        // genAppDeviceList is called again with the same arguments to get the list the adapter
        // shows.
        adapterList.setDeviceList(DeviceUtils.genAppDeviceList(devices, 0));

    }

    @Override
    public void onAttach(Activity activity)
    {
        Log.v("DeviceFragment", "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.v("DeviceFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        Log.v("DeviceFragment", "onDestroy");
        // Gateway searching is stopped in onPause, onStop and onDestroy, so none keeps running
        // once the fragment leaves the screen.
        if (gwSwitchDeal != null)
        {
            gwSwitchDeal.stopSearch();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        Log.v("DeviceFragment", "onDetach");
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        Log.v("DeviceFragment", "onPause");
        if (gwSwitchDeal != null)
        {
            gwSwitchDeal.stopSearch();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        Log.v("DeviceFragment", "onResume");
        // Each return to the screen redraws both lists from the cache.
        refresh();
        super.onResume();
    }

    /**
     * Either asks for fresh gateway data by starting a pull-down refresh on the container, or just
     * moves the current gateway to the top of the list.
     */
    public void getGwData()
    {
        // Before onCreateView has run, these fields are null and the call does nothing.
        if (gwSwitchDeal == null || mPtrflvContent == null)
        {
            return;
        }
        if (GwSwitchDeal.isNeedGetGwData())
        {
            gwSwitchDeal.adapter.notifyDataSetChanged();
            gwSwitchDeal.updateTvNote();
            mPtrflvContent.doPullRefreshing(true, 200);
        }
        else
        {
            gwSwitchDeal.putCurGwToFirst();
        }
    }

    @Override
    public void onStart()
    {
        Log.v("DeviceFragment", "onStart");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.v("DeviceFragment", "onStop");
        if (gwSwitchDeal != null)
        {
            gwSwitchDeal.stopSearch();
        }
        super.onStop();
    }

    public void refresh()
    {
        // Messages can arrive after the fragment is detached; isAdded guards the view and resource
        // access in showList.
        if (isAdded())
        {
            showList();
            adapterList.notifyDataSetChanged();
            if (gwSwitchDeal != null)
            {
                // Reloads the route version entity from the cache before the gateway adapter
                // redraws.
                gwSwitchDeal.gwVerEntity = dservice.getRouteFromCache(DeviceTypeEnum.ROUTE_VERSION);
                gwSwitchDeal.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        Log.v("DeviceFragment", "onContextItemSelected");
        return super.onContextItemSelected(item);
    }

    @Override
    public void success(BusinessRequestType type, Object o)
    {
        // Rate results are ignored entirely, so they neither mark success nor trigger a redraw.
        if (type == BusinessRequestType.GET_RATE_BY_TYPE)
        {
            return;
        }
        
        // Any other success ends the 5 second wait for success in GetDevsData.
        getDevsSuccess = true;
        // Command results are handled here only; every other type is also passed to GwSwitchDeal.
        if (type != BusinessRequestType.DEVICE_SEND_CMD)
        {
            gwSwitchDeal.success(type, o);
        }
        // Gateway default config results go to GwSwitchDeal but trigger no redraw.
        if (type != BusinessRequestType.GET_GWDEF_CFG)
        {
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg)
    {
        if (type == BusinessRequestType.GET_RATE_BY_TYPE)
        {
            return;
        }

        if (type != BusinessRequestType.DEVICE_SEND_CMD)
        {
            gwSwitchDeal.failed(type, errorNo, strMsg);
        }
        if (type != BusinessRequestType.GET_GWDEF_CFG)
        {
            // The error number is mapped to a RetCodeEnum; only DEVICE_SEND_CMD shows a toast. A
            // timeout or connect failure returns early and skips the redraw.
            RetCodeEnum ret = CommonUtils.switchInteger(errorNo);
            KJLoger.debug("DeviceFragment[failed]:RequessType " + type +" ," + strMsg);
            switch (type)
            {
                case DEVICE_SEND_CMD:
                {
                    if (ret == RetCodeEnum.RET_TIME_OUT || ret == RetCodeEnum.RET_CONNECT_FAILED)
                    {
                        ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_not_connected));
                        return;
                    }
                    else if (ret == RetCodeEnum.RET_CTRLPASSWORD_ERR)
                    {
                        ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_ctrlpwd_err));
                        
                    }
                    else if (ret == RetCodeEnum.RET_DEVICE_NOTFOUND || ret ==RetCodeEnum.RET_DEVICE_OFFLINE)//设备已经被移除相当于离线
                    {
                        ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_device_off));
                    }
                    else
                    {
                        ViewInject.toast(AppContext.applicationContext.getResources().getString(R.string.msg_send_command_failed));
                    }
                    ;
                }
                    break;
            }
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Waits at least 2 seconds, up to 5 seconds while no success has arrived, and for as long as
     * the gateway search runs; for example, a success at 1 second ends the wait near 2 seconds.
     */
    private class GetDevsData extends Thread
    {
        @Override
        public void run()
        {
            while (System.currentTimeMillis() - getDevsTime < 2000
                    || (!getDevsSuccess && (System.currentTimeMillis() - getDevsTime) <= 5000)
                    || gwSwitchDeal.isSearching)
            {
                try
                {
                    // Checks every 500 ms; an interrupt is swallowed and the loop just checks
                    // again.
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                }
            }
            // Posts the redraw to mHandler rather than calling refresh from this background
            // thread.
            if (mHandler != null)
            {
                mHandler.sendEmptyMessage(0);
            }
            // Called after the wait ends, so the refresh indicator stays up for at least 2
            // seconds.
            mPtrflvContent.onPullDownRefreshComplete();
        }
    }
    
    /**
     * Must be called before onCreateView, because the scroll view height is computed only there.
     */
    public void setBottomHeight(int bottomHeight)
    {
        this.bottomHeight = bottomHeight;
    }

    /**
     * Like setBottomHeight, it only affects a view created after this call.
     */
    public void setStatusBarHeight(int statusBarHeight)
    {
        this.statusBarHeight = statusBarHeight;
    }
}
