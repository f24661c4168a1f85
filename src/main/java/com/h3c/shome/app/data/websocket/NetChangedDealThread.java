/*
 * Re-establishes the app's login after a network change, either through the gateway on the local
 * network or through the remote server. run() sends the first request and then polls every 100 ms
 * until isRunning is cleared or 30 seconds pass. The success and failed callbacks drive the login
 * chain: local gateway lookup, then user login, then gateway list, then password check. Each step
 * either sends the next request or ends the run by clearing isRunning. run() then reports the
 * static loginSuccess flag to MainActivity.loginException.
 */
package com.h3c.shome.app.data.websocket;

import android.content.Context;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.LocalModeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.MainActivity;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * It is its own IAsyncOptResult, so every request it issues reports back into success or failed.
 * The shared state lives in the fields below.
 */
class NetChangedDealThread extends Thread implements IAsyncOptResult {
	private Context context;
	/**
	 * Picks the first step in run(): a local gateway lookup when true, the remote login chain when
	 * false.
	 */
	private boolean isLocal = true;
	/**
	 * Polling flag for run(). Callbacks clear it to end the wait, and it is also cleared once
	 * TIME_OUT elapses.
	 */
	public boolean isRunning =  true;
	private long startTime = 0;
	/**
	 * Set only by userLogin. The REMOTE_LOGIN and GET_GWLIST handlers read its name and password,
	 * so it must be set before those requests complete.
	 */
	private UserEntity lastLoginUser;
	private String localIp;
	/**
	 * True while a local gateway connection is already in place and a REMOTE_LOGIN is pending.
	 * Whether that login then succeeds or fails, the run ends with loginSuccess true.
	 */
	private boolean isLocalValUser = false;
	private static final int TIME_OUT = 30000;  // 30 seconds in order to all login procession finish
	
	/**
	 * Static, so isLoginSuccess() reads the result of the latest run. Each run() starts by
	 * resetting it to false.
	 */
	static boolean loginSuccess = true;
	
	public NetChangedDealThread(Context mcontext, boolean local, String lanIP) 
	{
		context = mcontext;
		isLocal = local;
		localIp = lanIP;
	}
	
