/*
 * Runs the three-page main screen: a ViewPager fed by a fixed fragment list (page 0 a HomeFragment
 * or ManagerFragment depending on gateway type, page 1 DeviceFragment, page 2 SettingFragment)
 * kept in step with a bottom RadioGroup in both directions. onCreate first rejects a stale
 * process, then builds the pages, sizes the bottom icons, registers network and screen-off
 * receivers, starts the gateway-binding and foreground threads and requests app and gateway
 * version data; onDestroy undoes the receivers and threads. Business results, device-change
 * callbacks and refresh requests are forwarded to the fragment on the current page, and version
 * results also set the red-dot settings icon. Other code reaches the screen through the static
 * loginException, which posts a code to InternalHandler.
 */
package com.h3c.shome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.business.user.impl.UseDevEnum;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.colorblock.ColorBlockLinearLayout;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.NewVersionEntity;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.monitor.IDeviceChangeListener;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.thread.AppForegroundThread;
import com.h3c.shome.app.data.websocket.BindGwThread;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.ScreenService;
import com.h3c.shome.app.ui.fragment.DeviceFragment;
import com.h3c.shome.app.ui.fragment.HomeFragment;
import com.h3c.shome.app.ui.fragment.ManagerFragment;
import com.h3c.shome.app.ui.fragment.SettingFragment;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.IGwSwitchDeal;
import com.h3c.shome.app.ui.setting.GesturePwdActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.I_KJActivity;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 应用的主界面
 */
public class MainActivity extends FragmentActivity implements I_KJActivity, IAsyncOptResult, IDeviceChangeListener, IGwSwitchDeal
{
	/**
	 * 用于标识登陆状态
	 */
	public static boolean isLogin = false;
	// 上一次按返回键的时间戳
	private long exitTime;

	/**
	 * Holds a clone of the first route-version device from a GETROUTE_BY_TYPE reply; success reads
	 * its version status to decide whether the gateway has an update.
	 */
	private Device<RouteVersionEntity> gwVerEntity;

	/**
	 * Assigned an InternalHandler late in onCreate and nulled in onDestroy; loginException checks
	 * it for null, so codes posted before creation finishes or after destruction are dropped.
	 */
	public Handler handler;
	// fragment的定义
	private Fragment homeFragment;
	private Fragment deviceFragment;
	private Fragment settingFragment;
	private Fragment managerFragment;
	/**
	 * The object shown as page 0: the same instance as homeFragment when isSmartDevice is true,
	 * otherwise managerFragment. Every cast of firstFragment in this class relies on that pairing.
	 */
	private Fragment firstFragment;
	// 底部导航栏的定义
	private RadioGroup mRgBottombar;
	private RadioButton mRbtnHome;
	private RadioButton mRbtnDevice;
	private RadioButton mRbtnSetting;
	// 标识是否由底部按钮切换页面（滑动时为false）
	private boolean isRidioBtnClick = true;
	// viewpager及其适配器定义
	private ViewPager pager = null;
	/**
	 * Index order is the page order: 0 firstFragment, 1 deviceFragment, 2 settingFragment. Every
	 * getCurrentItem() comparison in this class assumes it.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PagerAdapter adapter = null;
	// 用于广播监听网络变化
	private IntentFilter netChangeFilter;
	private NetWorkStateService netWorkStateService;
	// 屏幕锁屏状态接收器
	private ScreenService scService;
	private long preTime = 0;
	// 是否已经登陆标识
	private boolean userLogin = false;
	// 记录登录用户名
	private String loginUserName = "";
	/**
	 * Defaults to true; isSmartDevice() sets it false only for B1 or O2 gateways, so any type
	 * other than those three keeps the default and gets HomeFragment.
	 */
	private boolean isSmartDevice = true;
	// 绑定网关线程
	private BindGwThread bindGwTh = new BindGwThread();
	/**
	 * Services used for the app-version and gateway-version requests.
	 */
	UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
	DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A nonzero stored pid that differs from this process id was written by an earlier
		// process; the screen then starts the "Logo" action in a new task and finishes before any
		// layout, receiver or thread is set up.
		SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("appPid", 0);
		// 进程判别，当同一用户再次打开已杀死的运行的程序时，不允许启动，跳转到Logo界面先杀掉
		if ((pref.getLong("appPid", 0) != 0) && (pref.getLong("appPid", 0) != android.os.Process.myPid()))
		{
			// An Activity must call super.onCreate even when it finishes at once, or the framework
			// raises an error.
			super.onCreate(savedInstanceState);
			Intent intent = new Intent("Logo");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		// 清理之前的历史房间布局数据
		ColorBlockLinearLayout.colorBlockMap.clear();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.aty_newmain);

