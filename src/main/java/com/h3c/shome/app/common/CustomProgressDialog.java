/*
 * Shows a progress dialog with no title bar, built from the dialog_progress layout, and starts its
 * loading image animation whenever window focus changes. show records the current time and dismiss
 * resets it to 0. onBackPressed reads that time, so a back press after CLOSE_TIME milliseconds
 * closes the dialog even when cancelling is turned off.
 */
package com.h3c.shome.app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.h3c.shome.app.R;

public class CustomProgressDialog extends Dialog{
	
	protected long showTime = 0;
	/**
	 * Milliseconds after show past which a back press dismisses the dialog. It is 10000 by default
	 * and is changed through setCLOSE_TIME.
	 */
	protected long CLOSE_TIME = 10000;
	protected boolean canCancel = true;
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
		
	}
	
	public CustomProgressDialog(Context context, int theme,boolean canCancel) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        this.canCancel = canCancel;
        setCancelable(canCancel);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// The background is cast to AnimationDrawable, so the layout's image must carry an
		// animation background. The animation is started again on every focus change.
		ImageView imageView = (ImageView) findViewById(R.id.progress_iv_loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

	public void setTitile(String strTitle){
		setTitle(strTitle);
	}
	
	public void setMessage(String strMessage){
		TextView tvMsg = (TextView)this.findViewById(R.id.progress_tv_loadingmsg);
		if(tvMsg != null){
			tvMsg.setText(strMessage);
		}
	}
	
	@Override
	public void show() {
		this.showTime = System.currentTimeMillis();
		super.show();
	}

	@Override
	public void dismiss() {
		this.showTime = 0;
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Example with the default 10000: shown at t and back pressed at t+12000 gives 12000 >
		// 10000, so the dialog closes. At t+5000 it closes only if canCancel is true.
		if(this.showTime != 0 && System.currentTimeMillis() - this.showTime > this.CLOSE_TIME){
			this.dismiss();
		}
		if(canCancel){
			super.onBackPressed();
		}
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	/**
	 * 设置超时时间
	 */
	public void setCLOSE_TIME(long cLOSE_TIME) {
		CLOSE_TIME = cLOSE_TIME;
	}
	
	
}
