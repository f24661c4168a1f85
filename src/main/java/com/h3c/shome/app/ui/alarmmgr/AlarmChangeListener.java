/*
 * Lets a screen be told to reload its alarm data and redraw its list.
 */
package com.h3c.shome.app.ui.alarmmgr;

/**
 * 
 * TODO(报警信息变化监听)<br>
 * 告诉界面去刷新报警类数据和界面展示列表<br>
 */
public interface AlarmChangeListener {

	public void alarmListRefresh();

}