	@Override
	public void run() 
	{
		// Until a callback sets it, a timeout counts as a failed login.
		loginSuccess = false;
		startTime = System.currentTimeMillis() ;
		
		// Clears gateways found before the network change, so the GET_LOCALGW handler fills the
		// map only from the new lookup.
		MemoryDataManager.clearGwMap();
		if(isLocal)
		{//try to login h3c gw
			KJLoger.debug("###########网络切换 ，尝试本地连接" );
			GatewayService gs = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
			// Uses the current gateway's stored IP instead of lanIP when it is a valid IP string.
			// localIp is later handed to LocalModeHttp.
			if(AbsSmartHomeHttp.curGwInfo.getIpAddress() != null &&
				CommonUtils.isIpStr(AbsSmartHomeHttp.curGwInfo.getIpAddress()))
				localIp = AbsSmartHomeHttp.curGwInfo.getIpAddress();
			gs.getLocalGw(localIp,this);
		}
		else
		{	//try to login remote server
			KJLoger.debug("###########网络切换 ，尝试远程 连接");
			changeToRemoteLogin();
		}
		
		// With TIME_OUT 30000 and 100 ms sleeps, the loop ends after about 300 passes if no
		// callback clears isRunning. The elapsed check runs before the sleep, so the exit can come
		// up to 100 ms after 30 s.
		while(isRunning){
			if((System.currentTimeMillis() - startTime ) >= TIME_OUT)
				isRunning = false;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// 0 reports success and 1 reports failure. The same value stays readable later through
		// isLoginSuccess().
		if(loginSuccess)
			MainActivity.loginException(0);
		else
			MainActivity.loginException(1);
		
		KJLoger.debug("###########System.currentTimeMillis() - startTime finish -----");
	}
	
	
	/**
	 * Fails at once when NetWorkStateService reports no connection. Otherwise it makes sure the
	 * database instance exists and starts the user login. If that login cannot be sent, the run
	 * ends as failed.
	 */
	private void changeToRemoteLogin()
	{
		KJLoger.debug("########NetWorkStateService.netConnected=" + NetWorkStateService.netConnected);
		
		if(!NetWorkStateService.netConnected)
		{
			remoteLoginFailed();
		}
		else if(AbsSmartHomeHttp.loginMode == LoginModeEnum.CTRL_MODEL_LOCATION)
		{
			// Only in local mode is the websocket to the local gateway stopped before the remote
			// login starts.
			WebsocketService.stopService();
			AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
			if (kgdbAdapter == null) 
			{
				KJLoger.debug("NetWorkStateService[changeToRemoteLogin]kgdbAdapter is null");
				AbsSmartHomeDB.newInstance(AppContext.applicationContext);
			}
			if(!this.userLogin(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
				remoteLoginFailed();
		}
		else
		{
			AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
			if (kgdbAdapter == null) 
			{
				KJLoger.debug("NetWorkStateService[changeToRemoteLogin]kgdbAdapter is null");
				AbsSmartHomeDB.newInstance(AppContext.applicationContext);
			}
			if(!this.userLogin(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
				remoteLoginFailed();
		}
	}
	
	
	
	/**
	 * Returns true when a login request was sent, and its result then arrives as REMOTE_LOGIN. It
	 * returns false when there is no stored user with both name and password, or when the current
	 * gateway SN from curGwInfo is null or empty.
	 */
	private boolean userLogin(String gwsn)
	{
		boolean ret = false;
		try{
			lastLoginUser = CommonUtils.getLastLoginUser();
		}
		catch(Exception e){
			lastLoginUser = null;
		}
		
		if(lastLoginUser != null && lastLoginUser.getUserName()!=null && lastLoginUser.getUserPassword()!=null
				&& AbsSmartHomeHttp.curGwInfo.getGateWaySn() != null && !"".equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn()))
		{
			UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
			String userName = lastLoginUser.getUserName();
			String userPwd = lastLoginUser.getUserPassword();
			try {
				us.userLogin(userName, userPwd, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Set even if us.userLogin threw, because the exception is caught just above.
			ret = true;
		}
		
		return ret;
	}
	
	@Override
	public void success(BusinessRequestType type, Object jsonObject) 
	{
		// jsonObject must be non-null, since toString() is called on it for every request type.
		RetCodeEnum rc = CommonUtils.getRetCode(jsonObject.toString());
		if(rc != RetCodeEnum.RET_SUCCESS)
		{
			KJLoger.debug("NetWorkStateService[sucess]:RequessType" + type + " ," + jsonObject.toString());
		}
		switch(type)
		{
		 case GET_LOCALGW:
			 {
				// Clears the map again so that it holds only the gateway from this reply.
				MemoryDataManager.clearGwMap();
				if( rc== RetCodeEnum.RET_SUCCESS )
				{
					Gateway gw = CommonUtils.getGateWay(jsonObject.toString());
					
					// A gateway with a non-empty SN is added to the map even if it is not the
					// current one. Its password comes from a lookup by SN.
					if(gw != null && gw.getGwSn() != null && ! "".equals(gw.getGwSn()))
					{
						GWInfoEntity g = new GWInfoEntity(gw.getGwSn(), gw.getGwName(), 
								CommonUtils.getGwPwdBySn(gw.getGwSn()), gw.getGwLanIp(),
								gw.getGwVersion());
						g.setGwPasswdSyncFlag(gw.getGwPasswdSyncFlag());
						MemoryDataManager.addGwToMap(g);
					}
					
					// Local mode is chosen only when the gateway that answered has the same SN as
					// curGwInfo.
					if(gw != null && gw.getGwSn() != null && ! "".equals(gw.getGwSn()) && 
							gw.getGwSn().equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) //local login h3c gw successfully
					{
						WebsocketService.stopService();
						AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
						LocalModeHttp local = (LocalModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_LOCATION);
						local.setLocalServerIp(localIp);
						
						try 
						{
							WebsocketService.startWebscocketSS(context); //need to start ws
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn())
								== MagicDeviceEnum.MAGIC_MC1A0)
						{
							DeviceService devSer = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
							devSer.getDevices();
						}
						
						KJLoger.debug("NetWorkStateService[sucess]:set localmode");
						// A false result means no stored user could be logged in, so the local
						// connection alone counts as success. A true result means a REMOTE_LOGIN
						// is now pending, and isLocalValUser makes that reply end the run.
						if(!this.userLogin(null))
						{
							loginSuccess = true;
							isRunning = false;
						}
						else
							isLocalValUser = true;
					}
					else  // login  successfully ,but gwsn not matched
					{
						changeToRemoteLogin();
					}
				}
				else if(rc != RetCodeEnum.RET_SUCCESS )// login  failed
				{
					changeToRemoteLogin();
				}
				
				break;
			}
		 case REMOTE_LOGIN: // if current is localmode, this goto select local mode
			 {
				if(rc == RetCodeEnum.RET_SUCCESS)
				{
					if(isLocalValUser)
					{
						loginSuccess = true;
						isRunning = false;
						isLocalValUser = false;
					}								
					else
					{
						GatewayService gs = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
						// Without a local connection, the user's gateway list is fetched next to
						// see whether the current gateway can be reached remotely.
						gs.getGwList(lastLoginUser.getUserName(), this);
					}
				}
				else
				{
					try{
					remoteLoginFailed();
					}
					catch(Exception e){
						KJLoger.debug("NetWorkStateService[sucess]:" + e.getMessage());					
					}
				}
			 		break;
			 }
		 case GET_GWLIST:
			 {
				 // Uses the first entry whose SN matches. For example, with list [A offline, B
				 // online] and current SN B, hasBind and isOnline are both true. With current SN
				 // A, isOnline is false and the run fails.
				 List<Gateway> gatewaylist = CommonUtils.getGwList(jsonObject.toString());
					if(gatewaylist != null && gatewaylist.size()>0)
					{
						String gwSn = AbsSmartHomeHttp.curGwInfo.getGateWaySn();
						boolean hasBind = false;
						boolean isOnline = false;
						for(Gateway gateway : gatewaylist)
						{
							if(gateway.getGwSn() != null && gateway.getGwSn().equals(gwSn))
							{
								hasBind = true;
								isOnline = gateway.isOnLine();
								break;
							}
						}
						
						KJLoger.debug("NetWorkStateService[sucess]:hasBind=" + hasBind+",isOnline = " + isOnline);
						if(hasBind && isOnline) // go to check gw pwd
						{
							RemoteModeHttp rmhttp = (RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
							// The remote HTTP layer is given credentials in the form
							// username:password before it becomes the active login mode.
							rmhttp.setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
							AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
							
							try 
							{
								KJLoger.debug("NetWorkStateService[sucess]:-----startWebscocketSS=1=" + context);
								WebsocketService.startWebscocketSS(context);
								// The password check runs on its own thread because it has to wait
								// for the websocket to connect.
								new Thread(new SwitchGwRunnable(AbsSmartHomeHttp.curGwInfo.getPasswd())).start();
							} catch (Exception e) {
							
							}
						}
						else
							remoteLoginFailed();
					}
					else  // login  failed
					{
						remoteLoginFailed();
					}
					
					break;
			 }
		 case PWDCHECK:
			 {
				 KJLoger.debug("NetWorkStateService[sucess]:-----startWebscocketSS=3=" + context);
				 
				 // This branch does not inspect rc, so any PWDCHECK reply passed to success
				 // finishes the login. It first tells the server which gateway is current, then
				 // updates the gateway's LAN IP from the reply.
				 WebsocketService.sendMessage(SendedMessageEntity.OptType.NOTIFY_SERVER_CUR_GWSN, ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE)).getUserName(),
							AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
							"",
							null);
				 CommonUtils.updateGwLanIp(AbsSmartHomeHttp.curGwInfo, jsonObject.toString());
				 DeviceService devSer = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
		
				 if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn())
							== MagicDeviceEnum.MAGIC_MC1A0)
				 {
					 devSer.getDevices();
					 devSer.getRoute(DeviceTypeEnum.WIFI_STATE);
					 devSer.getRoute(DeviceTypeEnum.LED_SWITCH);
				 }
				 
				 // Last step of the remote chain, which ends the wait in run() as a success.
				 loginSuccess = true;
				 this.isRunning = false;
				 break;
			 }
		 default:
			 KJLoger.debug("NetWorkStateService[sucess]:RequessType=" + type + ", " + jsonObject.toString());
			 break;
		}
		
	}
	
	
	/**
	 * Holds the gateway password to send once the websocket is ready. The PWDCHECK reply goes back
	 * to the outer instance.
	 */
	class SwitchGwRunnable implements Runnable
	{
		String pwd;
		public SwitchGwRunnable(String pwd)
		{this.pwd = pwd;}
		@Override
		public void run() 
		{
			// Checks once per second and stops waiting only when the service is not being
			// destroyed and a connection exists and is connected.
			while(WebsocketService.isDestroying || WebsocketService.mConnection == null
					|| ( WebsocketService.mConnection!= null && !WebsocketService.mConnection.isConnected()) )
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Clears the dialog flag just before the password check is sent.
			SHomeHttpCallBack.isAlertPwdDialog = false;
			GatewayService gs = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
			gs.gwPwdCheck(pwd, LoginModeEnum.CTRL_MODEL_REMOTE, NetChangedDealThread.this);
		}
		
	}
	
	@Override
	public void failed(BusinessRequestType requesttype, int status, String errorMsg) 
	{
		KJLoger.debug("############NetWorkStateService[failed]:receive" + errorMsg);
		
		// This case is checked first. While a local gateway connection stands, a failed credential
		// login still counts as success.
		if(requesttype == BusinessRequestType.REMOTE_LOGIN && isLocalValUser)
		{
			loginSuccess = true;
			isRunning = false;
			isLocalValUser = false;
		}
		else if(requesttype == BusinessRequestType.GET_LOCALGW)
		{
			changeToRemoteLogin();
			MemoryDataManager.clearGwMap();
		}
		
		else if (requesttype == BusinessRequestType.REMOTE_LOGIN
				|| requesttype == BusinessRequestType.GET_GWLIST
				|| requesttype == BusinessRequestType.PWDCHECK
				)
		{
			try{
			remoteLoginFailed();
			}
			catch(Exception e){
				KJLoger.debug("NetWorkStateService[failed]:" + e.getMessage());			
			}
		}
		else
		{
			KJLoger.debug("NetWorkStateService[failed]:RequessType=" + requesttype + ", " + errorMsg);
		}		
	}

	/**
	 * Only clears isRunning, so the result reported in run() is whatever loginSuccess holds at
	 * that point.
	 */
	private void remoteLoginFailed()
	{
		KJLoger.debug("NetWorkStateService[failed]:---remotelogin failed");		
		isRunning = false;
	}
	
	
	/**
	 * Reflects the latest run. It is false while a run is in progress, because run() resets it at
	 * the start.
	 */
	public static boolean isLoginSuccess()
	{
		return loginSuccess;
	}
}
