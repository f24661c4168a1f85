/*
 * Lets the user view and edit the gateway's Wi-Fi name and password. It shows a single-band form,
 * or a dual-band form with a merge toggle when the gateway reports 5G capability. ssidEntity is
 * the shared state: onCreateView and refresh load it from the service cache, and a pull-to-refresh
 * result loads it through success; initPage then copies it into the fields. A save button checks
 * the input and opens a confirmation dialog. On confirm, the fields are written back into
 * ssidEntity, which is sent with sendCtrlWifi while a progress dialog waits for success or failed
 * to hide it.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WifiSSIDEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

import java.io.UnsupportedEncodingException;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * WiFi设置页面
 */
public class SsidSettingFragment extends Fragment implements IAsyncOptResult,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Pull-to-refresh container; onRefresh starts a route fetch, and the GETROUTE_BY_TYPE branches
	 * of success and failed stop its spinner.
	 */
	private SwipeRefreshLayout mSrfRefresh = null;
	/**
	 * Service fetched once per fragment instance; it supplies the cached route, the network fetch
	 * and the Wi-Fi control send used below.
	 */
	private DeviceService dservice= (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	/**
	 * Working SSID device whose attributes are edited in place by setdualBand and the save methods
	 * before sending; refresh or a successful fetch replaces it.
	 */
	private Device<WifiSSIDEntity> ssidEntity;
	/**
	 * Static, so the value is shared by every instance of this class; pwdVisibility returns the
	 * new value and onClick stores it here.
	 */
	private static boolean wifiPwdIsVisi = false;// 标志WiFi密码是否可见
	/**
	 * Same role as wifiPwdIsVisi, but for the 2.4 GHz password field of the dual-band form.
	 */
	private static boolean wifiPwd24IsVisi = false;// 标志双频2.4Wi-Fi密码是否可见
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("SettingFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("SettingFragment", "onCreateView");
		View view = inflater.inflate(R.layout.frag_ssidsetting, container,
				false);

		mEtWifiName = (EditText) view
				.findViewById(R.id.ssidsetting_et_wifiname);
		mEtWifiPwd = (EditText) view.findViewById(R.id.ssidsetting_et_wifipwd);
		mEt24WifiName = (EditText) view
				.findViewById(R.id.ssidsetting_et_24wifiname);
		mEt24WifiPwd = (EditText) view
				.findViewById(R.id.ssidsetting_et_24wifipwd);
		mEt5gWifiName = (EditText) view
				.findViewById(R.id.ssidsetting_et_5gwifiname);
		mTv24wifiNameTit = (TextView) view
				.findViewById(R.id.ssidsetting_tv_24wifiname_tit);
		mTv24wifiPwdTit = (TextView) view
				.findViewById(R.id.ssidsetting_tv_24wifipwd_tit);
		mIvVisib = (ImageView) view
				.findViewById(R.id.ssidsetting_iv_wifipwd_visibility);
		mIv24Visib = (ImageView) view
				.findViewById(R.id.ssidsetting_iv_24wifipwd_visibility);
		mIvSwitch = (ImageView) view
				.findViewById(R.id.ssidsetting_iv_erheyi_switch);
		mBtnSaveShome = (Button) view
				.findViewById(R.id.ssidsetting_btn_save_shome);
		mBtnSaveB1 = (Button) view
				.findViewById(R.id.ssidsetting_btn_save_magicb1);
		mLlB1 = (LinearLayout) view.findViewById(R.id.ssidsetting_rl_magicb1);
		mLlShome = (LinearLayout) view.findViewById(R.id.ssidsetting_rl_shome);
		mLlOther = (LinearLayout) view.findViewById(R.id.ssidsetting_ll_other);
		mRlDualBandmsg = (RelativeLayout) view
				.findViewById(R.id.ssidsetting_rl_erheyi_openmsg);
		mSrfRefresh = (SwipeRefreshLayout) view.findViewById(R.id.ssidsetting_refresh_layout);
		// 限制Wi-Fi名称Wi-Fi密码输入的最大长度
		mEtWifiName.addTextChangedListener(new MaxLengthWatcher(31, 4,
				mEtWifiName));// 最长 31个字节
		mEtWifiPwd
				.addTextChangedListener(new MaxLengthWatcher(63, 3, mEtWifiPwd));// 最长
																					// 63个字节
		mEt24WifiName.addTextChangedListener(new MaxLengthWatcher(31, 4,
				mEt24WifiName));// 最长支持31个字节
		mEt24WifiPwd.addTextChangedListener(new MaxLengthWatcher(63, 3,
				mEt24WifiPwd));// 最长支持63个字节
		// Save also rejects a 5G name longer than 31 UTF-8 bytes, so this watcher is not the only
		// length check on that field.
		mEt5gWifiName.addTextChangedListener(new MaxLengthWatcher(34, 4,
				mEt5gWifiName));// 最长支持34个字节

		// Every listener is this fragment, so onClick dispatches on the view id.
		mIvVisib.setOnClickListener(this);
		mIv24Visib.setOnClickListener(this);
		mIvSwitch.setOnClickListener(this);
		mBtnSaveShome.setOnClickListener(this);
		mBtnSaveB1.setOnClickListener(this);
		// Password fields take clicks so onClick can show the cursor again after pwdVisibility hid
		// it.
		mEtWifiPwd.setOnClickListener(this);
		mEt24WifiPwd.setOnClickListener(this);
		// Fields start masked; the typeface is reset because Android switches password input types
		// to a monospace font.
		mEtWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtWifiPwd.setTypeface(Typeface.DEFAULT);
		mEtWifiPwd.setTransformationMethod(new PasswordTransformationMethod());
		mEt24WifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEt24WifiPwd.setTypeface(Typeface.DEFAULT);
		mEt24WifiPwd
				.setTransformationMethod(new PasswordTransformationMethod());
		
		// The capability is looked up by the current gateway serial; has5G is only ever set to
		// true, choosing the dual-band form in initPage.
		if(AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).hasCapability(AbsCapabilitySet.CapabilityEnum.WIFI_SSID_5G)){
        	has5G = true;
        }
		// Cache hit with a complete SSID entry renders at once; otherwise the fields stay empty
		// until a pull-to-refresh succeeds.
		ssidEntity = dservice.getRouteFromCache(DeviceTypeEnum.SSID_SETTING);
		if(ssidEntity!=null&&isDevAttrsComplete(ssidEntity)){
			initPage();
		}
		mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
		mSrfRefresh.setOnRefreshListener(this);
		return view;
	}

	/**
	 * Fills the form chosen by has5G from ssidEntity; callers check ssidEntity for null first, and
	 * the layout null checks cover calls made before onCreateView bound the views.
	 */
	private void initPage() {
		if (mLlB1 != null && mLlShome != null) {
			if (has5G) {
				mLlB1.setVisibility(View.VISIBLE);
				mLlShome.setVisibility(View.GONE);
				String WifiName24 = ssidEntity.getAttributeStatus().getAdmin()
						.getWifiName();
				String WifiPwd24 = ssidEntity.getAttributeStatus().getAdmin()
						.getWifiNewPassword();
				String WifiName5g = ssidEntity.getAttributeStatus().getAdmin()
						.getWifiName5G();
				ssidEntity.getAttributeStatus().getAdmin()
						.getWifiNewPassword5G();
				mEt24WifiName.setText(WifiName24);
				mEt24WifiPwd.setText(WifiPwd24);
				// With merge on, the 2.4 fields act as the one shared name and password and the 5G
				// section is hidden; with merge off, the 5G name is shown and filled.
				if (ssidEntity.getAttributeStatus().getDualBandFlag() == WifiSSIDEntity.DualBandFlagEnum.DUALBAND_OPEN
						.getIndex()) {
					mRlDualBandmsg.setVisibility(View.VISIBLE);
					mIvSwitch
							.setImageResource(R.drawable.toggle_btn_checked);
					mTv24wifiNameTit.setText(getString(R.string.wifirepeater_wifiname));
					mTv24wifiPwdTit.setText(getString(R.string.wifirepeater_wifipwd));
					mLlOther.setVisibility(View.GONE);
				} else {
					mRlDualBandmsg.setVisibility(View.GONE);
					mIvSwitch
							.setImageResource(R.drawable.toggle_btn_unchecked);
					mTv24wifiNameTit.setText(getString(R.string.title_net_name));
					mTv24wifiPwdTit.setText(getString(R.string.password));
					mEt5gWifiName.setText(WifiName5g);
					mLlOther.setVisibility(View.VISIBLE);
				}
			} else {
				mLlShome.setVisibility(View.VISIBLE);
				mLlB1.setVisibility(View.GONE);
				mEtWifiName.setText(ssidEntity.getAttributeStatus().getAdmin()
						.getWifiName());
				mEtWifiPwd.setText(ssidEntity.getAttributeStatus().getAdmin()
						.getWifiNewPassword());
			}
		}
	}

	/**
	 * Set from gateway capabilities in onCreateView; read by initPage to pick the single-band or
	 * dual-band form.
	 */
	private Boolean has5G = false;
	@Override
	public void onClick(View v) {
		int wifiIndex;
		int wifi24Index;
		// Each save case stops at the first failed check with a toast and opens the confirmation
		// dialog only when every check passes.
		switch (v.getId()) {
		case R.id.ssidsetting_iv_erheyi_switch:
			setdualBand();
			break;
		// Tapping the field moves the selection to where it is and shows the cursor that
		// pwdVisibility hid.
		case R.id.ssidsetting_et_24wifipwd:
			wifi24Index = mEt24WifiPwd.getSelectionStart();
			mEt24WifiPwd.setSelection(wifi24Index);
			mEt24WifiPwd.setCursorVisible(true);
			break;
		case R.id.ssidsetting_iv_24wifipwd_visibility:
			// pwdVisibility receives the flag by value, so its return must be stored back into the
			// static field.
			wifiPwd24IsVisi = pwdVisibility(wifiPwd24IsVisi, mEt24WifiPwd,
					mIv24Visib);
			break;
		case R.id.ssidsetting_btn_save_magicb1:// 判断Wi-Fi名称和密码非空
			// The 5G name is required only while the 5G section is visible, that is, while merge
			// is off.
			if (CommonUtils.isBlank(mEt24WifiName.getText().toString())
					|| (mLlOther.getVisibility() == View.VISIBLE && CommonUtils
							.isBlank(mEt5gWifiName.getText().toString()))) {
				ViewInject.toast(getString(R.string.ssidsetting_msg_namepwd_null));
				break;
			}
			try {
				// Counts UTF-8 bytes, not characters: 31 ASCII letters pass, but 11 three-byte
				// Chinese characters make 33 bytes and are rejected; if encoding throws, the check
				// is skipped and saving continues.
				if(mEt5gWifiName.getText().toString().getBytes("UTF-8").length > 31){//5G Wifi名称超过31个字节
					ViewInject.toast(getString(R.string.ssidsetting_msg_name_longer_than_31));
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// An empty password is allowed, but a non-empty one needs at least 8 characters, e.g.
			// "abc1234" (7) is rejected.
			if (!mEt24WifiPwd.getText().toString().equals("")
					&& mEt24WifiPwd.getText().toString().length() < 8) {
				ViewInject.toast(getString(R.string.msg_wifi_pwdless));
				break;
			}
			
			// The empty-password case gets its own warning text in the dialog; true as the second
			// argument routes the confirm to saveMagicb1.
			if("".equals(mEt24WifiPwd.getText().toString())){
				showNotesDialog(true,true);
			}else{
				showNotesDialog(false,true);
			}
			break;
		case R.id.ssidsetting_et_wifipwd:
			wifiIndex = mEtWifiPwd.getSelectionStart();
			mEtWifiPwd.setSelection(wifiIndex);
			mEtWifiPwd.setCursorVisible(true);
			break;
		case R.id.ssidsetting_iv_wifipwd_visibility:
			wifiPwdIsVisi = pwdVisibility(wifiPwdIsVisi, mEtWifiPwd, mIvVisib);
			break;
		case R.id.ssidsetting_btn_save_shome:// 判断Wi-Fi名称和密码非空
			// Single-band form: the same blank-name and password-length rules, without the 5G
			// checks; false routes the confirm to saveShome.
			if (CommonUtils.isBlank(mEtWifiName.getText().toString())) {
				ViewInject.toast(getString(R.string.ssidsetting_msg_namepwd_null));
				break;
			}
			if (!mEtWifiPwd.getText().toString().equals("")
					&& mEtWifiPwd.getText().toString().length() < 8) {
				ViewInject.toast(getString(R.string.msg_wifi_pwdless));
				break;
			}
			
			
			if("".equals(mEtWifiPwd.getText().toString())){
				showNotesDialog(true,false);
			}else{
				showNotesDialog(false,false);
			}
			break;
		}
	}

	/**
	 * Runs only from the confirmation dialog; copies the single-band name and password into
	 * ssidEntity and sends the whole entity.
	 */
	private void saveShome() {
		if (ssidEntity != null) {
			String ssidname = mEtWifiName.getText().toString();
			String wifipwd = mEtWifiPwd.getText().toString();
			// 得到用户输入的Wi-Fi名称与密码
			ssidEntity.getAttributeStatus().getAdmin().setWifiName(ssidname);
			ssidEntity.getAttributeStatus().getAdmin()
					.setWifiNewPassword(wifipwd);
			// The send's outcome is handled by the ROUTE_SEND_CMD branches of success and failed,
			// both of which hide the progress dialog shown next.
			dservice.sendCtrlWifi(ssidEntity);// 下发WiFi设置信息
			showProgressDialog(getResources().getString(
					R.string.ssidsetting_send_route_configure));
		}
	}

	private void saveMagicb1() {
		if (ssidEntity != null) {
			// Merge off: the 2.4 password is written as the 5G password too, so the bands share
			// one password while keeping separate names.
			if (ssidEntity.getAttributeStatus().getDualBandFlag() == WifiSSIDEntity.DualBandFlagEnum.DUALBAND_CLOSE
					.getIndex()) {
				String ssidname = mEt24WifiName.getText().toString();
				String wifipwd = mEt24WifiPwd.getText().toString();
				String ssidname5g = mEt5gWifiName.getText().toString();
				// 得到用户输入的Wi-Fi名称与密码
				ssidEntity.getAttributeStatus().getAdmin().setWifiName(ssidname);
				ssidEntity.getAttributeStatus().getAdmin()
						.setWifiName5G(ssidname5g);
				ssidEntity.getAttributeStatus().getAdmin()
						.setWifiNewPassword(wifipwd);
				ssidEntity.getAttributeStatus().getAdmin()
						.setWifiNewPassword5G(wifipwd);
			} else {
				// Merge on: only the 2.4 name and password are set, and the entity's 5G values
				// keep whatever they held.
				String ssidname = mEt24WifiName.getText().toString();
				String wifipwd = mEt24WifiPwd.getText().toString();
				// 得到用户输入的Wi-Fi名称与密码
				ssidEntity.getAttributeStatus().getAdmin().setWifiName(ssidname);
				ssidEntity.getAttributeStatus().getAdmin()
						.setWifiNewPassword(wifipwd);
			}
			showProgressDialog("正在下发路由控制");
			dservice.sendCtrlWifi(ssidEntity);
		}
	}

	/**
	 * Flips the merge flag on ssidEntity and redraws the section locally; nothing is sent until
	 * Save. Turning merge off fills the 5G name from the entity's stored 2.4 name plus "_5G" (e.g.
	 * "Home" becomes "Home_5G"), replacing the field's text.
	 */
	private void setdualBand() {
		if (ssidEntity != null) {
			if (ssidEntity.getAttributeStatus().getDualBandFlag() == WifiSSIDEntity.DualBandFlagEnum.DUALBAND_CLOSE
					.getIndex()) {
				ssidEntity.getAttributeStatus().setDualBandFlag(
						WifiSSIDEntity.DualBandFlagEnum.DUALBAND_OPEN.getIndex());
				mRlDualBandmsg.setVisibility(View.VISIBLE);
				mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
				mTv24wifiNameTit.setText(getString(R.string.wifirepeater_wifiname));
				mTv24wifiPwdTit.setText(getString(R.string.wifirepeater_wifipwd));
				mLlOther.setVisibility(View.GONE);
			} else {
				ssidEntity.getAttributeStatus().setDualBandFlag(
						WifiSSIDEntity.DualBandFlagEnum.DUALBAND_CLOSE.getIndex());
				mEt5gWifiName.setText(ssidEntity.getAttributeStatus()
						.getAdmin().getWifiName()+"_5G");
				mRlDualBandmsg.setVisibility(View.GONE);
				mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
				mTv24wifiNameTit.setText(getString(R.string.title_net_name));
				mTv24wifiPwdTit.setText(getString(R.string.password));
				mLlOther.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reloads from the cache with the same completeness check used in onCreateView, and hides any
	 * progress dialog first.
	 */
	public void refresh() {
		// 需要刷新路由信息
		hideProgressDialog();
		// Reads only the cache and makes no network request, unlike onRefresh.
		ssidEntity = dservice.getRouteFromCache(DeviceTypeEnum.SSID_SETTING);
		if (ssidEntity != null && isDevAttrsComplete(ssidEntity)) {
			initPage();
		}
	}

	// 控制密码可见与不可见
	private boolean pwdVisibility(boolean isVisiable, EditText et,
			ImageView iv) {
		// Flips the passed state and applies the matching icon and transformation: HideReturns
		// shows plain text, Password masks it.
		isVisiable = !isVisiable;
		if (isVisiable)// 显示
		{
			iv.setImageResource(R.drawable.pwd_visibility);
			et.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			iv.setImageResource(R.drawable.pwd_invisibility);// 隐藏
			et.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// The cursor stays hidden until the user taps the field, which the password-field cases in
		// onClick handle.
		et.setCursorVisible(false);
		return isVisiable;
	}

	/**
	 * 判断device的属性是否不为空
	 */
	private boolean isDevAttrsComplete(Device dev) {
		// True only for a device with a non-null element type equal to SSID_SETTING and non-null
		// attributes; a wrong type returns false without logging.
		boolean ret = false;
		if (dev.getEleType() != null
				&& dev.getEleType().intValue() == DeviceTypeEnum.SSID_SETTING
						.getIndex()) {
			if (dev.getAttributeStatus() != null) {
				ret = true;
			} else {
				KJLoger.debug("The dev's AttributeStatus is null,portNum = "
						+ dev.getPortNum());
			}
		}
		return ret;
	}

	/**
	 * 操作成功后的通知回调方法
	 * 
	 * @param o
	 *            返回结果
	 * @param type
	 *            业务类型
	 */
	@Override
	public void success(BusinessRequestType type, Object o) {
		// Hidden for every result type, so a finished refresh also closes any waiting progress
		// dialog.
		hideProgressDialog();
		if (type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				// The result object's string form is parsed into a device list, and only its first
				// appliance is used.
				DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
				if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				if (devicelist.getAppliances() != null
						&& devicelist.getAppliances().size() > 0) {
					Device<WifiSSIDEntity> dev = devicelist
							.getAppliances().get(0);
					if (isDevAttrsComplete(dev)) {
						// What is stored is the clone, not the parsed device; the null check stops
						// initPage from running on a null result.
						ssidEntity = (Device<WifiSSIDEntity>) dev.clone();
						if (ssidEntity != null) {
							initPage();
						}
					}
				}
				break;
			case ROUTE_SEND_CMD:
				ViewInject.toast(getString(R.string.msg_route_cmd_successed));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 操作失败后的通知回调方法
	 * 
	 * @param type
	 *            业务类型
	 * @param errorNo
	 *            错误号(设备或服务器)
	 * @param strMsg
	 *            结果描述
	 */
	@Override
	public void failed(BusinessRequestType type, int errorNo, final String strMsg) {

		// Any failure hides the progress dialog; a failed fetch only stops the spinner and leaves
		// the page as it was.
		hideProgressDialog();
		if (type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE:// 获取路由信息失败
				if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				break;
			case ROUTE_SEND_CMD:// 下发路由控制失败
				ViewInject.toast(getString(R.string.msg_route_cmd_failed));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a new confirmation dialog on each save tap. pwdIsEmpty and a ManagePwdSyn value of 2
	 * choose one of four messages, and isMagicB1 chooses which save method the confirm button
	 * calls.
	 */
	private void showNotesDialog(final boolean pwdIsEmpty,final boolean isMagicB1){
		Dialog dialog = new CommonDialog(getActivity(), false, R.layout.dialog_alert_noinput, true,true) {
			

			@Override
			public void show() {
				
				// Text and listeners are bound inside the overridden show(), before super.show()
				// displays the dialog.
				Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
				Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
				TextView textView = (TextView) findViewById(R.id.alert_noinput_tv_content);
				
				if(pwdIsEmpty){
					if(ssidEntity.getAttributeStatus().getManagePwdSyn()==2){
						textView.setText(getString(R.string.wifi_setting_alarm_content_pwdempty_admin));
					}else{
						textView.setText(getString(R.string.wifi_setting_alarm_content_pwdempty));
					}
				}else{
					
					if(ssidEntity.getAttributeStatus().getManagePwdSyn()==2){
						textView.setText(getString(R.string.wifi_setting_alarm_content_admin));
					}else{
						textView.setText(getString(R.string.wifi_setting_alarm_content));
					}
				}
				
				yesBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//确定
						if(isMagicB1){
							saveMagicb1();
						}else{
							saveShome();
						}
						// The confirm dialog closes after the save starts; the progress dialog
						// opened by the save stays up.
						dismiss();
					}
				});
				
				
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//取消
						dismiss();
						
					}
				});
				
				super.show();
			}
		};
		
		dialog.show();
	}

	/**
	 * Created on first use by showProgressDialog and then reused, only its message changing
	 * between calls.
	 */
	public CustomProgressDialog dialog;

	/**
	 * Errors from show() are caught and logged, so a failed display never reaches the caller.
	 */
	protected void showProgressDialog(String content) {
		if (dialog == null)
			dialog = new CustomProgressDialog(getActivity(),
					R.style.CustomProgressDialog);
		dialog.setMessage(content);
		try {
			dialog.show();
		} catch (Exception ex) {
			KJLoger.debug("showdialog exception:", ex);
		}

	}

	/**
	 * 隐藏等待提醒对话框
	 */
	protected void hideProgressDialog() {
		// Does nothing when the dialog was never created or is not showing, so callbacks can call
		// it unconditionally.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception ex) {
				KJLoger.debug("dismissdialog exception:", ex);
			}
		}

	}

	/**
	 * Only starts the fetch; the spinner is stopped and the page redrawn in the GETROUTE_BY_TYPE
	 * branch of success or failed.
	 */
	@Override
	public void onRefresh() {
		// 手动刷新页面
		dservice.getRoute(DeviceTypeEnum.SSID_SETTING);
		

	}

	/**
	 * View fields bound in onCreateView and null before it runs.
	 */
	EditText mEtWifiName;
	EditText mEtWifiPwd;
	EditText mEt24WifiName;
	EditText mEt24WifiPwd, mEt5gWifiName;
	ImageView mIvVisib;
	ImageView mIv24Visib;
	ImageView mIvSwitch;
	Button mBtnSaveShome;
	Button mBtnSaveB1;
	LinearLayout mLlB1;
	LinearLayout mLlShome;
	LinearLayout mLlOther;
	TextView mTv24wifiNameTit, mTv24wifiPwdTit;
	RelativeLayout mRlDualBandmsg;
	
}
