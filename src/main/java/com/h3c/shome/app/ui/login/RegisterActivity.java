/*
 * Runs a phone-number sign-up screen. Tapping the code button checks whether the number is already
 * registered and, only if it is not, requests an SMS auth code. A returned six-character code
 * starts a 60-second resend countdown and a 5-minute expiry timer. Tapping OK checks the fields,
 * that a code was fetched, that the number is unchanged and that the code matches, then registers
 * with an MD5-hashed password. After registration succeeds it logs in with the same credentials
 * and moves to the next screen. Results come back through success and failed, switched on the
 * request type.
 */
package com.h3c.shome.app.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CodeCountDownTimer;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.EditForBtnWatcher;
import com.h3c.shome.app.common.GetcodeBtnTextWatcher;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class RegisterActivity extends AsyncActivity {

	private static final int AUTHCODE_GETAGAIN_TIME = 60 * 1000;	//60 second;
	/**
	 * After this time CodeAgedTimer overwrites the stored code with a marker, so even a correct
	 * entry is then rejected as expired.
	 */
	private static final int AUTHCODE_AGING_TIME = 5 * 60 * 1000;	//300 second;
	private static final int AUTHCODE_TIME_INTERVAL = 1 * 1000;		//1 second;

	@BindView(id = R.id.userregister_tb_topbar, click = false)
	RelativeLayout mRlTopbar; 
	
	@BindView(id = R.id.userregister_et_username, click = false)
	EditText mEtUserName;
	
	@BindView(id = R.id.userregister_btn_authcode, click = true)
	Button mBtnAuthCode;
	
	@BindView(id = R.id.userregister_et_authcode, click = false)
	EditText mEtAuthCode;
	
	@BindView(id = R.id.userregister_et_userpwd, click = true)
	EditText mEtUserPwd;
	
	@BindView(id = R.id.userregister_rl_pwdvisibility, click = true)
	RelativeLayout mRlPwdvisibility;
	
	@BindView(id = R.id.userregister_iv_pwdvisibility, click = false)
	ImageView mIvPwdvisibility;
	
	@BindView(id = R.id.userregister_btn_ok, click = true)
	Button mBtnOk;
	
	@BindView(id = R.id.userregister_tv_msg, click = true)
	TextView mTvDirLogin;
	
	private CodeAgedTimer agedTimer;
	private CodeCountDownTimer timer;
	/**
	 * Null until a GET_AUTHCODE success stores a six-character code; it becomes "codeAged" on
	 * expiry and is reset to null in onDestroy.
	 */
	private String authCode = null;
	/**
	 * 0 means the password is masked and 1 means it is shown; only pwdVisibility flips it.
	 */
	private int PWD_TAG = 0;
	private GetcodeBtnTextWatcher watcher;
	/**
	 * The number captured when the code button was tapped; registration sends this value, and OK
	 * refuses to go on if the field has changed since.
	 */
	private String user = null;
	/**
	 * Holds the name and MD5 password before the register and login calls; REMOTE_LOGIN reads it
	 * to build the authentication string, and REG_USER saves it.
	 */
	UserEntity lastLoginUser = new UserEntity();  // remember the last login user

	/**
	 * Chooses where a successful login leads; it stays false when the intent has no extras or
	 * lacks the key.
	 */
	private boolean isUserMan = false;
	UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_userregister);
	}

	@Override
	public void initData(){
		super.initData();
		Intent intent=getIntent();
		Bundle b=intent.getExtras(); 
		if(b!=null){
			isUserMan = b.getBoolean("isUserMan");
		}
	}

	/**
	 * Initialize view.
	 */
	@Override
	public void initWidget() {
		initTopbar();

		// onFinish reads watcher, which is only assigned further down; this works because the
		// timer is started only from success, after initWidget has run.
		timer = new CodeCountDownTimer(this, AUTHCODE_GETAGAIN_TIME, AUTHCODE_TIME_INTERVAL, mBtnAuthCode) {
			@Override
			public void onFinish() {
				super.onFinish();
				RegisterActivity.this.watcher.setCountDown(false);
			}
		};
		agedTimer = new CodeAgedTimer(AUTHCODE_AGING_TIME, AUTHCODE_TIME_INTERVAL);
		super.initWidget();
		mBtnAuthCode.setClickable(false);
		mBtnOk.setClickable(false);
		mBtnOk.setAlpha(0.5f);

		mEtUserPwd.setInputType(129);
		mEtUserPwd.setTypeface(Typeface.DEFAULT);
		mEtUserPwd.setTransformationMethod(new PasswordTransformationMethod());
		// Caps the number at 11 characters, the length the phone-number checks work with.
		mEtUserName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

		// The countdown flag on this watcher is set true when a code arrives, and set false when
		// the resend timer ends or the number changes.
		watcher = new GetcodeBtnTextWatcher(this, mEtUserName, mBtnAuthCode);
		watcher.setCountDown(false);
		mEtUserName.addTextChangedListener(watcher);
		mEtUserName.addTextChangedListener(new EditForBtnWatcher(3, mEtUserName, mEtUserPwd, mEtAuthCode, mBtnOk));
		mEtUserPwd.addTextChangedListener(new EditForBtnWatcher(3, mEtUserName, mEtUserPwd, mEtAuthCode, mBtnOk));
		mEtAuthCode.addTextChangedListener(new EditForBtnWatcher(3, mEtUserName, mEtUserPwd, mEtAuthCode, mBtnOk));
		// Keeps the password to at most 16 characters.
		mEtUserPwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, mEtUserPwd));
	}

	private void initTopbar() {
		int layoutId = R.id.userregister_tb_topbar;
		TextView mTvTitle =  (TextView) mRlTopbar.findViewById(R.id.topbar_tv_title);;
		mTvTitle.setTextColor(getResources().getColor(R.color.forget_pwd_txtcolor));
		String Title = getResources().getString(R.string.reg_user);
		ImageView leftImageView = (ImageView) mRlTopbar.findViewById(R.id.topbar_iv_left);
		leftImageView.setImageResource(R.drawable.back_black);

		View.OnClickListener listener=new View.OnClickListener() {

			@Override
			public void onClick(View v){
				switch (v.getId()){
					case R.id.topbar_rl_left:
						finish();
						break;
					default:
						break;
				}
			}
		};
		// The back arrow's click handler only closes the screen; other ids are ignored.
		setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	}

	@Override
	public void widgetClick(final View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.userregister_tv_msg:
				finish();
				break;
			case R.id.userregister_et_userpwd:
				// Keeps the cursor at its current position and shows it again, undoing the hidden
				// cursor left by pwdVisibility.
				int index = mEtUserPwd.getSelectionStart();
				mEtUserPwd.setSelection(index);
				mEtUserPwd.setCursorVisible(true);
				break;
			case R.id.userregister_rl_pwdvisibility:
				pwdVisibility();
				break;

			case R.id.userregister_btn_authcode:
				// Capturing the number here ties the code that comes back to this number.
				user = mEtUserName.getText().toString();
				userQuery(user);
				break;

			case R.id.userregister_btn_ok:
				String name = mEtUserName.getText().toString();
				String pwd = mEtUserPwd.getText().toString();
				String code = mEtAuthCode.getText().toString();
				// The checks run in order: name and password, code typed, code fetched, number
				// unchanged, code correct. user cannot be null at the equals check, because
				// authCode is only set after a code request, and that request runs only after user
				// was captured.
				if(checkNameAndPwd(name, pwd)){
					if (code == null || code.equals("")) {
						ViewInject.toast(getString(R.string.msg_setcode_first));
						break;
					}
					if (authCode == null || authCode.equals("")) {
						ViewInject.toast(getString(R.string.msg_not_get_authcode));
						break;
					}
					// When the number was edited after the code was sent, the resend countdown is
					// stopped and the button is restored, so a code can be fetched for the new
					// number.
					if(!user.equals(name)){
						ViewInject.toast(getString(R.string.msg_user_changed));
						timer.cancel();
						if(watcher!=null)
							watcher.setCountDown(false);
						mBtnAuthCode.setText(getString(R.string.getcode_again));
						mBtnAuthCode.setBackground(getResources().getDrawable(R.drawable.btn_blue));
						mBtnAuthCode.setTextSize(17);
						mBtnAuthCode.setClickable(true);
						break;
					}
					boolean codeIsRight = checkAuthCode(code, authCode);
					if(codeIsRight){
						registerUser();
					}
				}
				break;
		}
	}

	/**
	 * Blank or malformed numbers are stopped here with a toast, so no request is sent for them.
	 * Exceptions from the request are only printed.
	 */
	private void userQuery(final String userName) {
		if (CommonUtils.isBlank(userName)) {
			ViewInject.toast(getString(R.string.msg_username_empty));
			return;
		}
		if (!CommonUtils.isPhoneNum(userName)) {
			ViewInject.toast(getString(R.string.msg_pn_format_wrong));
			return;
		}
		try {
			us.userQuery(userName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getAuthCode(final String userName) {
		// The digest is the MD5 of the number, the device id and the number again, all joined. For
		// number N and id D it hashes "NDN", and D is sent alongside it.
		final String imei = ((TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE)).getDeviceId();
		String digest = CommonUtils.encryptMD5(userName+imei+userName);
		try {
			us.getAuthCode(userName, digest, imei);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The password rules are checked again and the password is hashed with MD5. The hash is then
	 * sent with the captured number and kept in lastLoginUser for the login that follows.
	 */
	private void registerUser() {
		String pwStr = mEtUserPwd.getText().toString();
		if (!CommonUtils.validUserPwd(getApplicationContext(),pwStr))
			return;
		final String addencryption = CommonUtils.encryptMD5(pwStr);
		UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
		try {
			lastLoginUser.setUserName(user);
			lastLoginUser.setUserPassword(addencryption);
			us.registerUser(user, addencryption);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches between shown and masked text and swaps the eye icon. The cursor is hidden
	 * afterwards, and a tap on the field shows it again.
	 */
	private void pwdVisibility() {
		if(PWD_TAG == 0){
			mIvPwdvisibility.setImageResource(R.drawable.pwd_visibility);
			mEtUserPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			PWD_TAG = 1;
		}else{
			mIvPwdvisibility.setImageResource(R.drawable.pwd_invisibility);
			mEtUserPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			PWD_TAG = 0;
		}
		mEtUserPwd.setCursorVisible(false);
	}

	/**
	 * The expiry marker is checked first, so an expired code wins even if the entry matches. For
	 * example, stored "123456" becomes "codeAged" after five minutes, and entering "123456" then
	 * gives the expired toast.
	 */
	private boolean checkAuthCode(String codeString, String authCode) {
		boolean retRight = false;
		if(authCode.equals("codeAged")){
			ViewInject.toast(getString(R.string.msg_code_is_aged));
		}else if(codeString == null||"".equals(codeString)){
			ViewInject.toast(getString(R.string.msg_setcode_first));
		}else if(!codeString.equals(authCode)){
			ViewInject.toast(getString(R.string.msg_code_is_wrong));
		}else{
			retRight = true;
		}
		
		return retRight;
	}
	
	/**
	 * Rebuilds the credentials from the fields and hashes the password the same way as
	 * registration. Cached gateway data and the online and offline lists are cleared before the
	 * login request, so nothing from an earlier account carries over.
	 */
	private void userLogin(){
		final String userName = mEtUserName.getText().toString();
		final String passWord = mEtUserPwd.getText().toString();
		if(!checkNameAndPwd(userName, passWord)){
			hideProgressDialog();
			return;
		}
		final String pwd = CommonUtils.encryptMD5(passWord);
		lastLoginUser.setUserName(userName);
		lastLoginUser.setUserPassword(pwd);
		MemoryDataManager.clearGwMap();
		GwSwitchDeal.onLineGwList.clear();
		GwSwitchDeal.offLineGwList.clear();
		KJLoger.debug("RegisterActivity[remoteLogin]：userName="+userName);
		us.userLogin(userName, pwd);
	}
	
	@Override
	protected void onDestroy() {
		authCode = null;
		super.onDestroy();
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		switch (type) {
		case REMOTE_LOGIN:
		{
			RemoteModeHttp rmhttp = (RemoteModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE);
			// The remote HTTP client authenticates with "name:md5password", taken from the values
			// stored before the login.
			rmhttp.setAuthentication(lastLoginUser.getUserName()+":" +lastLoginUser.getUserPassword());
			// With isUserMan set it goes straight to the main screen. Otherwise it starts the
			// websocket service, resets the current gateway info and opens gateway management.
			if(isUserMan){
				skipActivity(this, MainActivity.class);
			}else {
				WebsocketService.startWebscocketSS(this);
				AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
				skipActivity(this, GwManagerActivity.class);
			}
		}
			break;
		case USER_QUERY:
		{
			RetMsgCodeEnum msgCode = CommonUtils.getMsgCode(o.toString());
			// Only a not-exist answer goes on to request a code; any other message code shows the
			// user-exists toast.
			if(msgCode ==  RetMsgCodeEnum.RET_MSG_USER_NOT_EXIST){
				getAuthCode(user);
			}else{
				ViewInject.toast(RetMsgCodeEnum.RET_MSG_USER_EXIST.getMessage());
			}
		}
		break;
		case GET_AUTHCODE:
		{
			String getCode =CommonUtils.getAuthCode(o.toString());
			// A result that is not exactly six characters is ignored: nothing is stored and no
			// timer starts.
			if(getCode!=null&&getCode.length()==6){//only get the right  authCode 
				authCode = getCode;
				timer.start();
				agedTimer.start();
				if(watcher!=null)
					watcher.setCountDown(true);
			}
		}
		break;
		case REG_USER:
			// The login starts first, then stored user and gateway data are cleared and replaced
			// with the newly registered credentials.
			ViewInject.toast(getString(R.string.msg_reg_suc));
			userLogin();
			CommonUtils.clearUserAndGwAll();
			CommonUtils.updateByNameAndGw(lastLoginUser);
			break;

		default:
			break;
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		// Only three request types show the mapped error text. A failed REMOTE_LOGIN falls to the
		// default branch and is only logged.
		RetCodeEnum ret = CommonUtils.switchInteger(errorNo);
		KJLoger.debug("RegisterActivity[failed]:RequessType "+type+" ," + strMsg);
		switch(type){
		case USER_QUERY:
			ViewInject.toast(ret.getErrMsg());
			break;
		case GET_AUTHCODE:
			ViewInject.toast(ret.getErrMsg());
			break;
		case REG_USER:
			ViewInject.toast(ret.getErrMsg());
			break;
		default:
			break;
		}
	}
	/**
	 * Returns false and shows a toast for a blank field or a bad number; otherwise the result of
	 * the password rule check decides.
	 */
	public boolean checkNameAndPwd(String name,String pwd){
		if(CommonUtils.isBlank(name) || CommonUtils.isBlank(pwd)){
		    ViewInject.toast(getString(R.string.msg_reg_black));
		    return false;
		} else if (!CommonUtils.isPhoneNum(name)) {
			ViewInject.toast(getString(R.string.msg_pn_format_wrong));
			return false;
		} else {
			return CommonUtils.validUserPwd(getApplicationContext(), pwd);
		}
	}
	
	/**
	 * An inner timer that writes the activity's authCode when it finishes; its ticks do nothing.
	 */
	private class CodeAgedTimer extends CountDownTimer {
		public CodeAgedTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			authCode = "codeAged";
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

}
