/*
 * Sends remote-mode requests to a back-end server, either as JSON POSTs over one shared KJHttp
 * client or as forwarded messages through the websocket service. The ws, http and https base URLs
 * are built from the ShomeConfig address and ports when the class loads, and the reset methods
 * rebuild them later. getHttpUrl maps a message type to an endpoint. http picks the path: device
 * and gateway operations become a JSON message text tagged with a forwardType number and go to
 * WebsocketService, while account and gateway-list operations copy their parameters into
 * HttpParams and are posted. setAuthentication supplies the user name used as the websocket
 * sender.
 */
package com.h3c.shome.app.data.http;

import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.common.ShomeConfig;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.SendedMessageEntity;
import com.h3c.shome.app.data.websocket.WebsocketService;

import java.util.Set;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 远程模式下的http处理
 */
public class RemoteModeHttp extends AbsSmartHomeHttp {

    /**
     * Created lazily by getSubIns and reused afterwards.
     */
    private static RemoteModeHttp instance;

    /**
     * Static client built in the constructor; used by http and returned by getClient.
     */
    private static KJHttp kjhttp;
    /*websocket服务器地址*/
    public static String WEBSOCKETURL = "ws://" + (ShomeConfig.serverHttpPort != null
                                                    && !"".equals(ShomeConfig.serverHttpPort) ? (ShomeConfig.serverAddress
                                                    + ":" + ShomeConfig.serverHttpPort) : ShomeConfig.serverAddress) + "/smarthomeback/websocket";
    /*Http服务器地址*/
    public static String HTTP_REMOTESERVICEURL = "http://" + (ShomeConfig.serverHttpPort != null
                                                    && !"".equals(ShomeConfig.serverHttpPort) ? (ShomeConfig.serverAddress
                                                    + ":" + ShomeConfig.serverHttpPort) : ShomeConfig.serverAddress) + "/smarthomeback/rest";
    public static String HTTPS_REMOTESERVICEURL = "https://" + (ShomeConfig.serverHttpsPort != null
                                                    && !"".equals(ShomeConfig.serverHttpsPort) ? (ShomeConfig.serverAddress
                                                    + ":" + ShomeConfig.serverHttpsPort) : ShomeConfig.serverAddress) + "/smarthomeback/rest";
    /**
     * Sent as the "token" header, but only for DEL_GATEWAY, GET_GWSTATUS, BIND_GW and GET_GWLIST.
     */
    public static String token = "";
    /**
     * Kept only when it splits on ':' into exactly two parts; otherwise it is reset to "".
     */
    private String authentication = "";
    /**
     * Sender name for websocket forwards; stays "" until setAuthentication receives a two-part
     * value.
     */
    private String userName = "";//用户名

    /**
     * Builds the shared client with zero cache time and a 5000 timeout; because kjhttp is static,
     * getSubIns keeping one instance keeps one client.
     */
    private RemoteModeHttp() {
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        config.setTimeout(5000);
        kjhttp = new KJHttp(config);
    }

    /**
     * Package-private lazy accessor for the single instance.
     */
    static AbsSmartHomeHttp getSubIns() {
        if (instance == null) {
            instance = new RemoteModeHttp();
        }
        return instance;
    }

    @Override
    public String getHttpUrlBf() {

        // Plain-http base, used instead of the https base for USER_QUERY, NEW_APP_VERSION and
        // UPGRADE_FLAG.
        return HTTP_REMOTESERVICEURL;
    }

    @Override
    public String getHttpUrl(MessageType mt) {
        // Stays "" for any type not listed below, such as the device operations that travel over
        // the websocket.
        String httpurl = "";
        switch (mt) {
            case GET_GWLIST:
                httpurl = HTTPS_REMOTESERVICEURL + "/token/app/gw/getGwList";
                break;
            case DEL_GATEWAY:
                httpurl = HTTPS_REMOTESERVICEURL + "/token/app/gw/deleteGw";
                break;
            case BIND_GW:
                httpurl = HTTPS_REMOTESERVICEURL + "/token/app/gw/bindGw";
                break;
            case GET_GWSTATUS:
                httpurl = HTTPS_REMOTESERVICEURL + "/token/app/gw/gwStatus";
                break;
            case REG_USER:
                httpurl = HTTPS_REMOTESERVICEURL + "/ihomers/user/userReg";
                break;
            case REMOTE_LOGIN:
                httpurl = HTTPS_REMOTESERVICEURL + "/ihomers/user/userLogin";
                break;
            case MOD_USER_PW:
                httpurl = HTTPS_REMOTESERVICEURL + "/ihomers/app/user/modifyPassword";
                break;
            case REST_USER_PW:
                httpurl = HTTPS_REMOTESERVICEURL + "/ihomers/app/user/resetPassword";
                break;
            case USER_QUERY:
                httpurl = getHttpUrlBf() + "/ihomers/user/userQuery";
                break;
            case GET_AUTHCODE:
                httpurl =  HTTPS_REMOTESERVICEURL + "/ihomers/app/getAuthCodeNew";
                break;
            case NEW_APP_VERSION:
                httpurl = getHttpUrlBf() + "/ihomers/getAppBestVerNew";
                break;
            case UPGRADE_FLAG:
                httpurl = getHttpUrlBf() + "/ihomers/getUpgradeFlag";
                break;
            default:
                break;
        }

        return httpurl;
    }

