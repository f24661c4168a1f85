/*
 * Enables a button only while the first count edit texts are all non-empty, checking them on every
 * text change. An enabled button is clickable at full alpha; a disabled one is unclickable at half
 * alpha.
 */
package com.h3c.shome.app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**输入框监听刷新按钮
 */
public class EditForBtnWatcher implements TextWatcher {

	/**
	 * How many of the three fields must be filled, from 1 to 3. Any other value leaves the button
	 * untouched. Fields beyond this count are never read.
	 */
	private int mCount = 0;
	
	private EditText mEditText1 = null;
	private EditText mEditText2 = null;
	private EditText mEditText3 = null;
	
	private Button mButton = null;
	
	private boolean isCountDown=false;

	public EditForBtnWatcher(int count,EditText mEdit1,EditText mEdit2,EditText mEdit3,Button mBtn) {
		mCount = count;
		mEditText1 = mEdit1;
		mEditText2 = mEdit2;
		mEditText3 = mEdit3;
		mButton = mBtn;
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
		switch (mCount) {
		case 1:
			if(!mEditText1.getText().toString().equals("")){
				mButton.setClickable(true);
				mButton.setAlpha(1f);
			}else{
				mButton.setClickable(false);
				mButton.setAlpha(0.5f);
			}
			break;
		case 2:
			// Example with count 2: a filled first field and an empty second field give a disabled
			// button, and the third field is not checked.
			if(mEditText1.getText().toString().equals("")||mEditText2.getText().toString().equals("")){
				mButton.setClickable(false);
				mButton.setAlpha(0.5f);
			}else{
				mButton.setClickable(true);
				mButton.setAlpha(1f);
			}
			break;
		case 3:
			if(mEditText1.getText().toString().equals("")||mEditText2.getText().toString().equals("")
					||mEditText3.getText().toString().equals("")){
				mButton.setClickable(false);
				mButton.setAlpha(0.5f);
			}else{
				mButton.setClickable(true);
				mButton.setAlpha(1f);
			}
			break;
		default:
			break;
		}
	}

	public boolean isCountDown() {
		return isCountDown;
	}

	public void setCountDown(boolean isCountDown) {
		this.isCountDown = isCountDown;
	}

}
