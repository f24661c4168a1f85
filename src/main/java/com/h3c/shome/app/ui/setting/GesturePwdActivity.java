/*
 * Checks a drawn gesture against the password passed in the "passwd" extra, drawing the gesture
 * grid into a FrameLayout through ContentView. A correct gesture sets MemoryDataManager.isActive
 * and closes the screen, and a wrong one changes the title to the error text. Back is overridden
 * to do nothing, and the background drawable is released on destroy.
 */
package com.h3c.shome.app.ui.setting;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.ContentView;
import com.h3c.shome.app.common.Drawl;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.monitor.MemoryDataManager;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;

/**
 * 输入手势密码
 * 
 */
public class GesturePwdActivity extends KJActivity {

	private ContentView gestureView;
	
	private String pwdcur;
	
	@BindView(id = R.id.gesture_fl_point)
	private FrameLayout mFlGesture;
	@BindView(id = R.id.gesture_rl_context)
	private RelativeLayout mRlContext;
	@BindView(id = R.id.gesture_iv_title)
	private TextView mtvTitle;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_gesture);
	}


	@Override
	public void initData() {
		super.initData();
		Bundle bd = this.getIntent().getExtras();
		if(bd!=null){
			// pwdcur is handed to ContentView in initWidget as the gesture to check against.
			pwdcur = bd.getString("passwd");
		}
		else{
			// Without extras there is no password to check, so the activity finishes.
			finish();
		}
	
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		BitmapUtil.setBgDrawable(mRlContext,
				R.drawable.gesture_back);
		mtvTitle.setText(getString(R.string.msg_gesture_title));
		gestureView = new ContentView(GesturePwdActivity.this, pwdcur, false,
				new Drawl.GestureCallBack() {
					@Override
					public void checkedSuccess() {
						// Sets the shared active flag before closing.
						MemoryDataManager.isActive=true;
						finish();
					}

					@Override
					public void checkedFail() {
						mtvTitle.setText(getString(R.string.msg_gesture_wrong));
					}

					
					// Left empty because this screen only checks a gesture and never stores a new
					// one.
					@Override
					public void setGesture(String gesturePwd) {
						
					}
				});
		gestureView.setParentView(mFlGesture);
	}

	// 禁止回退
		@Override
		public void onBackPressed() {
		}
		@Override
		protected void onDestroy() {
			// Releases the background drawable set in initWidget before the base teardown.
			BitmapUtil.bgDrawableRecycle(mRlContext);
			super.onDestroy();
		} 
}
