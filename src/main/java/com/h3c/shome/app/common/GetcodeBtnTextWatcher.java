/*
 * Switches a get-code button between a clickable blue background and an unclickable gray one as
 * the watched field changes. The button is enabled only while the field is non-empty and
 * isCountDown is false.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.h3c.shome.app.R;

/**
 * 获取验证码刷新按钮
 *
 */
public class GetcodeBtnTextWatcher implements TextWatcher {

	private EditText mEditText1 = null;

	private Button mButton = null;

	private boolean isCountDown = false;
	
	private Context mContext;

	/**
	 * @param context 上下文
	 * @param mEdit1 变化的文本框
	 * @param mBtn 提交按钮
	 */
	public GetcodeBtnTextWatcher(Context context, EditText mEdit1, Button mBtn) {
		mEditText1 = mEdit1;
		mButton = mBtn;
		this.mContext = context;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// setCountDown does not restyle the button by itself. Its new value takes effect on the
		// next text change.
		if (!mEditText1.getText().toString().equals("") && !isCountDown) {
            mButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_blue_short));
			mButton.setClickable(true);
		} else {
            mButton.setBackground(mContext.getResources().getDrawable(R.drawable.btn_gray_short));
			mButton.setClickable(false);
		}
	}

	public boolean isCountDown() {
		return isCountDown;
	}

	public void setCountDown(boolean isCountDown) {
		this.isCountDown = isCountDown;
	}

}