    @Override
    public void http(MessageType mt, SHomeHttpParams shhp, SHomeHttpCallBack shhcb) {
        HttpParams hp = new HttpParams();

        // Stays "" for HTTP-path types; a non-empty value later selects the websocket branch.
        String message = "";

        switch (mt) {
            case GET_DEVICES_BY_TYPE:
            case GET_DEVICES_BY_PORTNUM:
                // wsMsgBuilder leaves the object open with a trailing comma, so appending
                // forwardType closes it: string map {name:"a"} and int map {port:3} give
                // {"name":"a","port":3,"forwardType":0}.
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":0}";
                hp.put("message", message);
                break;
            case UPDATE_DEVICE:
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":1}";
                hp.put("message", message);
                break;
            case SEND_COMMAND:
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":2}";
                hp.put("message", message);
                break;
            case AP_JOIN:
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":3}";
                hp.put("message", message);
                break;
            case CHECK_GWPWD:
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":4}";
                hp.put("message", message);
                break;
            case MOD_GWNAME:
                message =  wsMsgBuilder(shhp);
                message += "\"forwardType\":5}";
                hp.put("message", message);
                break;
            case DEL_DEVICE:
                message = wsMsgBuilder(shhp);
                message += "\"forwardType\":6}";
                hp.put("message", message);
                break;
            case GET_GWCAPABILITY:
                message = wsMsgBuilder(shhp);
                // Gateway capability queries are tagged 14; the other forward types here run 0 to
                // 6.
                message += "\"forwardType\":14}";
                hp.put("message", message);
                break;
            case GET_GWLIST:
            case REG_USER:
            case REMOTE_LOGIN:
            case MOD_USER_PW:
            case REST_USER_PW:
            case USER_QUERY:
            case GET_AUTHCODE:
            case NEW_APP_VERSION:
            case UPGRADE_FLAG:
            	// Parameters are copied flat into the request, leaving out ctrlPassword and gwSn
            	// so neither reaches these endpoints.
            	if (null != shhp) {// 若有入参
                    if (shhp.getStrMap().size() > 0) {// 若字符串入参不为空
                        Set<String> keys = shhp.getStrMap().keySet();
                        for (String key : keys) {// 遍历入参，加入http请求的入参
                            if (!"ctrlPassword".equals(key) //仅入参中无ctrlPassword、gwSn入参的 值传递
                            	&& !"gwSn".equals(key)) {
                                hp.put(key, shhp.getStrMap().get(key));
                            }
                        }
                    }
                    if (shhp.getIntMap().size() > 0) {// 若整形入参不为空
                        Set<String> keys = shhp.getIntMap().keySet();
                        for (String key : keys) {// 遍历入参，加入http请求的入参
                            // Integer values are turned into strings, since HttpParams stores
                            // text.
                            hp.put(key, shhp.getIntMap().get(key).toString());
                        }
                    }
                }
                break;
            case DEL_GATEWAY:
            case BIND_GW:
            case GET_GWSTATUS:
                // These gateway calls keep gwSn but still drop ctrlPassword.
                if (null != shhp) {// 若有入参
                    if (shhp.getStrMap().size() > 0) {// 若字符串入参不为空
                        Set<String> keys = shhp.getStrMap().keySet();
                        for (String key : keys) {// 遍历入参，加入http请求的入参
                            if (!"ctrlPassword".equals(key) ) {//仅入参中无ctrlPassword入参的 值传递
                                hp.put(key, shhp.getStrMap().get(key));
                            }
                        }
                    }
                    if (shhp.getIntMap().size() > 0) {// 若整形入参不为空
                        Set<String> keys = shhp.getIntMap().keySet();
                        for (String key : keys) {// 遍历入参，加入http请求的入参
                            hp.put(key, shhp.getIntMap().get(key).toString());
                        }
                    }
                }
                break;
            case GET_LOCALGW:
            case SCENE_SET:
                // Returns without calling shhcb, so the caller gets neither success nor failure
                // for these types.
                return;
            default:
                break;
        }

        if ("".equals(message)) {// message为空，走http通道
            // Only these four gateway endpoints carry the token header; login and registration go
            // without it.
            if (mt == MessageType.DEL_GATEWAY  
            		|| mt == MessageType.GET_GWSTATUS
            		|| mt == MessageType.BIND_GW
            		|| mt == MessageType.GET_GWLIST) {
                KJLoger.debug("-----token header set");
                hp.putHeaders("token", token);
            }
            KJLoger.debug(getHttpUrl(mt));

            // The collected url parameters are turned into one JSON body, so the server receives
            // JSON rather than form fields.
            String json = GsonUtil.getParamWithJson(hp.urlParams);
            KJLoger.debug("--remote--httpurl=" + getHttpUrl(mt) + "---param:" + json);
            hp.putJsonParams(json);

            kjhttp.jsonPost(getHttpUrl(mt), hp, false, shhcb);
        } else {
            // With the app network marked abnormal, websocket forwards fail at once with
            // RET_FAILED; CHECK_GWPWD is still sent so the control password can be checked.
            if (!NetWorkStateService.isAppNormal()
                    && mt != MessageType.CHECK_GWPWD) {//APP网络异常时，不能通过webscoket操作,controlpwd校验除外
                shhcb.failed(RetCodeEnum.RET_FAILED.getRetCode(), "");
            } else {
                //模拟http消息发下，转换websocket消息
                KJLoger.debug(message);
                // Addressed by the current user name and the serial of AbsSmartHomeHttp.curGwInfo,
                // so a current gateway must be set before these operations.
                WebsocketService.sendMessage(SendedMessageEntity.OptType.FORWARD_MSG, userName,
                        AbsSmartHomeHttp.curGwInfo.getGateWaySn(), message, shhcb);
            }
        }
    }
    /**
     * 转换成websocket消息的Message字段
     *
     * @param shhp httpParams
     */
    public String wsMsgBuilder(SHomeHttpParams shhp) {
        // Builds the opening of a JSON object from both maps; with null or empty params it returns
        // just "{", which the caller still closes with forwardType.
        String message = "{";
        if (null != shhp) {// 若有入参
            if (shhp.getStrMap().size() > 0) {// 若字符串入参不为空
                Set<String> keys = shhp.getStrMap().keySet();
                for (String key : keys) {
                    // command and appliances are inserted unquoted, so their values must already
                    // be JSON text; every other string is quoted by GsonUtil.
                    if ("command".equals(key) || "appliances".equals(key)) {
                        String command = shhp.getStrMap().get(key);
                        message += "\"" + key + "\":" + command + ",";
                    } else {
                        message += "\"" + key + "\":" + GsonUtil.quote(shhp.getStrMap().get(key)) + ",";
                    }
                }
            }
            if (shhp.getIntMap().size() > 0) {// 若整型入参不为空
                Set<String> keys = shhp.getIntMap().keySet();
                for (String key : keys) {
                    // Integer values are written as bare numbers.
                    message += "\"" + key + "\":" + shhp.getIntMap().get(key) + ",";
                }
            }
        }

        return message;
    }

