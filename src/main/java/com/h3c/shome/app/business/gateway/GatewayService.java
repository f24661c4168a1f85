/*
 * Declares the gateway operations the app can request: binding, listing, deleting and renaming
 * gateways, checking the control password, finding gateways on the LAN and reading status, default
 * settings and capability. In GatewayServiceImpl, the overloads that take an IAsyncOptResult hand
 * the outcome to that callback, and the others report it through the UI notifiers.
 */
package com.h3c.shome.app.business.gateway;

import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

/**
 * 网关模块service接口 
 */
public interface GatewayService extends Service {
	
	void bindGw(String userName, String gwSn);
	
	void bindGw(String userName, String gwSn, IAsyncOptResult result);
	
	void delGw(String gwSn,String userName);
	
	void getLocalGw();
	
	void getLocalGw(String ipAddr, IAsyncOptResult result);
	
	void getGwList(String userName);
	
	void getGwList(String userName, IAsyncOptResult result);
	
	void getGwPwd(String gwSn,String filter);
	
	void updateGwPwd(String gwSn,String userName,
			String gwPassword);
	
	void getGwStatus(String gwSn);
	
	void modGwName(String gwName);
	
	void getGwVersion();
	
	void updateGwVersion();
	
	void getStatusOfUpdating();
		
	void gwPwdCheck(String gwPwd);
	
	void gwPwdCheck(String gwPwd, AbsSmartHomeHttp.LoginModeEnum loginMode);
	
	void gwPwdCheck(String gwPwd, AbsSmartHomeHttp.LoginModeEnum loginMode, IAsyncOptResult result);
	
	void searchLanGw(String netSegment, String wifiIP);	
	
	void sendBroadCast();
	
	void getGwDefCfg();
	
	void getGwCapability(String gwSn);
}
