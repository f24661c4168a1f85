/*
 * Splash screen that, on each resume, picks how to sign the last user back in: it opens the login
 * screen, opens the gateway manager, logs in to the saved gateway over the LAN, or logs in
 * remotely. Work is asynchronous: requests go out through the user and gateway services, and their
 * results come back through success and failed, which move the flow on (local gateway lookup, then
 * remote login, then gateway list, then password check on a worker thread). Request types other
 * than the three handled here are passed to gwSwitchDeal. State is shared through static fields of
 * AbsSmartHomeHttp (loginMode, curGwInfo) and the isGetToken flag.
 */
package com.h3c.shome.app.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.MobilePhoneInfoUtils;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.GwSwitchDeal.DealModeEnum;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class LogoActivity extends AsyncActivity {

	RelativeLayout mRlContext;
	AbsSmartHomeDB kgdbAdapter;
	GWInfoEntity lastLogintGwInfo; // 最近一次登录的网关信息
	UserEntity lastLoginUser; // 当前用户如果有用户名和密码，则自动登陆
	/**
	 * Phone's default gateway address; used only to judge whether a LAN address is available.
	 */
	String locGateway;
	/**
	 * Created in initData and dismissed and cleared in onDestroy.
	 */
	Dialog ctrlDialog;
	GwSwitchDeal gwSwitchDeal;
	private SceneService ss = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);
	DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	GatewayService gwService = (GatewayService)ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
	UserService us = (UserService)ServiceFactory.getService(ServiceType.USER_SERVICE);
	Map<String,GWInfoEntity> gwMap = new HashMap<String,GWInfoEntity>();
	String netSegment;
	/**
	 * Set by getToken so that the next REMOTE_LOGIN result, success or failure, is only consumed
	 * and does not drive the login flow.
	 */
	boolean isGetToken = false;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_logo);
	}

	@Override
	protected void onResumeself() {
	}

	@Override
	protected void onStopSelf() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics dm = new DisplayMetrics();
		// Closes every other activity so the splash is the only screen on the stack.
		KJActivityStack.create().finishOthersActivity(LogoActivity.class);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Usable height is the pixel height minus the status bar and 10 more pixels, e.g. 1920 -
		// 60 - 10 = 1850.
		AppContext.screenHeight = dm.heightPixels - CommonUtils.getStatusBarHeight() - 10;
		NetWorkStateService.init();
		kgdbAdapter = AbsSmartHomeDB.getInstance();
		mRlContext = (RelativeLayout) findViewById(R.id.logo_rl_context);
		BitmapUtil.cutPicByPercent(LogoActivity.this, mRlContext, AppContext.screenWidth, AppContext.screenHeight, R.drawable.logo_welcome);
		gwSwitchDeal = new GwSwitchDeal(LogoActivity.this);
		gwSwitchDeal.needAlert = false;
		gwSwitchDeal.pwdWrongCancelSkipGwMgr = true;
		// The splash switches to the last used gateway, and the main screen follows its devices.
		gwSwitchDeal.isSwitching = true;


		/* Login */
		lastLoginUser = CommonUtils.getLastLoginUser();
		// Without both a saved name and password, automatic login is impossible, so the user goes
		// to the login screen.
		if(lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null){
			// 没有用户登录过
			startLogin();
		}else{
			// 有一个最后一次登录过的用户
			((RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
			gwSwitchDeal.lastLoginUser = lastLoginUser;
			lastLogintGwInfo = CommonUtils.getLastLoginGwInfo();
			// Auto-login to a gateway needs both a non-empty serial and a non-empty password; if
			// either is missing, the gateway manager opens.
			if(lastLogintGwInfo == null || lastLogintGwInfo.getGateWaySn() == null || "".equals(lastLogintGwInfo.getGateWaySn()) || lastLogintGwInfo.getPasswd() == null || "".equals(lastLogintGwInfo.getPasswd())){
				// 没有网关被选择
				getToken();
				// getToken only sends the request, so the gateway manager opens at once; the later
				// login result is consumed through isGetToken.
				startGwMgr();
			}else{
				// 有选择成功的网关，自动登录到该网关
				// 1、获取本地网关地址
				locGateway = MobilePhoneInfoUtils.getGateWay(LogoActivity.this);
				if(locGateway == null || "0.0.0.0".equals(locGateway) || !locGateway.contains(".") || "127".equals(locGateway.split("\\.")[0])){
					// 没有获取到内网地址，尝试远程登录
					tryRemoteLogin();

				}else{
					// 2、判断内网，如有内网地址，则直接登录server
					getToken();
					// A local lookup is tried only when the saved gateway IP is non-empty and a
					// valid IP string.
					if(lastLogintGwInfo.getIpAddress() != null && !"".equals(lastLogintGwInfo.getIpAddress()) && CommonUtils.isIpStr(lastLogintGwInfo.getIpAddress())){
						// 内网地址存在
						AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
						// The reply arrives in success or failed as GET_LOCALGW.
						gwService.getLocalGw(lastLogintGwInfo.getIpAddress(), LogoActivity.this);
					}else{
						startGwMgr();
					}
					
				}
			}
		}
	}
	
	@Override
	public void initData() {
		ctrlDialog = new Dialog(this);
		super.initData();
	}
	
	/**
	 * 以用户最后一条使用的网关信息登录
	 */
	private void localLogin(){
		// Points the local client at the saved IP, then builds the selected gateway item and
		// password from the saved record; the switch starts only when checkCfgAndVersion returns
		// true.
		LocalModeHttp local = (LocalModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
		local.setLocalServerIp(lastLogintGwInfo.getIpAddress());
		gwSwitchDeal.selectGwItem = new GwItem(lastLogintGwInfo.getGateWayName(), lastLogintGwInfo.getGateWaySn(), true, true, 
				lastLogintGwInfo.getIpAddress(), lastLogintGwInfo.getGateWayVer(), lastLogintGwInfo.getGwPasswdSyncFlag(), lastLogintGwInfo.getGwDefaultPasswd());
		gwSwitchDeal.gwCtrlPwd = lastLogintGwInfo.getPasswd();
		gwSwitchDeal.switchCurGwInfo();
		if(gwSwitchDeal.checkCfgAndVersion()){
			gwSwitchDeal.switchGwBefore(true);
		}
	}
	
	
	/**
	 * 远程登录成功后保存用户信息并获取网关列表
	 */
	private void successRemoteLogin(){
		// 用户登录成功，用于远程模式的登录
		((RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
		// The login time is stamped with the current milliseconds before the user record is
		// persisted.
		lastLoginUser.setUserLoginTime(Calendar.getInstance().getTimeInMillis());
		CommonUtils.updateByNameAndGw(lastLoginUser);
		startWebscocketSS();
		// 获取网关列表，判断上次使用的网关是否在线
		// 如果获取网关列表为空时，则初始化网关信息为空，跳转网关管理页面
		gwService.getGwList(lastLoginUser.getUserName());
	}

	/**
	 * 无网络时的登录
	 */
	private void doNoIntnetLogin(String sn) {
		//数据库通过SN查询网关名称
		List<GWInfoEntity> gwInfolist = kgdbAdapter
				.findByWhere(GWInfoEntity.class, "gateWaySn = '" + sn.replace("'", "''") + "'");

		// Only the first matching row is used; the name is copied only if non-null, and the
		// password only if non-empty, so otherwise curGwInfo keeps its existing values.
		if(gwInfolist!=null && gwInfolist.size()>0
				&& gwInfolist.get(0).getGateWayName()!=null){
			AbsSmartHomeHttp.curGwInfo.setGateWayName(gwInfolist.get(0).getGateWayName());
		}
		if(gwInfolist!=null && gwInfolist.size()>0
				&& gwInfolist.get(0).getPasswd()!=null && !gwInfolist.get(0).getPasswd().equals("")){
			AbsSmartHomeHttp.curGwInfo.setPasswd(gwInfolist.get(0).getPasswd());
		}
		AbsSmartHomeHttp.curGwInfo.setGateWaySn(sn);	
		((RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
		startWebscocketSS();
		// Marks the login result as false for the offline case, then opens the main screen through
		// loginsucess.
		NetWorkStateService.setLoginResult(false);
		loginsucess();
	}

	/**
	 * 设置远程登录模式，无网络时使用本地保存的网关信息登录
	 */
	private void setRemoteLogin() {
		//设置登录模式
		AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
		if(lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null){
			return;
		}else{
			String userName = lastLoginUser.getUserName();
			String userPwd = lastLoginUser.getUserPassword();
			String gwFromUser = lastLoginUser.getGwSn();
			// With a working network, or with no gateway serial stored on the user, a real login
			// is sent; otherwise the offline login uses the stored serial.
			if(NetWorkStateService.isNetNormal() || gwFromUser==null || gwFromUser.equals("")){
				us.userLogin(userName, userPwd);
			}else{
				doNoIntnetLogin(gwFromUser);
			}
		}
	}
	
	/**
	 * 用最后登录的用户获取令牌，其登录结果不做后续处理
	 */
	private void getToken() {
		if(lastLoginUser == null || lastLoginUser.getUserName() == null || lastLoginUser.getUserPassword() == null){
			return;
		}else{
			isGetToken = true;
			String userName = lastLoginUser.getUserName();
			String userPwd = lastLoginUser.getUserPassword();
			us.userLogin(userName, userPwd);
		}
	}

	/**
	 * 尝试远程登录
	 */
	private void tryRemoteLogin(){
		// Prefers the user saved against the last gateway's serial, but replaces lastLoginUser
		// only when that user has a non-empty name and password.
		UserEntity ue = CommonUtils.getLastLoginUser(lastLogintGwInfo.getGateWaySn());
		if(ue != null && ue.getUserName() !=null && !"".equals(ue.getUserName()) && ue.getUserPassword()!=null && !"".equals(ue.getUserPassword())){
			lastLoginUser = ue;
			((RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
			gwSwitchDeal.lastLoginUser = lastLoginUser;
		}
		setRemoteLogin();
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		// Only these three request types are handled here; every other type goes to gwSwitchDeal.
		if(type == BusinessRequestType.GET_LOCALGW || type == BusinessRequestType.GET_GWLIST || type == BusinessRequestType.REMOTE_LOGIN){
			switch (type) {
				case GET_LOCALGW:
					Gateway gw = CommonUtils.getGateWay(o.toString());
					if(gw!=null && gw.getGwSn()!=null){
						// If the gateway found on the LAN reports a different serial from the
						// saved one, it is treated as a failed local lookup and remote login is
						// tried.
						if(lastLogintGwInfo.getGateWaySn().equals(gw.getGwSn())){
							lastLogintGwInfo.setGateWayName(gw.getGwName());
							lastLogintGwInfo.setGateWayVer(gw.getGwVersion());
							lastLogintGwInfo.setGwPasswdSyncFlag(gw.getGwPasswdSyncFlag());
							// The saved LAN IP is overwritten only when the gateway reports a
							// non-empty one.
							if(gw.getGwLanIp()!=null && !"".equals(gw.getGwLanIp())){
								lastLogintGwInfo.setIpAddress(gw.getGwLanIp());
							}
							localLogin();
						}else{
							//内网获取失败，尝试远程登录
							tryRemoteLogin();
							return;
						}
					}else{
						//内网获取失败，尝试远程登录
						tryRemoteLogin();
						return;
					}
					break;
				case GET_GWLIST:
					List<Gateway> list = CommonUtils.getGwList(o.toString());
					boolean lastGwIsOnline = false;
					// A null or empty list leaves lastGwIsOnline false, which leads to the gateway
					// manager.
					if(list!=null && list.size()>0){
						gwSwitchDeal.gatewaylist.clear();
						gwSwitchDeal.gatewaylist.addAll(list);
						// 根据gateway列表更新onLineGwList和offLineGwList
						gwSwitchDeal.updateRemoteGwList();
						// The loop stops at the first entry whose serial matches; that entry's
						// online state alone decides.
						for(Gateway gw2:list){
							if(gw2.getGwSn().equals(lastLogintGwInfo.getGateWaySn())){
								if(gw2.isOnLine()){
									lastGwIsOnline = true;
								}
								break;
							}
						}
					}
					if(lastGwIsOnline){
						gwSwitchDeal.selectGwItem = new GwItem(lastLogintGwInfo.getGateWayName(), lastLogintGwInfo.getGateWaySn(), true, true, 
								lastLogintGwInfo.getIpAddress(), lastLogintGwInfo.getGateWayVer(), lastLogintGwInfo.getGwPasswdSyncFlag(), lastLogintGwInfo.getGwDefaultPasswd());
						gwSwitchDeal.gwCtrlPwd = lastLogintGwInfo.getPasswd();
						gwSwitchDeal.switchCurGwInfo();
						// The check runs on a new thread because SwitchGwRunnable blocks until the
						// websocket is connected.
						gwSwitchDeal.curDealMode = DealModeEnum.REMOTE_REMOTE;
						new Thread(new SwitchGwRunnable(lastLogintGwInfo.getPasswd())).start();
					}else{
						// 上一次控制的网关不在列表中或者离线状态，跳转到网关选择界面
						startGwMgr();
					}
					
					break;
				case REMOTE_LOGIN:
					// A token-only login result clears the flag and ends here, without opening any
					// screen.
					if (isGetToken) {
						isGetToken = false;
						return;
					}
					successRemoteLogin();
					break;
				default:
					break;
			}
		}else{
			//切换网关相关处理
			gwSwitchDeal.success(type, o);
			
		}
		
		
	}

	/**
	 * 网关切换线程
	 *
	 */
	class SwitchGwRunnable implements Runnable {
		String pwd;
		public SwitchGwRunnable(String pwd) {
			this.pwd = pwd;
		}
		@Override
		public void run() {
			// 等待WebsocketService已经完成
			while (WebsocketService.isDestroying || WebsocketService.mConnection == null || !WebsocketService.mConnection.isConnected()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The password dialog flag is turned off and the saved password stored in curGwInfo
			// before the check is sent; its result reaches success or failed and then
			// gwSwitchDeal.
			SHomeHttpCallBack.isAlertPwdDialog = false;
			AbsSmartHomeHttp.curGwInfo.setPasswd(pwd);
			gwService.gwPwdCheck(pwd);
		}
		
	}
	

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		KJLoger.debug("LogoActivity[failed]:RequessType "+type+" ," + strMsg + ", errorNo=" + errorNo);
		if(type == BusinessRequestType.GET_LOCALGW || type == BusinessRequestType.GET_GWLIST || type == BusinessRequestType.REMOTE_LOGIN){
			switch (type) {
			case GET_LOCALGW:
				// A failed LAN lookup falls back to remote login.
				tryRemoteLogin();
				break;
			case GET_GWLIST:
				// Without a gateway list, the user must choose a gateway by hand.
				startGwMgr();
				break;
				
			case REMOTE_LOGIN:
				// As in success, a token-only failure is consumed; only a real login failure opens
				// the login screen.
				if (isGetToken) {
					isGetToken = false;
					return;
				}
				startLogin();
				break;

				default:
					break;
			}
		}else{
			//切换网关相关处理
			gwSwitchDeal.failed(type, errorNo, strMsg);
		}
	}

	private void startWebscocketSS() {
		WebsocketService.startWebscocketSS(this);
		
	}

	private void startGwMgr() {
		// Stops the websocket and resets the mode to local and curGwInfo to an empty record before
		// the gateway manager opens without a back option.
		WebsocketService.stopService();
		AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
		AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
		Intent intent = new Intent();
		intent.putExtra("hasBack", false);
		intent.setClass(this, GwManagerActivity.class);
		skipActivity(this, intent);
	}
	
	private void startLogin() {
		// Clears the current gateway so the login screen starts with no gateway selected.
		AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
		Intent intent = new Intent();
		intent.putExtra("noBack", true);
		intent.putExtra("exit", "logout");
		intent.setClass(this, LoginActivity.class);
		skipActivity(this, intent);
	}
	
	@Override
	protected void onDestroy() {
		// Any exception from dismiss is printed and ignored so that the rest of the cleanup still
		// runs.
		try {
			ctrlDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ctrlDialog = null;
		// Releases the background bitmap set by cutPicByPercent in onResume.
		BitmapUtil.bgDrawableRecycle(mRlContext);
		super.onDestroy();
	}
	
	private void loginsucess(){
		skipActivity(this, MainActivity.class);
		// The static online and offline gateway lists are cleared after the main screen is
		// requested.
		GwSwitchDeal.onLineGwList.clear();
		GwSwitchDeal.offLineGwList.clear();
	}

}
