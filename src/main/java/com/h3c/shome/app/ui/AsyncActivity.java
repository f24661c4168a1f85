/*
 * Base activity for screens that run asynchronous business calls and receive the results through
 * success and failed. onCreate sends the user back to the logo screen when the process id differs
 * from the one the logo screen saved. onStop and onResume cooperate through the shared
 * MemoryDataManager.isActive flag to ask for the gesture password after the app returns from the
 * background. It also offers one reusable progress dialog per activity and a helper that wires up
 * the shared top bar.
 */
package com.h3c.shome.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.GesturePwdActivity;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 
 * TODO(Activity基类<br>
 * 此类中实现的是事件等级的基类操作<br>
 */
public abstract class AsyncActivity extends KJActivity implements
		IAsyncOptResult {
	/**
	 * Created on first use by either showProgressDialog overload and then reused, so later calls
	 * only change its message and cancel settings.
	 */
	public CustomProgressDialog dialog;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeself();
	}

	/**
	 * 在onResume方法中调用
	 */
	protected void onResumeself() {
		// isActive is false only after onStopSelf found the app in the background, or before it
		// was ever set. Setting it true before the check means only the first activity resumed
		// after returning opens the gesture screen.
		if (MemoryDataManager.isActive == false) {
			MemoryDataManager.isActive = true;
			GesturePwdEntity pwdEn = CommonUtils.getGestureEntity();
			if (pwdEn != null) {

				if (pwdEn.getGestureString() != null) {

					// A null or empty gesture string means no gesture password is set, so no
					// prompt is shown.
					if (!"".equals(pwdEn.getGestureString())) {
						Intent intent = new Intent(getApplicationContext(),
								GesturePwdActivity.class);
						intent.putExtra("passwd", pwdEn.getGestureString());
						startActivity(intent);
					}

				}

			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStopSelf();
	}

	/**
	 * 
	 * onStop逻辑区分前后台
	 */
	protected void onStopSelf() {

		// Clears isActive only when the whole app has gone to the background, not when one
		// activity stops because another one opens.
		boolean result = CommonUtils.isBackground(getApplicationContext());

		if (result == true) {
			MemoryDataManager.isActive = false;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Relies on AppContext.init having already set the static applicationContext; otherwise
		// this line throws a NullPointerException.
		SharedPreferences appPid = AppContext.applicationContext.getSharedPreferences("appPid",MODE_PRIVATE);
		// 判断程序启动的是否是LogoActivity,若不是，则看当前进程是否与存在进程一致，若不一致，强制回到Logo页面
		if (this instanceof LogoActivity) {
			SharedPreferences.Editor edit = appPid.edit();
			edit.putLong("appPid", Process.myPid());
			edit.commit();
		}else {
			// A stored value of 0 means the logo screen has not recorded a pid yet, so the check
			// is skipped. A different non-zero pid means this process is not the one the logo
			// screen started in, so the app restarts from the logo screen.
			if (appPid.getLong("appPid", 0) != 0 && appPid.getLong("appPid", 0) != Process.myPid()) {
				// super.onCreate must run before finish and return, because Android throws if an
				// activity's onCreate returns without calling it.
				super.onCreate(savedInstanceState);
				Intent intent = new Intent("Logo");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return ;
			}
			
		}
		super.onCreate(savedInstanceState);
		// 禁止横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void showProgressDialog(String content) {
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog);
		}
		dialog.setMessage(content);
		try {
			dialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:", e);
		}
	}

	/**
	 * The iscancel argument is passed to the constructor only when the dialog is first created,
	 * but setCancelable applies it on every call. The dialog can therefore be made cancelable by
	 * the back key while touches outside it are always ignored.
	 */
	protected void showProgressDialog(String content, boolean iscancel) {
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog, iscancel);
		}
		dialog.setMessage(content);
		dialog.setCancelable(iscancel);
		dialog.setCanceledOnTouchOutside(false);
		try {
			dialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:", e);
		}
	}

	protected void hideProgressDialog() {
		// Skips dismiss when the dialog was never created or is already hidden. Exceptions from
		// dismiss are logged rather than thrown.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				KJLoger.debug("dismissdialog exception:", e);
			}
		}
	}

	/**
	 * 
	 * @param layoutId
	 */
	protected void setTopBar(int layoutId, String devName, View.OnClickListener listener, TopBarVisiEnum isVisibility) {
		RelativeLayout mRlTopbar = (RelativeLayout) findViewById(layoutId);

		// 初始标题设置
		TextView mTvTitle = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_title);
		// Caps the title at half the screen width in pixels; for example, a 1080 pixel wide screen
		// allows a 540 pixel title.
		int width = AppContext.screenWidth / 2;
		mTvTitle.setFilters(new InputFilter[] { new LengthLimitInputFilter(mTvTitle, width) });
		mTvTitle.setText(devName);

		// 左边标题设置
		RelativeLayout mRlLeft = (RelativeLayout) mRlTopbar.findViewById(R.id.topbar_rl_left);
		// The left and right areas share one listener, so the listener must tell them apart by
		// view id (topbar_rl_left or topbar_rl_right).
		mRlLeft.setOnClickListener(listener);
		ImageView mIvLeft = (ImageView) mRlTopbar.findViewById(R.id.topbar_iv_left);
		TextView mTvLeft = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_left);

		// 右边标题设置
		RelativeLayout mRlRight = (RelativeLayout) mRlTopbar.findViewById(R.id.topbar_rl_right);
		mRlRight.setOnClickListener(listener);
		ImageView mIvRight = (ImageView) mRlTopbar.findViewById(R.id.topbar_iv_right);
		TextView mTvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
		// Each case only makes views visible and never hides any, so views it does not name keep
		// the visibility they had. A null enum throws a NullPointerException here.
		switch (isVisibility) {
		case ONLY_RIGHT_VISIBILITY:
			mIvRight.setVisibility(View.VISIBLE);
			mTvRight.setVisibility(View.VISIBLE);
			break;
		case ONLY_RIGHT_TV_VISIBILITY:
			mTvRight.setVisibility(View.VISIBLE);
			break;
		case ONLY_RIGHT_IV_VISIBILITY:
			mIvRight.setVisibility(View.VISIBLE);
			break;
		case ONLY_LEFT_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			mTvLeft.setVisibility(View.VISIBLE);
			break;
		case ONLY_LEFT_TV_VISIBILITY:
			mTvLeft.setVisibility(View.VISIBLE);
			break;
		case ONLY_LEFT_IV_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			break;
		case LEFT_RIGHT_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			mTvLeft.setVisibility(View.VISIBLE);
			mIvRight.setVisibility(View.VISIBLE);
			mTvRight.setVisibility(View.VISIBLE);
			break;
		case LEFT_RIGHT_TV_VISIBILITY:
			mTvLeft.setVisibility(View.VISIBLE);
			mTvRight.setVisibility(View.VISIBLE);
			break;
		case LEFT_RIGHT_IV_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			mIvRight.setVisibility(View.VISIBLE);
			break;
		case LEFT_IV_RIGHT_TV_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			mTvRight.setVisibility(View.VISIBLE);
			break;
		case LEFT_TV_RIGHT_IV_VISIBILITY:
			mTvLeft.setVisibility(View.VISIBLE);
			mIvRight.setVisibility(View.VISIBLE);
			break;
		case LEFT_ALL_RIGHT_IV_VISIBILITY:
			mIvLeft.setVisibility(View.VISIBLE);
			mTvLeft.setVisibility(View.VISIBLE);
			mIvRight.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * TODO(AsyncOptResult成功时回调)<br>
	 */
	@Override
	public abstract void success(BusinessRequestType requestType, Object result);

	/**
	 * TODO(AsyncOptResult失败时回调)<br>
	 * 
	 */
	@Override
	public abstract void failed(BusinessRequestType requestType, int errorCode, String errorInfo);
}
