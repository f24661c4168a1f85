/*
 * One entry of a gateway list, with name, serial, address, local and online flags, version and
 * password flags, all as public fields. Entries are equal when their serials match.
 */
package com.h3c.shome.app.data.entity;

import java.io.Serializable;

/**
 * 网关列表的item
 */
public class GwItem implements Serializable {
	public String gwSn;

	public String gwName;
	public String ip;
	public boolean isLocal;
	public boolean online;
	public String gwVersion;
	public int gwPasswdSyncFlag; //网关密码同步标志
	public int gwDefaultPasswd; //网关是否采用默认密码
	public GwItem(String name, String sn, boolean isOnline, boolean isLocal, String ip,String gwVersion,int gwPasswdSyncFlag,int gwDefaultPasswd) {
		super();
		this.gwName = name;
		this.gwSn = sn;
		this.online = isOnline;
		this.isLocal = isLocal;
		this.ip = ip;
		this.gwVersion = gwVersion;
		this.gwPasswdSyncFlag = gwPasswdSyncFlag;
		this.gwDefaultPasswd = gwDefaultPasswd;
	}

	/**
	 * Sets only the serial, which is enough to build a probe for equals-based searches such as
	 * List.indexOf.
	 */
	public GwItem(String sn) {
		super();
		this.gwSn = sn;
	}

	@Override
	public boolean equals(Object o) {
		// A null serial on this item makes it unequal to everything, itself included.
		if (this.gwSn == null){
			return false;
		}
		if (super.equals(o)) {
			return true;
		}
		if (o == null || !(o instanceof GwItem)) {
			return false;
		}
		GwItem gw = (GwItem) o;
		return gw.gwSn!=null&&gw.gwSn.equals(this.gwSn);
	}

}
