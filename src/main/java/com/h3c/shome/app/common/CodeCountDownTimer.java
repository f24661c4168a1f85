/*
 * Drives a button through a countdown. Each tick disables it, greys it and shows the seconds left.
 * Finishing restores the blue background, larger text, the getcode_again text and clicks.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.h3c.shome.app.R;

public class CodeCountDownTimer extends CountDownTimer {
	
	private Context mContext;
	private Button mBtnAuthCode;
	
	public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);	
	}
	
	/**
	 * Only this constructor sets the context and button that onTick and onFinish use.
	 */
	public CodeCountDownTimer(Context context, long millisInFuture, long countDownInterval, Button mBtn) {
		super(millisInFuture, countDownInterval);
		mContext = context;
		mBtnAuthCode = mBtn;
	}
	
	@Override
	public void onFinish() {
		mBtnAuthCode.setText(mContext.getResources().getString(R.string.getcode_again));
		mBtnAuthCode.setBackground(mContext.getResources().getDrawable(R.drawable.btn_blue_short));
		mBtnAuthCode.setTextSize(17);
		mBtnAuthCode.setClickable(true);	
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		mBtnAuthCode.setClickable(false);
		mBtnAuthCode.setBackground(mContext.getResources().getDrawable(R.drawable.btn_gray_short));
		mBtnAuthCode.setTextSize(13);
		// Integer division truncates, so 59,500 ms left shows as 59 followed by the count_down
		// string.
		mBtnAuthCode.setText(millisUntilFinished / 1000 + mContext.getResources().getString(R.string.count_down));
	}
	

}
