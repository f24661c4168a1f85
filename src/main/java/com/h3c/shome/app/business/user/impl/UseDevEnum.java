package com.h3c.shome.app.business.user.impl;

/**
 * The kind of client device, sent as devType when asking for a new app version.
 */
public enum UseDevEnum {
	ANDROIDPHONE(1);

	private int index;

	UseDevEnum(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
