/*
 * Shows the timer screen by inflating the aty_timer layout.
 */
package com.h3c.shome.app.ui;

import com.h3c.shome.app.R;

import org.kymjs.kjframe.KJActivity;

/**
 * 
 * TODO(定时窗口Activity)<br>
 */
public class TimerActivity extends KJActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_timer);
	}

}
