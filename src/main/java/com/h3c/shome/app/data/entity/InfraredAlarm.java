/*
 * Device record holding a single integer alarm value.
 */
package com.h3c.shome.app.data.entity;

public class InfraredAlarm extends Device<InfraredAlarm>{
	private int alarm;

	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
}