		pager = (ViewPager) findViewById(R.id.pager);

		// Static flag raised here and cleared in onDestroy.
		MainActivity.isLogin = true;

		// Must run before initFragment, which reads the isSmartDevice field to choose page 0; the
		// return value is not needed.
		isSmartDevice();
		
		// 对底部进行对其
		RelativeLayout mRlBottombar = (RelativeLayout) findViewById(R.id.main_rl_bottombar);
		mRgBottombar = (RadioGroup) findViewById(R.id.main_rg_bottombar);
		mRbtnHome = (RadioButton) findViewById(R.id.main_rbtn_homepage);
		mRbtnDevice = (RadioButton) findViewById(R.id.main_rbtn_devicepage);
		mRbtnSetting = (RadioButton) findViewById(R.id.main_rbtn_settingpage);
		
		// Measuring with UNSPECIFIED specs of size 0 makes the bar report its natural height
		// before layout has run; that height and the status-bar height plus 10 are then passed to
		// every page.
		int wid = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mRlBottombar.measure(wid, height);
		int bottomHeight = mRlBottombar.getMeasuredHeight();
		int statusBarHeight = CommonUtils.getStatusBarHeight() + 10;
		
		// 初始化fragment
		initFragment();
		// 初始化pager及监听
		initPager();

		// The cast must match the class initFragment put in firstFragment for the same
		// isSmartDevice value.
		if (isSmartDevice)
		{
			((HomeFragment)firstFragment).setBottomHeight(bottomHeight);
			((HomeFragment)firstFragment).setStatusBarHeight(statusBarHeight);
		}
		else
		{
			((ManagerFragment)firstFragment).setBottomHeight(bottomHeight);
			((ManagerFragment)firstFragment).setStatusBarHeight(statusBarHeight);
		}

		((DeviceFragment)deviceFragment).setBottomHeight(bottomHeight);
		((DeviceFragment)deviceFragment).setStatusBarHeight(statusBarHeight);
		
		((SettingFragment)settingFragment).setBottomHeight(bottomHeight);
		((SettingFragment)settingFragment).setStatusBarHeight(statusBarHeight);
		
		// Shrinks the top icons of the home and device buttons; the settings button is sized
		// separately below because its drawable changes with login and update state.
		changeRbtnDrawable(mRbtnHome);
		changeRbtnDrawable(mRbtnDevice);
		
		// 记录用户名
		loginUserName = ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getAuthentication().split(":")[0];
		// The user name is the text before the first ':' of the remote authentication string, e.g.
		// "abc:def" gives "abc"; a string with no ':' is taken whole, and an empty one gives "",
		// which counts as not logged in.
		String pwdResult = "";
		// 根据是否已经登录调整底部设置样式
		if (loginUserName == null || "".equals(loginUserName))
		{
			// The "red_tips" name makes setRbtnDrawable use the wider length_38 width for the icon
			// with the marker.
			Drawable drawable = getResources().getDrawable(R.drawable.setting_normal_red_tips);
			pwdResult = "setting_normal_red_tips";
			setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
		}
		else
		{
			// Only set here; decides which settings icon pair (plain or red-tip) is used whenever
			// the settings page is entered or left.
			userLogin = true;
			// 加载登陆默认图片
			Drawable drawable = getResources().getDrawable(R.drawable.setting_normal);
			pwdResult = "setting_normal";
			setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
		}