    /**
     * 获取authentication
     *
     */
    public String getAuthentication() {
        return authentication;
    }
    /**
     * 设置authentication
     *
     */
    public void setAuthentication(String authentication) {


        // Example: "u1:p" stores the whole value and userName "u1"; "u1" alone or "u1:" (a
        // trailing empty part is dropped by split, leaving one part) clears both fields.
        if((null == authentication)
                || (null == authentication.split(":"))
                || (authentication.split(":").length != 2)){
            this.authentication = "";
            this.userName = "";
        }else{
            this.authentication = authentication;
            this.userName = authentication.split(":")[0];
        }



    }
    /**
     * 获取userName
     *
     */
    public String getUserName() {
        // Empty until a valid authentication has been set.
        return userName;
    }

    /**
     * @return the websocketurl
     */
    @Override
    public String getWebsocketURL() {
        // Returns the value built at class load or by the last resetWebsocketURL call.
        return WEBSOCKETURL;
    }

    /**
     * Rebuilds the websocket URL from the current ShomeConfig address and http port; call after
     * those settings change, since the static field is not updated on its own.
     */
    public static void resetWebsocketURL() {
        RemoteModeHttp.WEBSOCKETURL = "ws://" + (
                ShomeConfig.serverHttpPort != null
                        && !"".equals(ShomeConfig.serverHttpPort) ?
                        (ShomeConfig.serverAddress
                                + ":"
                                + ShomeConfig.serverHttpPort)
                        : ShomeConfig.serverAddress)
                + "/smarthomeback/websocket";

    }

    /**
     * Same rule for the plain-http base used by getHttpUrlBf.
     */
    public static void resetHttpUrlBf() {
        RemoteModeHttp.HTTP_REMOTESERVICEURL = "http://" + (
                ShomeConfig.serverHttpPort != null
                        && !"".equals(ShomeConfig.serverHttpPort) ?
                        (
                                ShomeConfig.serverAddress
                                        + ":"
                                        + ShomeConfig.serverHttpPort)
                        : ShomeConfig.serverAddress)
                + "/smarthomeback/rest";
    }

    /**
     * Same rule for the https base, which uses serverHttpsPort instead of serverHttpPort.
     */
    public static void resetHttpsUrlBf() {
        RemoteModeHttp.HTTPS_REMOTESERVICEURL = "https://" + (
                ShomeConfig.serverHttpsPort != null
                        && !"".equals(ShomeConfig.serverHttpsPort) ?
                        (
                                ShomeConfig.serverAddress
                                        + ":"
                                        + ShomeConfig.serverHttpsPort)
                        : ShomeConfig.serverAddress)
                + "/smarthomeback/rest";
    }

    @Override
    public KJHttp getClient() {
        // Exposes the shared client that http posts through.
        return kjhttp;
    }
}
