/*
 * Declares the common HTTP contract for the smart home app and chooses the concrete client by
 * network control mode. Local mode uses LocalModeHttp and remote mode uses RemoteModeHttp. The
 * static loginMode decides which singleton the no-argument getInstance() returns, so it must be
 * set before a caller asks for an instance. The static curGwInfo holds the current gateway's
 * details for all callers.
 */
package com.h3c.shome.app.data.http;

import com.h3c.shome.app.data.entity.GWInfoEntity;

import org.kymjs.kjframe.KJHttp;

/**
 * 智能家居
 * http 基抽象类
 */
public abstract class AbsSmartHomeHttp {

	public static final String APP_VERSION = "1.0";
	public static final String APPLICATION = "application/json";

	/**
	 * 网络控制模式
	 */
	public static enum LoginModeEnum {
		CTRL_MODEL_LOCATION, CTRL_MODEL_REMOTE,
	}
	
	public static enum MessageType{
		GET_DEVICES_BY_TYPE, GET_DEVICES_BY_PORTNUM, UPDATE_DEVICE, SEND_COMMAND,
		AP_JOIN, CHECK_GWPWD,MOD_GWNAME,DEL_DEVICE,GET_GWLIST,DEL_GATEWAY,BIND_GW,GET_GWSTATUS,GET_GWVERSION,
		UPDATE_GWVERSION,GET_STATUS_IN_GWUPDATE,
		REG_USER, REMOTE_LOGIN, MOD_USER_PW, REST_USER_PW,USER_QUERY,GET_AUTHCODE,
		NEW_APP_VERSION,DOWNLOAD_APP_VERSION,UPGRADE_FLAG,GET_LOCALGW,GET_GWDEF_CFG,
		SCENE_SET,GET_GWCAPABILITY
	}
	
	/**
	 * Shared by all callers and defaults to local mode, so getInstance() returns the LocalModeHttp
	 * singleton until this is switched to CTRL_MODEL_REMOTE.
	 */
	public static LoginModeEnum loginMode = LoginModeEnum.CTRL_MODEL_LOCATION;
	public static GWInfoEntity curGwInfo = new GWInfoEntity();	
	
	// 网关型号编码
	public static String[] gwRule = {"9801A0TY","9801A0CG"};
	// B1 型号编码
	public static String[] magicB1Rule = {"9801A0VG","9801A0VH","9801A0W5","9801A0XD","9801A0XE"};
	public static String magicO2Rule = "9801A0X8";

	
	/**
	 * Implementations map MSG to a URL, send params, and report the outcome through callBack.
	 */
	public abstract void http(MessageType MSG,SHomeHttpParams params, SHomeHttpCallBack callBack);
	
	public abstract String getHttpUrlBf();
	
	public abstract String getHttpUrl(MessageType MSG);
	
	public abstract String getWebsocketURL();
	
	public abstract KJHttp getClient();
	
	public static AbsSmartHomeHttp getInstance() {
		if (loginMode == LoginModeEnum.CTRL_MODEL_REMOTE) {
			return RemoteModeHttp.getSubIns();
		} else {
			return LocalModeHttp.getSubIns();
		}
	}
	
	/**
	 * Makes the same choice from the given mode and ignores loginMode; any value other than
	 * CTRL_MODEL_REMOTE, null included, yields the local client.
	 */
	public static AbsSmartHomeHttp getInstance(LoginModeEnum loginModeEnum) {
		if (loginModeEnum == LoginModeEnum.CTRL_MODEL_REMOTE) {
			return RemoteModeHttp.getSubIns();
		} else {
			return LocalModeHttp.getSubIns();
		}
	}
}
