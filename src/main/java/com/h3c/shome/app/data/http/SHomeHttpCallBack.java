/*
 * Turns gateway HTTP replies into calls to a subclass's success or failed hooks. On some error
 * codes while the app is logged in, it also opens a dialog: one asks again for the management
 * password, one offers to open the router page after a factory reset, and one asks again for the
 * user password. onSuccess reads retCode from the body first, while onFailure passes transport
 * errors straight to failed. Static flags shared by every instance stop a second dialog from
 * opening while one is showing, and let other code turn the dialogs off.
 */
package com.h3c.shome.app.data.http;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.MainActivity;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class SHomeHttpCallBack extends HttpCallBack {

	public String ipAddress;
	
	//管理密码错误提示对话框是否显示中的状态
	public static boolean dialogIsShowing = false;
	//用户密码错误提示对话框是否显示中的状态
	public static boolean loginExceptionDialogIsShowing = false;
	//管理密码错误/出厂配置错误提示弹窗窗开关
	public static boolean isAlertPwdDialog = true;
	//用户密码错误提示弹窗开关
	public static boolean isAlertUsrPwdDialog = true;
	
	public SHomeHttpCallBack() {
		
	}
	
	public SHomeHttpCallBack(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	@Override
	public void onSuccess(String response) {
		super.onSuccess(response);
		KJLoger.debug("msg from gateway:" + response);

		// If parsing throws or returns null, failed gets -1 and the raw body, so a reply of "not
		// json" ends as failed(-1, "not json").
		ReqResultCode rmr = null;
		try {
			rmr = GsonUtil.getInstance().fromJson(response, ReqResultCode.class);
		} catch (Exception e) {
			failed(-1, response);
			return;
		}
		
		if (rmr == null) {
			failed(-1, response);
		} else if (rmr.getRetCode() == RetCodeEnum.RET_SUCCESS.getRetCode()) {
			success(response);
		} else if (rmr.getRetCode() == RetCodeEnum.RET_CTRLPASSWORD_ERR.getRetCode() && MainActivity.isLogin && isAlertPwdDialog) {
			// The management and factory dialogs share one flag, so repeated failing requests
			// neither stack dialogs nor repeat the toast.
			if (!dialogIsShowing) {
				ViewInject.toast("管理密码已被修改，请重新输入");
				optCtrlpwdFailed();
			}
			failed(rmr.getRetCode(), response);
		} else if (rmr.getRetCode() == RetCodeEnum.RET_FACTORY_CONFIG.getRetCode() && MainActivity.isLogin && isAlertPwdDialog) {
			if (!dialogIsShowing) {
				ViewInject.toast("设备已恢复出厂配置，请先配置路由");
				showFactoryDialog();
			}
			failed(rmr.getRetCode(), response);
		} else if ((rmr.getRetCode() == RetCodeEnum.RET_LOGIN_FAILED.getRetCode() || 
				rmr.getRetCode() == RetCodeEnum.RET_PWD_ERROR.getRetCode()) && MainActivity.isLogin && isAlertUsrPwdDialog) {
			if (!loginExceptionDialogIsShowing) {
				ViewInject.toast("用户密码已被修改，请重新输入");
				showUserPwdDialog();
			}
			failed(rmr.getRetCode(), response);
		} else {
			failed(rmr.getRetCode(), response);
		}
	}
	
	@Override
	public void onFailure(int errorNo, String strMsg) {
		super.onFailure(errorNo, strMsg);
		// Transport failures skip retCode parsing, and the library's errorNo reaches failed
		// unchanged.
		failed(errorNo, strMsg);
	}
	
	/**
	 * Receives the whole raw response string, not the parsed result.
	 */
	public abstract void success(String t);
	
	/**
	 * errorNo is -1 for an unparsable body, the gateway's retCode for gateway errors, or the
	 * library's code for transport failures.
	 */
	public abstract void failed(int errorNo, String strMsg);
	
	/**
	 * 管理密码错误提示对话框
	 */
	private void optCtrlpwdFailed(){
		// The dialog needs a live top activity as its context. With none, nothing is shown, but
		// the caller's failed still runs.
		if (KJActivityStack.create().topActivity() != null) {
			final Dialog dialog = new CommonDialog(KJActivityStack.create().topActivity(), 
					false, R.layout.dialog_alert_inputgwpwd, true, true){
				@Override
				public void show() {
					// The flag is set when show runs and cleared in the dismiss override, so both
					// buttons clear it.
					dialogIsShowing = true;
					Button yesBtn = (Button)findViewById(R.id.inputgwpwd_btn_yes);
					Button cancelBtn = (Button)findViewById(R.id.inputgwpwd_btn_cancel);
					TextView nameTitle = (TextView)findViewById(R.id.inputgwpwd_tv_gwnametitle);
					nameTitle.setText(context.getString(R.string.gw_name));
					TextView GwName = (TextView)findViewById(R.id.inputgwpwd_tv_gwname);
					GwName.setText(AbsSmartHomeHttp.curGwInfo.getGateWayName());
					TextView title = (TextView) findViewById(R.id.inputgwpwd_tv_title);
					title.setText(context.getString(R.string.ctrl_pwd));
					final EditText ctrlPwd = (EditText) findViewById(R.id.inputgwpwd_et_ctrlpwd);
					ctrlPwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					ctrlPwd.addTextChangedListener(new MaxLengthWatcher(63, false, true, ctrlPwd));


					yesBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (ctrlPwd.getText().toString().equals("") || ctrlPwd.getText().toString() == null) {
								ViewInject.toast(context.getString(R.string.msg_diag_input_ctrl_pw));
							} else {
								// The value from encryptMD5, not the typed text, goes into
								// curGwInfo and is saved. SHomeHttpParams then sends it as
								// ctrlPassword on later requests.
								String pwdString = CommonUtils.encryptMD5(ctrlPwd.getText().toString());
								AbsSmartHomeHttp.curGwInfo.setPasswd(pwdString);
								CommonUtils.updateGwInfo(AbsSmartHomeHttp.curGwInfo);
								GatewayService gwService = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
								// Whatever this check returns is handled outside this dialog,
								// which closes straight away.
								gwService.gwPwdCheck(pwdString);
								dismiss();
							}
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					super.show();
				}

				@Override
				public void dismiss() {
					dialogIsShowing = false;
					super.dismiss();
				}
			};
			dialog.show();
		}
	}
	
	
	/**
	 * 设备已恢复出厂配置对话框
	 */
	private void showFactoryDialog(){
		if (KJActivityStack.create().topActivity() != null) {
			final Dialog dialog = new CommonDialog(KJActivityStack.create().topActivity(),
					false, R.layout.dialog_alert_noinput, true, false) {
				@Override
				public void show() {
					dialogIsShowing = true;
					Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
					Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
					TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);
					content.setText("路由器已恢复出厂配置，请先配置路由器");
					yesBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The page address is built from the current gateway's IP in
								// curGwInfo.
								String url = "http://" + AbsSmartHomeHttp.curGwInfo.getIpAddress();
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dismiss();
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					super.show();
				}

				@Override
				public void dismiss() {
					dialogIsShowing = false;
					super.dismiss();
				}
			};
			dialog.show();
		}
	}
	
	/**
	 * 用户密码错误提示对话框
	 */
	private void showUserPwdDialog(){
		final Dialog dialog = new CommonDialog(KJActivityStack.create().topActivity(),
				false, R.layout.dialog_alert_inputgwpwd, false, false) {
			@Override
			public void show() {
				loginExceptionDialogIsShowing = true;
				Button yesBtn = (Button) findViewById(R.id.inputgwpwd_btn_yes);
				Button cancelBtn = (Button) findViewById(R.id.inputgwpwd_btn_cancel);
				TextView nameTitle = (TextView) findViewById(R.id.inputgwpwd_tv_gwnametitle);
				nameTitle.setText(context.getString(R.string.username));
				TextView gwName = (TextView) findViewById(R.id.inputgwpwd_tv_gwname);
				// Shows the last logged-in user's name, the same name the re-login below sends.
				gwName.setText(CommonUtils.getLastLoginUser().getUserName());
				TextView title = (TextView) findViewById(R.id.inputgwpwd_tv_title);
				title.setText(context.getString(R.string.userpwd));
				final EditText ctrlPwd = (EditText) findViewById(R.id.inputgwpwd_et_ctrlpwd);
				ctrlPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ctrlPwd.addTextChangedListener(new MaxLengthWatcher(16,false,true,ctrlPwd));
				
				
				yesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ctrlPwd.getText().toString().equals("") || ctrlPwd.getText().toString() == null) {
							ViewInject.toast(context.getString(R.string.msg_pwd_empry));
						} else {
							String pwdString = CommonUtils.encryptMD5(ctrlPwd
									.getText().toString());
							// The password goes out as the encryptMD5 value, in a login made for
							// this wrong-password case.
							UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
							us.userLoginForPwdWrong(
									CommonUtils.getLastLoginUser().getUserName(), pwdString);
							// dismiss(false) reaches CommonDialog's dismiss directly and skips the
							// override below. So confirming only closes the dialog, and the
							// login-exception steps run only on cancel.
							dismiss(false);
						}
					};
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss(true);
					}
				});
				super.show();
			}

			@Override
			public void dismiss() {
				// In remote login mode the login result is marked false before
				// MainActivity.loginException(2) runs.
				if (AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE == AbsSmartHomeHttp.loginMode) {
					NetWorkStateService.setLoginResult(false);
				}
				MainActivity.loginException(2);
				super.dismiss();
			}
			
			// Both buttons go through here so the showing flag is cleared on either choice.
			// isReset picks whether the login-exception steps also run.
			private void dismiss(boolean isReset) {
				loginExceptionDialogIsShowing = false;
				if (isReset) {
					dismiss();
				} else {
					super.dismiss();
				}
			}
		};

		dialog.show();
	}
	
	/**
	 * Gateway Http返回的结果码，例如{"retCode":...}
	 *
	 */
	class ReqResultCode {
		private int retCode;

		public int getRetCode() {
			return retCode;
		}

		public void setRetCode(int retCode) {
			this.retCode = retCode;
		}
	}

	
}
