/*
 * Builds the settings screen: a list of rows, each opening a settings activity on click, under a
 * blue title bar. The main area is sized to the screen height minus the status-bar and bottom
 * heights, so the setters must run before onCreateView. The user row shows a logged-in or
 * not-logged-in state taken from the remote authentication string, and that state picks the row's
 * target. New-version badges mirror shared AppContext flags; the class also acts as the async
 * callback that sets those flags, the stored version record and the timestamp after a version
 * check.
 */
package com.h3c.shome.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.NewVersionEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.setting.AboutAppActivity;
import com.h3c.shome.app.ui.setting.AlarmSettingActivity;
import com.h3c.shome.app.ui.setting.Dev4HomeActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;
import com.h3c.shome.app.ui.setting.MoreHelpActivity;
import com.h3c.shome.app.ui.setting.MoreSettingActivity;
import com.h3c.shome.app.ui.setting.UserManageActivity;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class SettingFragment extends Fragment implements IAsyncOptResult,
		OnClickListener {

	/* 常量 */
	private int BESTVERSION_MAXLENGTH = 32;
	/**
	 * Length limits checked in success(); a value whose length equals or exceeds its limit is
	 * rejected, so a URL of exactly 512 characters already fails.
	 */
	private int VERSIONURL_MAXLENGTH = 512;
	private int RELEASENOTES_MAXLENGTH = 1024;

	/* 成员变量 */
	private String username;
	/**
	 * Read only in onCreateView; if the setters have not been called first these stay 0 and the
	 * main area takes the full screen height.
	 */
	private int statusBarHeight;
	private int bottomHeight;
	/**
	 * Set in onCreateView and read in onClick to choose between user management and the login
	 * screen.
	 */
	private boolean userIsLogin = false;

	/* 控件 */
	private ImageView mIvAppNewver;
	/**
	 * Kept as fields because onResume refreshes both badges after onCreateView has assigned them.
	 */
	private ImageView mIvGwNewver;

	public void setBottomHeight(int bottomHeight) {
		this.bottomHeight = bottomHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("SettingFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("SettingFragment", "onCreateView");

		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);

		/* 定义主内容视图 */
		LinearLayout mLlMain = (LinearLayout) view
				.findViewById(R.id.settingfragment_ll_main);
		ViewGroup.LayoutParams mainLayoutParam = mLlMain.getLayoutParams();
		mainLayoutParam.width = AppContext.screenWidth;
		// Example: screenHeight 1920, statusBarHeight 60 and bottomHeight 150 give a main height
		// of 1710 px.
		mainLayoutParam.height = AppContext.screenHeight - statusBarHeight
				- bottomHeight;
		mLlMain.setLayoutParams(mainLayoutParam);

		/* 顶部栏 */
		RelativeLayout mRlTopbar = (RelativeLayout) view
				.findViewById(R.id.settingfragment_tb_topbar);
		mRlTopbar.setBackground(getResources().getDrawable(
				R.drawable.draw_main_top_blue));
		TextView mTvTitle = (TextView) mRlTopbar
				.findViewById(R.id.topbar_tv_title);
		mTvTitle.setText(getResources().getString(
				R.string.business_menu_settingpage));
		mTvTitle.setTextColor(getResources().getColor(R.color.white));
		// The dimension is already in pixels, so COMPLEX_UNIT_PX stops the TextView from scaling
		// it a second time.
		mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.length_23));

		/* 设置视图 */
		LinearLayout usermanager = (LinearLayout) view
				.findViewById(R.id.setting_ll_usermgr);
		LinearLayout gatewaymanager = (LinearLayout) view
				.findViewById(R.id.setting_ll_gwmgr);
		LinearLayout alarmmanager = (LinearLayout) view
				.findViewById(R.id.setting_ll_alarmsetting);
		LinearLayout mainmanager = (LinearLayout) view
				.findViewById(R.id.setting_ll_dev4home);
		LinearLayout moresetting = (LinearLayout) view
				.findViewById(R.id.setting_ll_moreset);
		LinearLayout aboutapp = (LinearLayout) view
				.findViewById(R.id.setting_ll_aboutapp);
		// All seven rows send clicks to this fragment, and onClick dispatches on the view id.
		view.findViewById(R.id.setting_ll_morehelp).setOnClickListener(this);
		usermanager.setOnClickListener(this);
		gatewaymanager.setOnClickListener(this);
		alarmmanager.setOnClickListener(this);
		mainmanager.setOnClickListener(this);
		moresetting.setOnClickListener(this);
		aboutapp.setOnClickListener(this);

		ImageView mIvUserMgr = (ImageView) view
				.findViewById(R.id.setting_iv_usermgr);
		TextView mTvUserMgr = (TextView) view
				.findViewById(R.id.setting_tv_usermgr);

		// Only an auth string with exactly one colon yields a username, e.g. "name:secret" gives
		// "name". Null or any other number of colons leaves username null.
		username = null;
		// The remote-mode instance is cast to RemoteModeHttp to read its stored authentication
		// string.
		String auth = ((RemoteModeHttp) AbsSmartHomeHttp
				.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE))
				.getAuthentication();
		if ((auth != null) && (auth.split(":") != null)
				&& (auth.split(":").length == 2)) {
			username = auth.split(":")[0];
		}
		// An empty name also counts as logged out: ":secret" splits into two parts with "" first.
		// "name:" splits into only one part because Java drops the trailing empty string, so
		// username stays null.
		if ((username == null) || ("".equals(username))) {
			mIvUserMgr.setImageResource(R.drawable.user_manage_not_login);
			mTvUserMgr.setText(getString(R.string.userlogin));
			userIsLogin = false;
		} else {
			mIvUserMgr.setImageResource(R.drawable.user_manage);
			mTvUserMgr.setText(getString(R.string.usermanage));
			userIsLogin = true;
		}

		/* 是否有App的新版本 */
		mIvAppNewver = (ImageView) view.findViewById(R.id.setting_iv_appnewver);
		// Initial badge state; onResume repeats this so a flag changed by a version check shows on
		// return.
		if (AppContext.hasAppNewVer) {
			mIvAppNewver.setVisibility(View.VISIBLE);
		} else {
			mIvAppNewver.setVisibility(View.GONE);
		}

		/* 是否有网关的新版本 */
		mIvGwNewver = (ImageView) view.findViewById(R.id.setting_iv_gwnewver);
		if (AppContext.hasGwNewVer) {
			mIvGwNewver.setVisibility(View.VISIBLE);
		} else {
			mIvGwNewver.setVisibility(View.GONE);
		}

		// The gateway type is derived from the current gateway's version and serial number; only
		// MAGIC_MC1A0 shows the alarm and dev4home rows.
		if (CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
				AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_MC1A0) {
			alarmmanager.setVisibility(View.VISIBLE);
			mainmanager.setVisibility(View.VISIBLE);
		} else {
			alarmmanager.setVisibility(View.GONE);
			mainmanager.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v("SettingFragment", "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("SettingFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		Log.v("SettingFragment", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.v("SettingFragment", "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.v("SettingFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.v("SettingFragment", "onResume");

		/* 更新版本信息 */
		if (AppContext.hasAppNewVer) {
			mIvAppNewver.setVisibility(View.VISIBLE);
		} else {
			mIvAppNewver.setVisibility(View.GONE);
		}

		if (AppContext.hasGwNewVer) {
			mIvGwNewver.setVisibility(View.VISIBLE);
		} else {
			mIvGwNewver.setVisibility(View.GONE);
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		Log.v("SettingFragment", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.v("SettingFragment", "onStop");
		super.onStop();
	}

	/**
	 * Keeps at most one NewVersionEntity in the database by deleting every stored row before
	 * saving the new one.
	 */
	private void saveApkMessage(NewVersionEntity versionMsg) {
		AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();

		List<NewVersionEntity> version = kgdbAdapter
				.findAll(NewVersionEntity.class);
		if ((version != null) && (version.size() != 0)) {
			if ((version != null) && (version.size() != 0)) {
				for (NewVersionEntity ver : version) {
					kgdbAdapter.delete(ver);
				}
			}
		}
		kgdbAdapter.save(versionMsg);
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		switch (type) {
		case GET_NEWVERSION:
			// The raw response object is turned into a string and parsed into a version record.
			NewVersionEntity versionMsg = CommonUtils
					.getVersion(o.toString());

			// 当appBestVer、verURL、ReleaseNotes任意字段为空，或长度大于等于定义时，修改标志位
			if ((versionMsg.getAppBestVer() == null)
					|| (versionMsg.getVerURL() == null)
					|| (versionMsg.getReleaseNotes() == null)
					|| (versionMsg.getAppBestVer().toCharArray().length >= BESTVERSION_MAXLENGTH)
					|| (versionMsg.getVerURL().toCharArray().length >= VERSIONURL_MAXLENGTH)
					|| (versionMsg.getReleaseNotes().toCharArray().length >= RELEASENOTES_MAXLENGTH)) {

				// A rejected record clears the badge flag and still updates the timestamp, but
				// nothing is stored.
				AppContext.hasAppNewVer = false;
				AppContext.newVerTimeTemp = System.currentTimeMillis();

			} else {
				// Recommended and beta versions both store the record and raise the flag; "no
				// recommended version" clears it. Any other message code leaves the flag, the
				// timestamp and the database unchanged.
				if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_RECOMMEND_VERSION
						.getMsgCode()) {
					saveApkMessage(versionMsg);
					AppContext.hasAppNewVer = true;
					// 存储时间即为当前时间
					AppContext.newVerTimeTemp = System.currentTimeMillis();

				} else if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_BETA_VERSION
						.getMsgCode()) {
					saveApkMessage(versionMsg);
					AppContext.hasAppNewVer = true;
					// 存储时间即为当前时间
					AppContext.newVerTimeTemp = System.currentTimeMillis();

				} else if (versionMsg.getMsgCode() == RetMsgCodeEnum.RET_MSG_NO_RECOMMEND_VERSION
						.getMsgCode()) {
					AppContext.hasAppNewVer = false;
					AppContext.newVerTimeTemp = System.currentTimeMillis();
				}
			}
			break;
		default:
			// Success callbacks for other request types are ignored.
			break;
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		// The error number is mapped to a RetCodeEnum so its message can be shown.
		RetCodeEnum retCode = CommonUtils.switchInteger(errorNo);
		KJLoger.debug("SettingFragment[sucess]:RequessType" + type
				+ ",failed ," + strMsg);
		switch (type) {
		case GET_NEWVERSION:
			// Only version-check failures reach the user as a toast; other request types are only
			// logged.
			ViewInject.toast(retCode.getErrMsg());
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// A fresh intent is built for each click, and each target is started with the application
		// context.
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.setting_ll_usermgr:
			if (userIsLogin) {
				intent.setClass(getActivity().getApplicationContext(),
						UserManageActivity.class);
				startActivity(intent);
			} else {
				// 跳转用户登录界面
				intent.setClass(getActivity().getApplicationContext(),
						LoginActivity.class);
				// Only the login launch from the user row carries isUserMan=true.
				intent.putExtra("isUserMan", true);
				startActivity(intent);
			}
			break;
		case R.id.setting_ll_gwmgr:
			// Only the gateway manager launch sets hasBack=true.
			intent.putExtra("hasBack", true);
			intent.setClass(getActivity().getApplicationContext(),
					GwManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ll_alarmsetting:
			intent.setClass(getActivity().getApplicationContext(),
					AlarmSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ll_dev4home:
			intent.setClass(getActivity().getApplicationContext(),
					Dev4HomeActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ll_moreset:
			intent.setClass(getActivity().getApplicationContext(),
					MoreSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ll_morehelp:
			intent.setClass(getActivity().getApplicationContext(),
					MoreHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_ll_aboutapp:
			intent.setClass(getActivity().getApplicationContext(),
					AboutAppActivity.class);
			startActivity(intent);
			break;
		default:
			// Clicks from any other view are ignored.
			break;
		}
	}

}
