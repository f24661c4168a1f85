/*
 * Implements the user account operations as asynchronous remote requests and reports each outcome
 * under a BusinessRequestType. A single instance is created and registered with ServiceFactory in
 * the static block, so callers get it from the factory rather than constructing it. Most methods
 * put their arguments into SHomeHttpParams, send them through the remote-mode AbsSmartHomeHttp
 * instance under a MessageType, and pass the reply to notifyTopAtySuccess or notifyTopAtyFail. The
 * login paths also change shared state: the token header goes into the static
 * RemoteModeHttp.token, the password is saved through CommonUtils, and the remote client's
 * credentials are set to username:password.
 */
package com.h3c.shome.app.business.user.impl;

import android.os.Handler;
import android.os.Message;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.BusinessUtils;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.MessageType;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.http.SHomeHttpParams;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.setting.AboutAppActivity;

import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 用户业务实现
 *
 */
public class UserServiceImpl implements UserService{

	public static boolean init = false;
	
	static{
		// Runs once when the class is loaded, and the constructor is private, so this is the only
		// instance the shown code creates.
		ServiceFactory.registerService(ServiceType.USER_SERVICE, new UserServiceImpl());
	}
	
	private UserServiceImpl(){
		
	}
	
	@Override
	public UserEntity getUser() {
		return null;
	}

	@Override
	public void saveUser(UserEntity ue) {
	}

