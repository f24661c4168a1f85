/*
 * Sends the app's requests straight to a gateway on the local network over HTTP port 80. A single
 * lazily created instance owns one KJHttp client with caching off and a 5-second timeout. The
 * gateway IP is supplied through setLocalServerIp and feeds both the HTTP base URL and the
 * websocket URL. http() merges string and integer parameters into one HttpParams, turns them into
 * a JSON body, and posts it to the path getHttpUrl selects for the message type.
 */
package com.h3c.shome.app.data.http;

import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.websocket.NetWorkStateService;

import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 属于app负责http操作的类
 */
public class LocalModeHttp extends AbsSmartHomeHttp {
	// 连接webserver的端口
	public static final int GATEWAY_SERVER_PORT = 80;

	// http连接的超时时间
	public static final int HTTP_TIMEOUT = 5000;

	// 中继连接时候的超时时间
	public static final int REPEATER_TIMEOUT = 30000;

	private static LocalModeHttp instance = null;

	private String localServerIp = "";

	private KJHttp kjhttp;

	private LocalModeHttp() {

		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		// 设置http的超时时间
		config.setTimeout(HTTP_TIMEOUT);
		kjhttp = new KJHttp(config);
	}

	/**
	 * Created on the first call and reused afterwards, so the constructor's timeout and cache
	 * settings apply to every local request.
	 */
	static AbsSmartHomeHttp getSubIns() {
		if (instance == null) {
			instance = new LocalModeHttp();
		}
		return instance;
	}

	@Override
	public String getHttpUrlBf() {
		// Builds the gateway IP followed by ":80"; while localServerIp is still empty the host
		// part is empty too.
		return "http://" + localServerIp + ":" + GATEWAY_SERVER_PORT;
	}

	@Override
	public String getHttpUrl(MessageType MSG) {
		String TmpUrl = "";
		
		switch (MSG) {
		case GET_DEVICES_BY_TYPE:
		case GET_DEVICES_BY_PORTNUM:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/getlist";
			break;
		case UPDATE_DEVICE:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/modify";
			break;
		case SEND_COMMAND:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/ctrl";
			break;
		case AP_JOIN:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/jionable";
			break;
		case CHECK_GWPWD:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/pwdcheck";
			break;
		case MOD_GWNAME:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/modgwname";
			break;		
		case DEL_DEVICE:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/delete";
			break;
		case GET_LOCALGW:
			TmpUrl = getHttpUrlBf() + "/ihomers/gwsn";
			break;
		case GET_GWDEF_CFG:
			TmpUrl = getHttpUrlBf() + "/ihomers/gwcfg";
			break;
		case SCENE_SET:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/scene";
			break;
		case GET_GWCAPABILITY:
			TmpUrl = getHttpUrlBf() + "/ihomers/app/getRouteCapability";
			break;
		// Types without a local path, such as REG_USER or GET_GWLIST, get an empty URL.
		default:
			TmpUrl = "";
			break;
		}

		return TmpUrl;
	}

	@Override
	public void http(MessageType messagetype, SHomeHttpParams params, SHomeHttpCallBack callBack) {
		HttpParams hp = new HttpParams();

		if (params != null) {
			if (params.getStrMap().size() > 0) {
				Set<String> keys = params.getStrMap().keySet();
				for (String key : keys) {
					hp.put(key, params.getStrMap().get(key));
				}
			}
			// Integer values are sent as their decimal text, so every parameter reaches the JSON
			// body as a string.
			if (params.getIntMap().size() > 0) {
				Set<String> keys = params.getIntMap().keySet();
				for (String key : keys) {
					hp.put(key, params.getIntMap().get(key).toString());
				}
			}
		}

		switch (messagetype) {
		// These four types are posted without the app network-state check that the next group
		// applies.
		case CHECK_GWPWD:
		case GET_LOCALGW:
		case GET_GWDEF_CFG:
		case GET_GWCAPABILITY:
			String params_post = GsonUtil.getParamWithJson(hp.urlParams);
			// 参数中可能含有网关密码，不写入日志
			KJLoger.debug("--local--url=" + getHttpUrl(messagetype));
			hp.putJsonParams(params_post);
			kjhttp.jsonPost(getHttpUrl(messagetype), hp, false, callBack);
			break;
		case GET_DEVICES_BY_TYPE:
		case GET_DEVICES_BY_PORTNUM:
		case UPDATE_DEVICE:
		case SEND_COMMAND:
		case AP_JOIN:
		case MOD_GWNAME:
		case DEL_DEVICE:
		case SCENE_SET:
			// 应用网络状态不正常时直接返回失败
			if (!NetWorkStateService.isAppNormal()) {
				callBack.failed(RetCodeEnum.RET_FAILED.getRetCode(), "");
				return;
			}
			String params_general = GsonUtil.getParamWithJson(hp.urlParams);
			KJLoger.debug("--local--url=" + getHttpUrl(messagetype) + "---param:" + params_general);
			hp.putJsonParams(params_general);
			kjhttp.jsonPost(getHttpUrl(messagetype), hp, false, callBack);
			break;
		// Any other message type sends nothing and never calls the callback back.
		default:
			break;
		}
	}

	public String getLocalServerIp() {
		return localServerIp;
	}

	public void setLocalServerIp(String localServerIp) {
		this.localServerIp = localServerIp;
	}

	@Override
	public String getWebsocketURL() {
		// The websocket uses port 20080 instead of the HTTP port, and the method returns null
		// until a gateway IP has been set.
		return "".equals(localServerIp) ? null : "ws://" + localServerIp + ":20080";
	}

	@Override
	public KJHttp getClient() {
		return kjhttp;
	}
}
