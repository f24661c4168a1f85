/*
 * Collects the password for a selected Wi-Fi network and sends a start-repeater command for the
 * cached Wi-Fi repeater device. It is started with an Intent carrying the network name and an
 * encryptMode flag; initData sets up the password field from these before the widgets are wired.
 * The top bar's right button runs startRepeater, which validates input, fills a WifiStatus entry,
 * stores the name in shared preferences and calls DeviceService, then shows a progress dialog
 * chosen by gateway type. The success and failed callbacks hide that dialog and may show a notes
 * dialog that clears the current gateway state and opens the gateway manager and the system Wi-Fi
 * picker.
 */
package com.h3c.shome.app.ui.route;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.AutoWrapInputFilter;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity.RepeaterCtrl;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * The field-to-view binding and click routing into widgetClick come from the BindView annotations
 * and the AsyncActivity base class.
 */
public class InputWifiActivity extends AsyncActivity{
	
	
	@BindView(id=R.id.repterwifipwd_tb_topbar,click=false)
	RelativeLayout mRlTopbar;
	@BindView(id=R.id.repterwifipwd_et_wifiname,click=false)
	TextView mTvWifiName;
	@BindView(id=R.id.repterwifipwd_et_wifipwd,click=true)
	EditText mEtWifiPwd;
	@BindView(id=R.id.repterwifipwd_iv_visibility,click=true)
	ImageView mIvVisibility;
	/**
	 * Toggled only by pwdVisibility; it starts hidden to match the PasswordTransformationMethod
	 * set in initData.
	 */
	int PWD_TAG = 0; //0:隐藏密码;1:显示密码.
	/**
	 * Taken from the encryptMode extra; 0 means an open network, and any other value requires a
	 * password and is sent on as the encryption mode.
	 */
	int hasPwd = 0;
	String wifiname ;
	String wifipwd ;
	/**
	 * Loaded once in initData; when it is null, tapping the join button does nothing at all.
	 */
	private Device<WifiRepeaterEntity> wrEntity;
	private DeviceService dservice = (DeviceService)ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	/**
	 * One reused entry: each join attempt overwrites its fields and wraps it in a fresh
	 * single-element list.
	 */
	private WifiRepeaterEntity.WifiStatus wfStatus  = new WifiRepeaterEntity.WifiStatus();
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_inputwifipwd);
	}

	@Override
	public void initData() {
		
		wrEntity = dservice.getRouteFromCache(DeviceTypeEnum.WIFI_REPEATER);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Assumes the Intent carries extras; a missing bundle would fail here before any view is
		// set up.
		wifiname = bundle.getString("wifiname");
		mTvWifiName.setText(wifiname);
		hasPwd = bundle.getInt("encryptMode");
		if ( hasPwd == 0) {
			// 不需要输入密码
			mIvVisibility.setVisibility(View.GONE);
			
			// For open networks the field is locked and shows placeholder text; startRepeater
			// never sends that text, because it sends an empty password when hasPwd is 0.
			mEtWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT);
			//EditText为不可编辑状态
			mEtWifiPwd.setEnabled(false);
			mEtWifiPwd.setFocusable(false);
			mEtWifiPwd.setText("无密码");
		} else {
			// 需要输入密码
			mEtWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			//设置EditText的显示方式为打印体显示
			mEtWifiPwd.setTypeface(Typeface.DEFAULT);
			//设置默认为不可见
			mEtWifiPwd.setTransformationMethod(new PasswordTransformationMethod());
		}
		super.initData();
	}

	@Override
	public void initWidget() {
		initTopBar();
		super.initWidget();
        mTvWifiName.setFilters(new InputFilter[]{new LengthLimitInputFilter(mTvWifiName,AppContext.screenWidth/2)});
        mEtWifiPwd.addTextChangedListener(new MaxLengthWatcher(63, false, true, mEtWifiPwd));
	}

	private void initTopBar(){
		mRlTopbar.setBackground(getResources().getDrawable(R.drawable.draw_main_top_blue));
		
		TextView mTvLeft = (TextView)mRlTopbar.findViewById(R.id.topbar_tv_left);
		mTvLeft.setText(getResources().getString(R.string.cancel));
		TextView mTvRight =  (TextView)mRlTopbar.findViewById(R.id.topbar_tv_right);
		mTvRight.setText(getResources().getString(R.string.join));

		// The left button closes the screen without sending anything; the right button is the only
		// path into startRepeater.
		setTopBar(R.id.repterwifipwd_tb_topbar, this.getString(R.string.title_net_password),
				new OnClickListener() {

			@Override
			public void onClick(View v) {

				switch(v.getId()) {
				case R.id.topbar_rl_left:
					//返回上一级
					finish();
					break;
				case R.id.topbar_rl_right:
					startRepeater();
					break;
				}
			}
		}, TopBarVisiEnum.LEFT_RIGHT_TV_VISIBILITY);
		
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch(v.getId()) {
		case  R.id.repterwifipwd_et_wifipwd:
			//保持光标位置并显示光标
			int index  = mEtWifiPwd.getSelectionStart();
			mEtWifiPwd.setSelection(index);
			mEtWifiPwd.setCursorVisible(true);
			break;
		case  R.id.repterwifipwd_iv_visibility:
			pwdVisibility();			
			break;
		}

	}
	
	/**
	 * Swaps the icon and the transformation method together, so the icon always matches whether
	 * the text is masked.
	 */
	private void pwdVisibility() {
		if (PWD_TAG == 0){
			mIvVisibility.setImageResource(R.drawable.pwd_visibility);
			//显示密码
			mEtWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			PWD_TAG = 1;
		} else {
			mIvVisibility.setImageResource(R.drawable.pwd_invisibility);
			//隐藏密码
			mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			PWD_TAG = 0;
		}
		//设置光标处于不可见状态
		mEtWifiPwd.setCursorVisible(false);

	}
	
	/**
	 * Ends early on the first failed check, so no command is sent and no progress dialog appears.
	 * Checks run in order: password presence and length, then network name.
	 */
	private void  startRepeater(){
		
		List<WifiRepeaterEntity.WifiStatus> list = new ArrayList<WifiRepeaterEntity.WifiStatus>();
		if (wrEntity != null){
			String wifiPwd = mEtWifiPwd.getText().toString();
			if (hasPwd != 0){
				if (wifiPwd == null || wifiPwd.equals("")){
					ViewInject.toast(getString(R.string.msg_wifi_pwdless));
					return;
				}
				// Empty and short passwords get the same message; for example, a 7-character
				// password is rejected and an 8-character one passes.
				if (wifiPwd.length() < 8){
					ViewInject.toast(getString(R.string.msg_wifi_pwdless));
					return;
				}	
			}
		
			if (hasPwd == 0){
				wfStatus.setWifiPwd("");	
			} else {
				wfStatus.setWifiPwd(wifiPwd);
			}

			// The name is saved before the command is sent, so it stays stored unless failed later
			// overwrites it with an empty string.
			if (wifiname != null && !wifiname.equals("")){
				wfStatus.setWifiName(wifiname);
				savePre(wifiname);
			}

			// Checks the shared entry rather than wifiname, so an empty name can only pass if an
			// earlier attempt already set a name.
			if ( CommonUtils.isBlank(wfStatus.getWifiName() )) {
				ViewInject.toast(getString(R.string.msg_wifi_name_empry));
				return;
			}
			wfStatus.setEncrptMode(hasPwd);
			list.add(wfStatus);	

			wrEntity.getAttributeStatus().setWifiList(list);	
			// The control index and the single-network list are written into the cached device's
			// status before it is handed to the service.
			wrEntity.getAttributeStatus().setRepeaterCtrl(RepeaterCtrl.START_REPEATER.getIndex());
			dservice.startRepeater(wrEntity);	
			// B1 gateways get a text progress dialog and all other types get the spinning-image
			// dialog; both are stored in the same dialog field.
			if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1){
				//显示等待业务完成对话框
				showProgressDialogB1(getString(R.string.wifirepeater_send_msg));
			} else {
				//显示等待业务完成对话框
				showProgressDialogF1();
			}
		}
		
		
	}
	/**
	 * Commits synchronously, so the stored name is in place before the request result arrives.
	 */
	private void savePre(String name){
		SharedPreferences pref =AppContext.applicationContext.getSharedPreferences("repterwifiname",MODE_PRIVATE);
	
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("wifiName", name);
		editor.commit();
	}
	@Override
	public void success(BusinessRequestType type, Object o) {
		hideProgressDialog();
		if (type == BusinessRequestType.ROUTE_SEND_CMD){
			ViewInject.toast(getString(R.string.msg_repeater_cmd_successed));
			showNotesDialog(null);
		}
	}
	
	//发送成功提示对话框
	private void showNotesDialog(String content){
		
		Dialog dialog = new CommonDialog(this,false, R.layout.dialog_alert_info,true,false) {
			
			@Override
			public void show() {
				Button yesBtn = (Button) findViewById(R.id.alert_btn_yes);
				TextView textView = (TextView) findViewById(R.id.alert_tv_content);


				// The usable text width is the dialog width minus two length_30 margins and one
				// text-size allowance; for example, 600 - 2*30 - 40 = 500 pixels.
				int txwidth = dialogWidth - ( getResources().getDimensionPixelSize(R.dimen.length_30) * 2 )- (int)textView.getTextSize();
				textView.setFilters(new InputFilter[]{new AutoWrapInputFilter(textView, txwidth)});
				if ( content == null ) {
					String msg = getString(R.string.msg_start_repeater_success_f1);
					
					if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1){	
						msg = getString(R.string.msg_start_repeater_success_b1);
					}  
					String newName = wifiname;
					// Names longer than 15 characters keep their first 12 plus "..."; a
					// 20-character name becomes 15 characters.
					if (wifiname.length() > 15){
						newName = wifiname.substring(0, 12) + "...";
					}
					textView.setText(String.format(msg, newName));
				} else {
					textView.setText(content);
				}
				yesBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the current gateway and both gateway lists before opening the
						// gateway manager without a back option, then the system Wi-Fi picker on
						// top of it.
						AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
						GwSwitchDeal.onLineGwList.clear();
						GwSwitchDeal.offLineGwList.clear();
						Intent intent = new Intent();
						intent.putExtra("hasBack", false);
						intent.setClass(InputWifiActivity.this, GwManagerActivity.class);
						startActivity(intent);
						Intent wifiIntent = new Intent();
						wifiIntent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
						wifiIntent.putExtra("extra_prefs_show_button_bar", true);
						wifiIntent.putExtra("wifi_enable_next_on_connect", true);
						startActivity(wifiIntent);

						dismiss();
					}
				});
				super.show();
			}
		};
		dialog.show();
	}
	@Override
	public void failed(BusinessRequestType type, int errorNo,String strMsg) {
		savePre("");
		hideProgressDialog();
		if (type == BusinessRequestType.ROUTE_SEND_CMD){
			// Timeout and RET_FAILED codes lead to the same toast and notes dialog as success;
			// only other codes show the failure message.
			if ( (errorNo ==  RetCodeEnum.RET_TIME_OUT.getRetCode()) 
					|| (errorNo == RetCodeEnum.RET_FAILED.getRetCode()) ){
			
				ViewInject.toast(getString(R.string.msg_repeater_cmd_successed));
				showNotesDialog(null);
			} else {
				ViewInject.toast(getString(R.string.msg_repeater_cmd_failed));
			}
		}
	}
	
	/**
	 * 等待网关应答时界面显示
	 */
	public  Dialog dialog;
	
	private void showProgressDialogF1() {
		//显示进度条对话框		
		if (dialog == null) {
			// Built on first use and then reused; its show override restarts the spinner animation
			// each time it appears.
			dialog = new CommonDialog(this,false, R.layout.dialog_repeater_info,true,false) {
				@Override
				public void show() {
					ImageView loading = (ImageView) findViewById(R.id.diarep_iv_loading_progress);
					RotateAnimation anim = new RotateAnimation(0f, 360f, 
							Animation.RELATIVE_TO_SELF, 0.5f, 
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setInterpolator(new LinearInterpolator());
					// With a linear interpolator and infinite repeat, the image turns once every 3
					// seconds at a steady speed.
					anim.setDuration(3000); // 设置动画持续时间
					anim.setRepeatCount(Animation.INFINITE);
					loading.startAnimation(anim);
					super.show();

				}
			};
		}
		// Exceptions from showing the dialog are only logged, so the screen continues without a
		// visible progress indicator.
		try {
			dialog.show();
		} catch (Exception ex) {
			KJLoger.debug("showdialog exception:", ex);
		}		
	}

	private void showProgressDialogB1(String content) {
		// 显示进度条对话框
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog,false);
		}
		((CustomProgressDialog)dialog).setMessage(content);
		try {
			dialog.show();
		} 
		catch (Exception ex) {
			KJLoger.debug("showdialog exception:", ex);
		}
	}
	
	@Override
	protected void hideProgressDialog() {
		// 取消进度条对话框
		if (dialog != null && dialog.isShowing()) {
			try {

				dialog.dismiss();
			} 
			catch (Exception ex) {
				KJLoger.debug("dismissdialog exception:", ex);
			}
		}        
	}
}
