/*
 * Shows the scene screen by inflating the aty_scene layout.
 */
package com.h3c.shome.app.ui;

import com.h3c.shome.app.R;

import org.kymjs.kjframe.KJActivity;

/**
 * 
 * TODO(情景窗口Activity)<br>
 */
public class SceneActivity extends KJActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_scene);
	}

}
