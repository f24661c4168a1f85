package com.h3c.shome.app.ui.route;

/**
 * A callback with a single refresh method that an implementer calls to get the UI redrawn.
 */
public interface IGwSwitchDeal {
	
	/**
	 * 通知UI刷新
	 */
	void refresh();
	
}