		// 点击底部切换不同的界面
		mRgBottombar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// The flag is false while the user drags the pager; onPageSelected then calls
				// setChecked, which lands here, and skipping keeps this listener from calling
				// setCurrentItem again in the middle of a swipe.
				if (isRidioBtnClick)
				{
					// 检查是否有新软件安装包
					if (!AppContext.hasAppNewVer)
					{
						// 超过1小时重新取一次升级的接口
						if (CommonUtils.OverOneHour())
						{
							// A button switch re-requests version data only when no new app
							// version is known and CommonUtils.OverOneHour() returns true.
							us.getNewVersion(loginUserName, UseDevEnum.ANDROIDPHONE.getIndex(), getString(R.string.inner_version_name));
						}
					}

					// Branches on the page being left, so the settings icon can switch to its
					// selected look when page 2 is entered and back to normal when it is left; the
					// red-tip variant stays for users without a login.
					if (pager.getCurrentItem() == 0)
					{
						if (checkedId != mRbtnHome.getId())
						{
							if (checkedId == mRbtnDevice.getId())
							{
								// A button move to the device page also asks that page for gateway
								// data; a swipe reaches it only through refresh() in
								// onPageSelected.
								pager.setCurrentItem(1);
								((DeviceFragment)deviceFragment).getGwData();
							}
							else
							{
								pager.setCurrentItem(2);
								if (userLogin)
								{
									Drawable drawable = getResources().getDrawable(R.drawable.setting_selected);
									String pwdResult = "setting_selected";
									setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
								}
								else
								{
									Drawable drawable = getResources().getDrawable(R.drawable.setting_selected_red_tips);
									String pwdResult = "setting_selected_red_tips";
									setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
								}
							}
						}
					}
					else if (pager.getCurrentItem() == 1)
					{
						if (checkedId != mRbtnDevice.getId())
						{
							if (checkedId == mRbtnHome.getId())
							{
								pager.setCurrentItem(0);
							}
							else
							{
								pager.setCurrentItem(2);
								if (userLogin)
								{
									Drawable drawable = getResources().getDrawable(R.drawable.setting_selected);
									String pwdResult = "setting_selected";
									setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
								}
								else
								{
									Drawable drawable = getResources().getDrawable(R.drawable.setting_selected_red_tips);
									String pwdResult = "setting_selected_red_tips";
									setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
								}
							}
						}
					}
					else if (pager.getCurrentItem() == 2)
					{
						// Leaving the settings page restores the unselected icon before the pager
						// moves.
						if (checkedId != mRbtnSetting.getId())
						{
							if (userLogin)
							{
								// 加载登陆默认图片
								Drawable drawable = getResources().getDrawable(R.drawable.setting_normal);
								String pwdResult = "setting_normal";
								setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
							}
							else
							{
								Drawable drawable = getResources().getDrawable(R.drawable.setting_normal_red_tips);
								String pwdResult = "setting_normal_red_tips";
								setRbtnDrawable(mRbtnSetting, pwdResult, drawable);
							}

							if (checkedId == mRbtnHome.getId())
							{
								pager.setCurrentItem(0);
							}
							else
							{
								// Same gateway-data request as when the device page is reached
								// from page 0.
								pager.setCurrentItem(1);
								((DeviceFragment)deviceFragment).getGwData();
							}
						}
					}
				}
			}
		});

		// 子线程通信句柄
		handler = new InternalHandler(MainActivity.this);
		// 监听网络的变化
		netChangeFilter = new IntentFilter();
		netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		netWorkStateService = new NetWorkStateService();
		// Static setup runs before the receiver is registered for connectivity broadcasts.
		NetWorkStateService.init();
		registerReceiver(netWorkStateService, netChangeFilter);// 注册监听

		// The foreground thread is shared through AppContext; onDestroy stops it, so a main
		// screen that finds it not running starts a new one.
		if (!AppContext.appForegroundTh.running)
		{
			// A stopped Thread cannot be started again, so a fresh object replaces it in
			// AppContext.
			AppContext.appForegroundTh = new AppForegroundThread();
			AppContext.appForegroundTh.start();
		}

		// 开启绑定网关线程
		bindGwTh.start();

		// 屏幕锁屏广播注册
		IntentFilter filter = new IntentFilter();
		// Screen-off broadcasts reach only receivers registered at runtime, which is why this one
		// is registered here and not declared statically.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		scService = new ScreenService();
		registerReceiver(scService, filter);
		
		// 获取升级信息
		if (!AppContext.hasAppNewVer)
		{
			// The app-version check is skipped once an update is known, and the gateway check once
			// a gateway update is known; onBackPressed resets both flags on exit.
			us.getNewVersion(loginUserName, UseDevEnum.ANDROIDPHONE.getIndex(), getString(R.string.inner_version_name));
		}

		if (!AppContext.hasGwNewVer)
		{
			ds.getRoute(DeviceTypeEnum.ROUTE_VERSION);
		}
	}
	
	/**
	 * Asks CommonUtils for the gateway type from the current gateway's version and serial number:
	 * MC1A0 gives true, B1 or O2 gives false, and any other type leaves the field unchanged.
	 */
	private boolean isSmartDevice()
	{
		MagicDeviceEnum type = CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn());
		
		if (type == MagicDeviceEnum.MAGIC_MC1A0)
		{
			isSmartDevice = true;
		}
		else if (type == MagicDeviceEnum.MAGIC_B1 ||
				type == MagicDeviceEnum.MAGIC_O2)
		{
			isSmartDevice = false;
		}
		
		return isSmartDevice;
	}

	@Override
	protected void onDestroy()
	{
		// On the stale-process path of onCreate neither receiver was created, so the null checks
		// keep unregisterReceiver from running for them.
		super.onDestroy();

		// 解注册网络变化的监听
		if (netWorkStateService != null)
		{
			unregisterReceiver(netWorkStateService);
		}

		if (scService != null)
		{
			unregisterReceiver(scService);
		}
		// After these, loginException finds no handler and posts nothing.
		isLogin = false;
		handler = null;
		homeFragment = null;
		deviceFragment = null;
		settingFragment = null;

		// bindGwTh is always non-null because it is created with the field, so stopThread is
		// called even when onCreate returned before starting it.
		if (bindGwTh != null)
		{
			bindGwTh.stopThread();
		}

		// Stops the shared foreground thread only while it runs; the next main screen's onCreate
		// starts a new one.
		if (AppContext.appForegroundTh != null && AppContext.appForegroundTh.running)
		{
			AppContext.appForegroundTh.stopThread();
		}
	}
	
	
	/**
	 * Resizes the top compound drawable (index 1) to two thirds of length_35 on each side and
	 * clears the other three positions. The cast binds before the multiply, so 52.5 becomes 52,
	 * times 2 is 104, divided by 3 is 34. The button must already have a top drawable.
	 */
	private void changeRbtnDrawable(RadioButton rBtn)
	{
		Drawable drawable[] = rBtn.getCompoundDrawables();
		float width = getResources().getDimension(R.dimen.length_35);
		float height = getResources().getDimension(R.dimen.length_35);
		drawable[1].setBounds(0, 0, (int)width*2/3, (int)height*2/3);
		rBtn.setCompoundDrawables(null, drawable[1], null, null);
	}
	
	/**
	 * Height always comes from length_35; width comes from length_38 when the name contains
	 * "red_tips" and from length_35 otherwise, and both are cut to two thirds in integer math. The
	 * name is used only for this width choice.
	 */
	private void setRbtnDrawable(RadioButton rBtn, String drawableName, Drawable drawable)
	{
		float height = getResources().getDimension(R.dimen.length_35);
		float width = 0;

        if (drawableName.contains("red_tips"))
        {
            width = getResources().getDimension(R.dimen.length_38);
        }
        else
        {
            width = getResources().getDimension(R.dimen.length_35);
        }
		
		drawable.setBounds(0, 0, (int)width*2/3, (int)height*2/3);
		rBtn.setCompoundDrawables(null, drawable, null, null);
	}

	public Fragment getHomeFragment()
	{
		return homeFragment;
	}

	public Fragment getDeviceFragment()
	{
		return deviceFragment;
	}

	public Fragment getSettingFragment()
	{
		return settingFragment;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// isActive is false after onStop finds the app in the background, so a return to the
		// foreground raises it and opens GesturePwdActivity with the stored gesture as the
		// "passwd" extra, but only when a non-empty gesture is saved; later resumes in the same
		// session skip this.
		if (MemoryDataManager.isActive == false)
		{
			MemoryDataManager.isActive = true;
			// 跳转到手势密码界面
			GesturePwdEntity pwdEn = CommonUtils.getGestureEntity();
			if (pwdEn != null && pwdEn.getGestureString() != null && !"".equals(pwdEn.getGestureString()))
			{
				// 跳转到手势密码界面
				Intent intent = new Intent(this, GesturePwdActivity.class);
				intent.putExtra("passwd", pwdEn.getGestureString());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Only a move of the whole app to the background clears the flag; switching to another
		// activity of the app leaves it set, so no gesture check follows.
		if (CommonUtils.isBackground(getApplicationContext()))
		{
			MemoryDataManager.isActive = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Removing before adding keeps repeated onStart calls from leaving more than one entry for
		// this activity.
		KJActivityStack.create().removeAtyFromStack(this);
		KJActivityStack.create().addActivity(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean bscroll = false;

		// While HomeFragment's swipe layout is refreshing, every touch is consumed here and no
		// view sees it. homeFragment is always a HomeFragment instance, even when page 0 shows
		// ManagerFragment, so the cast holds.
		if ((HomeFragment) homeFragment != null
				&& ((HomeFragment) homeFragment).mSwipeLayout != null
				&& ((HomeFragment) homeFragment).mSwipeLayout.isRefreshing())
		{
			return true;
		}
		else
		{
			if (pager.getCurrentItem() == 0)
			{
				if (ev.getAction() != MotionEvent.ACTION_DOWN)
				{
					// 已经是竖向滑动的事件，不需要viewpager处理
					if (((HomeFragment) homeFragment).flag != 0)
					{
						// 此处表明还没有向后面分发事件，可以通过viewpager实现滑动
						if (((HomeFragment) homeFragment).flag == 1)
						{
							boolean dealVertScroll = ((HomeFragment) homeFragment).dealVertScroll;
						}
					}
				}
			}
			
			// bscroll keeps its initial false in this method, so any touch outside a refresh goes
			// through the normal dispatch.
			if (bscroll)
			{
				return true;
			}
			else
			{
				return super.dispatchTouchEvent(ev);
			}
		}
	}

	/**
	 * 点击返回键的弹出响应操作
	 */
	@Override
	public void onBackPressed()
	{
		// Two presses within 2000 ms exit. exitTime starts at 0, so the first press always shows
		// the toast and stores the time; a second press 1500 ms later takes the else branch,
		// clears the in-memory devices, scenes, gateway lists and version flags, finishes every
		// activity on the stack and kills the process.
		if ((System.currentTimeMillis() - exitTime) > 2000)
		{
			ViewInject.toast(getString(R.string.back_exit_app));
			exitTime = System.currentTimeMillis();
		}
		else
		{
			MemoryDataManager.isActive = false;
			MemoryDataManager.clearAllDevices();
			MemoryDataManager.clearAllScene();
			GwSwitchDeal.offLineGwList.clear();
			GwSwitchDeal.onLineGwList.clear();
			// 重置软件升级的提示
			AppContext.hasAppNewVer = false;
			// 重置版本信息
			AppContext.hasGwNewVer = false;

			KJActivityStack.create().finishAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * All four fragments are built even though only three are paged, so homeFragment exists in
	 * manager mode as well.
	 */
	private void initFragment()
	{
		homeFragment = new HomeFragment();
		managerFragment = new ManagerFragment();
		deviceFragment = new DeviceFragment();
		settingFragment = new SettingFragment();
		
		if (isSmartDevice)
		{
			firstFragment = homeFragment;
		}
		else
		{
			firstFragment = managerFragment;
		}

		fragments.add(firstFragment);
		fragments.add(deviceFragment);
		fragments.add(settingFragment);
	}

	private void initPager()
	{
		// FragmentPagerAdapter backed by the fixed fragment list below.
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Keeps the bottom bar in step with the pager: checks the matching button,
				// highlights its text and refreshes page 0 or page 1 as it is shown; the settings
				// page gets no refresh here.
				if (position == 0)
				{
					mRbtnHome.setChecked(true);
					mRbtnHome.setTextColor(getResources().getColor(R.color.color_main_top_blue));
					mRbtnDevice.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
					mRbtnSetting.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));

					if (isSmartDevice)
					{
						((HomeFragment) firstFragment).refresh();
					}
					else
					{
						((ManagerFragment) firstFragment).refresh();
					}
				}
				else if (position == 1)
				{
					mRbtnDevice.setChecked(true);
					mRbtnHome.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
					mRbtnDevice.setTextColor(getResources().getColor(R.color.color_main_top_blue));
					mRbtnSetting.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));

					((DeviceFragment) deviceFragment).refresh();
				}
				else
				{
					mRbtnSetting.setChecked(true);
					mRbtnHome.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
					mRbtnDevice.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
					mRbtnSetting.setTextColor(getResources().getColor(R.color.color_main_top_blue));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// A button-driven setCurrentItem never enters the dragging state, so the flag
				// stays true for it.
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					// The flag stays false until the pager returns to idle, covering the settle
					// after the finger lifts.
					isRidioBtnClick = false;
				}

				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					isRidioBtnClick = true;
				}
			}
		});
	}

	/**
	 * Non-static so it can read the activity's fragment list; getCount is always 3 after
	 * initFragment.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Of the framework interface methods, only this one does work; the others are empty.
	 */
	@Override
	public void initData()
	{
		// 标记是否登录了
		isLogin = true;
	}

	@Override
	public void initDataFromThread()
	{
	}

	@Override
	public void initWidget()
	{
	}

	@Override
	public void setRootView()
	{
	}

	@Override
	public void widgetClick(View arg0)
	{
	}

	@Override
	public void success(BusinessRequestType type, Object o)
	{
		// && binds tighter than ||: version and route replies always enter, and a reply of any
		// other type enters only while page 2 is showing with settingFragment set, so that the
		// settings page receives it.
		if (type.equals(BusinessRequestType.GET_NEWVERSION) || type.equals(BusinessRequestType.GETROUTE_BY_TYPE)|| pager.getCurrentItem() == 2 && settingFragment != null)
		{
			if (type.equals(BusinessRequestType.GET_NEWVERSION))
			{
				// 得到检测结果
				RetMsgCodeEnum msgCode = CommonUtils.getMsgCode(o.toString());
				// The reply is dropped when the version entity or its best version is missing or
				// 32 or more characters long. When CommonUtils finds no newer version, the flag is
				// cleared and the check time stored, and the return skips forwarding to every
				// fragment.
				NewVersionEntity versionMsg = CommonUtils.getVersion(o.toString());
				if (versionMsg == null || versionMsg.getAppBestVer() == null || versionMsg.getAppBestVer().toCharArray().length >= 32)
				{
					return;
				}
				// 检测是否处于最新版本号了
				if (!CommonUtils.isUpdateVersion(MainActivity.this, versionMsg.getAppBestVer()))
				{
					AppContext.hasAppNewVer = false;
					AppContext.newVerTimeTemp = System.currentTimeMillis();
					KJLoger.debug(getString(R.string.version_newest));
					return;
				}

				// The red dot is shown only for recommended or beta codes, and only when the
				// settings page is not showing or the user has no login.
				if (msgCode.equals(RetMsgCodeEnum.RET_MSG_RECOMMEND_VERSION) || msgCode.equals(RetMsgCodeEnum.RET_MSG_BETA_VERSION))
				{
					// 当前不在设置主界面时，设置底部的红点
					if (pager.getCurrentItem() != 2 || settingFragment == null || !userLogin)
					{
						Drawable drawable = getResources().getDrawable(R.drawable.setting_normal_red_tips);
						String val = "setting_normal_red_tips";
						setRbtnDrawable(mRbtnSetting, val, drawable);
					}
				}

			}

			if (type.equals(BusinessRequestType.GETROUTE_BY_TYPE))
			{
				// Only the first appliance is examined; it must have the route-version type and
				// attribute data before it is cloned and its version status compared.
				DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
				if (devicelist.getAppliances() != null && devicelist.getAppliances().size() > 0)
				{
					Device dev = devicelist.getAppliances().get(0);
					if (dev != null && dev.getEleType() != null && dev.getEleType().intValue() == DeviceTypeEnum.ROUTE_VERSION.getIndex() && dev.getAttributeStatus() != null)
					{
						gwVerEntity = (Device<RouteVersionEntity>) dev.clone();
						if (gwVerEntity.getAttributeStatus().getVersionStatus() == RouteVersionEntity.VersionStatusEnum.HAS_NEW_VERSION.getIndex())
						{
							AppContext.hasGwNewVer = true;

							// 当前不在设置主界面时，设置底部的红点
							if (pager.getCurrentItem() != 2 || settingFragment == null || !userLogin)
							{
								Drawable drawable = getResources().getDrawable(R.drawable.setting_normal_red_tips);
								String val = "setting_normal_red_tips";
								setRbtnDrawable(mRbtnSetting, val, drawable);
							}
						}
					}
				}
			}
			((IAsyncOptResult) settingFragment).success(type, o);
		}
		// Page 0 and page 1 get the reply as well, so a version reply also reaches the first page
		// while it is shown.
		if (pager.getCurrentItem() == 0 && firstFragment != null)
		{
			((IAsyncOptResult) firstFragment).success(type, o);
		}
		if (pager.getCurrentItem() == 1 && deviceFragment != null)
		{
			((IAsyncOptResult) deviceFragment).success(type, o);
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg)
	{
		// Failures go only to the fragment of the current page.
		if (pager.getCurrentItem() == 0 && firstFragment != null)
		{
			((IAsyncOptResult) firstFragment).failed(type, errorNo, strMsg);
		}
		if (pager.getCurrentItem() == 1 && deviceFragment != null)
		{
			((IAsyncOptResult) deviceFragment).failed(type, errorNo, strMsg);
		}
		if (pager.getCurrentItem() == 2 && settingFragment != null)
		{
			((IAsyncOptResult) settingFragment).failed(type, errorNo, strMsg);
		}
	}

	/**
	 * Page 0 is refreshed only in smart-device mode; in manager mode refresh() below calls
	 * ManagerFragment.getGwData.
	 */
	@Override
	public void deviceAdd(List<Device> devList)
	{
		// 新增
		if (isSmartDevice && pager.getCurrentItem() == 0)
		{
			((HomeFragment) firstFragment).refresh();
		}

		if (pager.getCurrentItem() == 1)
		{
			((DeviceFragment) deviceFragment).refresh();
			KJLoger.debug("mainActivity[deviceUpdate]:refresh!");
		}
	}
	
	/**
	 * Same routing as deviceAdd.
	 */
	@Override
	public void deviceDelete(List<Device> devList)
	{
		// 删除
		if (isSmartDevice && pager.getCurrentItem() == 0)
		{
			((HomeFragment) firstFragment).refresh();
		}

		if (pager.getCurrentItem() == 1)
		{
			((DeviceFragment) deviceFragment).refresh();
			KJLoger.debug("mainActivity[deviceDelete]:refresh!");
		}
	}

	/**
	 * Same routing as deviceAdd, without the debug log.
	 */
	@Override
	public void deviceUpdate(List<Device> devList)
	{
		// 更新
		if (isSmartDevice && pager.getCurrentItem() == 0)
		{
			((HomeFragment) firstFragment).refresh();
		}

		if (pager.getCurrentItem() == 1)
		{
			((DeviceFragment) deviceFragment).refresh();
		}
	}

	@Override
	public void refresh()
	{
		// The instanceof check makes this a no-op on page 0 when it holds HomeFragment.
		if (pager.getCurrentItem() == 0 && firstFragment != null && firstFragment instanceof ManagerFragment)
		{
			((ManagerFragment) firstFragment).getGwData();
		}
		if (pager.getCurrentItem() == 1 && deviceFragment != null)
		{
			((DeviceFragment) deviceFragment).getGwData();
		}
	}

	/**
	 * Static entry for other code: finds the MainActivity on the activity stack and posts the code
	 * to its handler. Message.obtain with a handler sets the target, so sendToTarget runs
	 * handleMessage on the handler's thread. Codes other than 0 to 3 are ignored.
	 */
	public static void loginException(int what)
	{
		Activity mainAty = KJActivityStack.create().findActivity(MainActivity.class);
		if (mainAty != null)
		{
			if (((MainActivity) mainAty).handler != null)
			{
				Message msg = Message.obtain(((MainActivity) mainAty).handler);
				msg.what = what;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Static with a weak reference so queued messages do not keep a destroyed activity alive.
	 */
	private static class InternalHandler extends Handler
	{
		WeakReference<MainActivity> mainAty;

		public InternalHandler(MainActivity aty)
		{
			mainAty = new WeakReference<MainActivity>(aty);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// If the weak reference has been cleared, get() returns null; the exception that
			// follows is caught and only its message is logged.
			try
			{
				// 0 reports success to page 0 and hides its progress dialog; 1 shows a failure
				// toast and hides the dialog; 2 reports success only; 3 starts a new login. Each
				// case first checks that a MainActivity is still on the stack.
				switch (msg.what)
				{
					case 0:
					{
						if (KJActivityStack.create().findActivity(MainActivity.class) != null)
						{
							// 调用成功的接口
							((IAsyncOptResult) mainAty.get().firstFragment).success(null, null);

							if(mainAty.get().firstFragment instanceof HomeFragment)
                            {
                                ((HomeFragment) mainAty.get().firstFragment).hideProgressDialog();
                            }
                            else if(mainAty.get().firstFragment instanceof ManagerFragment)
                            {
                                ((ManagerFragment) mainAty.get().firstFragment).hideProgressDialog();
                            }

							KJLoger.debug("-------------恢复刷新huifu");
						}
						break;
					}
					case 1:
					{
						if (KJActivityStack.create().findActivity(MainActivity.class) != null)
						{
							ViewInject.toast(mainAty.get().getString(R.string.msg_login_resume_failed));

                            if(mainAty.get().firstFragment instanceof HomeFragment)
                            {
                                ((HomeFragment) mainAty.get().firstFragment).hideProgressDialog();
                            }
                            else if(mainAty.get().firstFragment instanceof ManagerFragment)
                            {
                                ((ManagerFragment) mainAty.get().firstFragment).hideProgressDialog();
                            }

							KJLoger.debug("-------------恢复失败huifu");
						}
						break;
					}
					case 2:// 调用成功的接口
					{
						if (KJActivityStack.create().findActivity(MainActivity.class) != null)
						{
							((IAsyncOptResult) mainAty.get().firstFragment).success(null, null);
						}
						break;
					}
					case 3:// 重新登录接口
					{
						if (KJActivityStack.create().findActivity(MainActivity.class) != null)
						{
							NetWorkStateService.reLogin(mainAty.get());
						}
						break;
					}
					default:
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
				KJLoger.debug(e.getMessage());
			}
		}
	}
}