	/**
	 * Sends the name and password as userName and userPassword under REG_USER and forwards the
	 * reply text without parsing it.
	 */
	@Override
	public void registerUser(final String username, final String password) {
		
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		params.put("userPassword", password);
		
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.REG_USER, params, new SHomeHttpCallBack(){
			
			@Override
			public void success(String t) {
				// A null or empty body is reported as failure code -2. The success notice on the
				// next statement is still sent after it, and the other callbacks in this class
				// follow the same pattern.
				if(t == null ||  t.equals("")){
					notifyTopAtyFail(BusinessRequestType.REG_USER, -2, "返回json为空");
				}
				
				notifyTopAtySuccess(BusinessRequestType.REG_USER, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.REG_USER, errorNo, strMsg);
			}
		});
	}

	/**
	 * Uses the same request path as registration, but the callback also captures the session token
	 * and stores the credentials that worked.
	 */
	@Override
	public void userLogin(final String username, final String password) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		params.put("userPassword", password);
		
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.REMOTE_LOGIN, params, new SHomeHttpCallBack(){
			// Reads the token header before delegating to super.onSuccess. Only the part before
			// the first ';' is kept, so a header of abc123;Path=/ stores abc123. A missing or
			// empty header leaves the previous token in place.
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String token = headers.get("token");
				KJLoger.debug("-----token success");
				if(token != null && !"".equals(token)){
					RemoteModeHttp.token = token.split(";")[0];
				}
				super.onSuccess(headers, t);
			}
			
			@Override
			public void success(String t) {
				if(t == null ||  t.equals("")){
					notifyTopAtyFail(BusinessRequestType.REMOTE_LOGIN, -2, "返回json为空");
				}
				
				// Saves the password that succeeded under this user name. It then gives the remote
				// client a credential such as user1:pw1 before the UI is notified.
				UserEntity ue = new UserEntity();
				ue.setUserName(username);
				ue.setUserPassword(password);
				
				CommonUtils.updatePwdByName(ue);
				
				AbsSmartHomeHttp ap = AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
				((RemoteModeHttp)ap).setAuthentication(username+":"+password);
				
				notifyTopAtySuccess(BusinessRequestType.REMOTE_LOGIN, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.REMOTE_LOGIN, errorNo, strMsg);
			}
		});
	}

	/**
	 * The keys userOldPass and userNewPass carry both passwords. Only the token is refreshed here;
	 * the stored password and the client credential are left unchanged.
	 */
	@Override
	public void modifiUserPassword(final String username, String oldPassword, String newPassword) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		params.put("userOldPass", oldPassword);
		params.put("userNewPass", newPassword);
		
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.MOD_USER_PW, params, new SHomeHttpCallBack(){
			
			// Unlike userLogin, this callback reads the token after super.onSuccess has run.
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				String token = headers.get("token");
				KJLoger.debug("-----token success");
				if(token != null && !"".equals(token)){
					RemoteModeHttp.token = token.split(";")[0];
				}
			}
			
			
			@Override
			public void success(String t) {
				if(t == null ||  t.equals("")){
					notifyTopAtyFail(BusinessRequestType.MOD_USER_PW, -2, "返回json为空");
				}
				notifyTopAtySuccess(BusinessRequestType.MOD_USER_PW, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.MOD_USER_PW, errorNo, strMsg);
			}
		});
	}

	/**
	 * Sends the new password under userPassword as a REST_USER_PW request and forwards the outcome
	 * unchanged.
	 */
	@Override
	public void resetPassword(String username, String password) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		params.put("userPassword", password);
		
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.REST_USER_PW, params, new SHomeHttpCallBack(){
			
			@Override
			public void success(String t) {
				if(t == null ||  t.equals("")){
					notifyTopAtyFail(BusinessRequestType.REST_USER_PW, -2, "返回json为空");
				}
				
				notifyTopAtySuccess(BusinessRequestType.REST_USER_PW, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.REST_USER_PW, errorNo, strMsg);
			}
		});
	}

	/**
	 * Queries by user name alone and reports the raw reply as USER_QUERY.
	 */
	@Override
	public void userQuery(String username) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.USER_QUERY, params, new SHomeHttpCallBack(){
			
			@Override
			public void success(String t) {
				if(t == null ||  t.equals("")){
					notifyTopAtyFail(BusinessRequestType.USER_QUERY, -2, "返回json为空");
				}
				
				notifyTopAtySuccess(BusinessRequestType.USER_QUERY, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.USER_QUERY, errorNo, strMsg);
			}
		});
	}

	/**
	 * Sends the user name with the two phone fields under the keys phoneSnVerify and phoneSn, and
	 * reports the outcome as GET_AUTHCODE.
	 */
	@Override
	public void getAuthCode(String userName, String phoneSnV, String phoneSn) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", userName);
		params.put("phoneSnVerify", phoneSnV);
		params.put("phoneSn", phoneSn);
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.GET_AUTHCODE, params, new SHomeHttpCallBack(){
			@Override
			public void success(String t) {
				if(t== null || "".equals(t)){
					notifyTopAtyFail(BusinessRequestType.GET_AUTHCODE, -2, "返回json为空");
				}
				notifyTopAtySuccess(BusinessRequestType.GET_AUTHCODE, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.GET_AUTHCODE, errorNo, strMsg);
			}
			
		});
	}
	
	/**
	 * Both notify helpers only delegate to BusinessUtils. The request type passed in tells the
	 * receiver which operation finished.
	 */
	private void notifyTopAtySuccess(BusinessRequestType brt, String t){
		BusinessUtils.notifyUiSuccess(brt, t);
	}
	
	private void notifyTopAtyFail(BusinessRequestType brt, int errorNo, String strMsg){
		BusinessUtils.notifyUiFailed(brt, errorNo, strMsg);
	}

	/**
	 * Performs the same login as the two-argument userLogin but builds the request itself. It
	 * posts a JSON body to the fixed userLogin path on the remote service URL and reports to the
	 * caller's result object instead of the UI.
	 */
	@Override
	public void userLogin(final String username, final String password,final IAsyncOptResult result) {
		HttpParams params = new HttpParams();
		params.put("userName", username);
		params.put("userPassword", password);
		
		RemoteModeHttp shhttp = (RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
		String url = RemoteModeHttp.HTTPS_REMOTESERVICEURL + "/ihomers/user/userLogin";
		
		// Converts the form parameters collected above into a JSON body with GsonUtil; jsonPost
		// then sends that body to the URL.
		params.putJsonParams(GsonUtil.getParamWithJson(params.urlParams));
		
		shhttp.getClient().jsonPost(url,params, false, new SHomeHttpCallBack(){
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String token = headers.get("token");
				KJLoger.debug("-----token success");
				if(token != null && !"".equals(token)){
					RemoteModeHttp.token = token.split(";")[0];
				}
					
				super.onSuccess(headers, t);
			}
			
			@Override
			public void success(String t) {
				if(t == null ||  t.equals("")){
					// This failure goes to the caller's result, and the credential steps below
					// still run after it.
					result.failed(BusinessRequestType.REMOTE_LOGIN, -2, "返回json为空");
				}
				
				UserEntity ue = new UserEntity();
				ue.setUserName(username);
				ue.setUserPassword(password);

				CommonUtils.updatePwdByName(ue);

				AbsSmartHomeHttp ap = AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
				((RemoteModeHttp)ap).setAuthentication(username+":"+password);
				result.success(BusinessRequestType.REMOTE_LOGIN, t);
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
				result.failed(BusinessRequestType.REMOTE_LOGIN, errorNo, strMsg);
			}
		});
	}

	/**
	 * devType is sent as its decimal string, so 2 becomes "2", next to the current version string.
	 */
	@Override
	public void getNewVersion(String userName,	int devType, String curVersion) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", userName);
		params.put("devType", String.valueOf(devType));
		params.put("version", curVersion);
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.NEW_APP_VERSION, params, new SHomeHttpCallBack(){

			@Override
			public void success(String t) {
				if(t== null || "".equals(t)){
					notifyTopAtyFail(BusinessRequestType.GET_NEWVERSION, -2, "返回json为空");
				}
				notifyTopAtySuccess(BusinessRequestType.GET_NEWVERSION, t);
			}

			@Override
			public void failed(int errorNo, String strMsg) {
				notifyTopAtyFail(BusinessRequestType.GET_NEWVERSION, errorNo, strMsg);
			}
			
		});
	}

	/**
	 * Holds the client for the current download. A new downloadApk call destroys any earlier
	 * client before creating its own, and success or failure destroys it again.
	 */
	KJHttp kjhttp ;
	@Override
	public void downloadApk(final String url, final String storeFilePath) {
		HttpConfig config = new HttpConfig();
		// Caching is off, and the timeout is 10*1000*60 = 600000 ms, which is ten minutes.
		config.cacheTime=0;
		config.setTimeout(10*1000*60);
		if(kjhttp!=null)
			kjhttp.destroy();
		kjhttp = new KJHttp(config);
		kjhttp.download(storeFilePath, url, new HttpCallBack() {
			
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				super.onSuccess(headers, t);
				KJLoger.debug("download apk success map. "+t);
			}
			
			// Turns the bytes into a string for the success notice, using an empty string when no
			// bytes arrived, and destroys the client before notifying.
			@Override
			public void onSuccess(byte[] t) {
				super.onSuccess(t);
				KJLoger.debug("download apk success byte. "+t);
				String str ;
				if(t==null){
					str = "";
				}else{
					str = t.toString();
				}
				if(kjhttp!=null)
					kjhttp.destroy();
				notifyTopAtySuccess(BusinessRequestType.DOWNLOAD_APK, str);
			}
			
			// Failure is logged, releases the client, and is reported as DOWNLOAD_APK with the
			// library's error number and message.
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.debug("download apk failed. "+strMsg);
				if(kjhttp!=null)
					kjhttp.destroy();
				notifyTopAtyFail(BusinessRequestType.DOWNLOAD_APK, errorNo, strMsg);
			}
			
			@Override
			public void onFinish() {
				KJLoger.debug("download apk finish.");
				super.onFinish();
			}
			
			// Sends progress to the about screen's handler as message 1, with the percentage as a
			// string. For example, count 2000 and current 500 give 100*500/2000 = 25, sent as
			// "25". A count of 0 would make this long division throw ArithmeticException.
			@Override
			public void onLoading(long count, long current) {
				KJLoger.debug("########################count = " + count + ",  current = "+current);
				Handler handler = AboutAppActivity.getHandler();
				Message msg = new Message();
				msg.what = 1;
				int rate = (int)(100L*current/count);
				msg.obj = String.valueOf(rate);
				handler.sendMessage(msg);
				KJLoger.debug("send message : "+ msg);
				super.onLoading(count, current);
			}
			
			@Override
			public void onPreStart() {
				super.onPreStart();
				KJLoger.debug("download apk onPreStart.");
			}
		});
		

	}

	/**
	 * Logs in again after a wrong-password logout. On success it stores the token and credentials
	 * as userLogin does, then asks NetWorkStateService to reconnect with the top activity instead
	 * of notifying the UI. The failure callback has an empty body.
	 */
	@Override
	public void userLoginForPwdWrong(final String username, final String password) {
		SHomeHttpParams params = new SHomeHttpParams();
		params.put("userName", username);
		params.put("userPassword", password);
		
		AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE).http(MessageType.REMOTE_LOGIN, params, new SHomeHttpCallBack(){
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				// Here super.onSuccess runs before the token header is read and stored.
				super.onSuccess(headers, t);
				String token = headers.get("token");
				KJLoger.debug("-----token success");
				if(token != null && !"".equals(token)){
					RemoteModeHttp.token = token.split(";")[0];
				}
			}
			
			// This callback has no empty-body check, so any success reply saves the credentials
			// and triggers the reconnect.
			@Override
			public void success(String t) {	
				UserEntity ue = new UserEntity();
				ue.setUserName(username);
				ue.setUserPassword(password);
				
				CommonUtils.updatePwdByName(ue);
				
				AbsSmartHomeHttp ap = AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
				((RemoteModeHttp)ap).setAuthentication(username+":"+password);
				//登录成功，再次连接远程
				NetWorkStateService.reLogin(KJActivityStack.create().topActivity());
			}
			
			@Override
			public void failed(int errorNo, String strMsg) {
			}
		});		
	}
}
