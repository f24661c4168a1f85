/*
 * Describes the gateway's Wi-Fi naming: a dual-band switch, a default name, a password-sync flag,
 * and admin and guest networks with 2.4G and 5G names, where the admin network also carries
 * passwords. clone copies the scalar fields and clones admin and guest when they are present, so a
 * copy's nested objects are separate from the source's. DualBandFlagEnum maps the on/off switch to
 * the codes stored in dualBandFlag.
 */
package com.h3c.shome.app.data.entity;

public class WifiSSIDEntity  extends Device<WifiSSIDEntity> {

	/**
	 * Uses the same values as DualBandFlagEnum.getIndex(): 1 closed, 2 open.
	 */
	private int dualBandFlag;//双频合一开关，1：关闭2：打开

	private String defaultName;//默认的Wi-Fi名称

	private AdminWifiStatus admin;//admin用户Wi-Fi

	private GuestWifiStatus guest;//guest用户Wi-Fi
	/**
	 * Controls whether the authentication management password is synchronised with the old Wi-Fi
	 * password: 0 no, 1 yes.
	 */
	private int managePwdSyn;//认证管理密码和wifi老密码同步 0：不同步；1：同步
	@Override
    public Object clone() {
    	WifiSSIDEntity ws = new WifiSSIDEntity();
    	ws.dualBandFlag = dualBandFlag;
    	ws.defaultName = defaultName;
    	ws.managePwdSyn = managePwdSyn;
    	// A null admin or guest stays null in the copy rather than becoming an empty object.
    	if(admin != null){
    	ws.admin = (AdminWifiStatus)admin.clone();
    	}
    	if(guest !=null){
    	ws.guest = (GuestWifiStatus) guest.clone();
    	}
    	return ws;
    }
	
    public WifiSSIDEntity(){
    	
    }
	
    
	public int getDualBandFlag() {
		return dualBandFlag;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public void setDualBandFlag(int dualBandFlag) {
		this.dualBandFlag = dualBandFlag;
	}

	public AdminWifiStatus getAdmin() {
		return admin;
	}

	public void setAdmin(AdminWifiStatus admin) {
		this.admin = admin;
	}

	/**
	 * This class gives guest a getter but no setter.
	 */
	public GuestWifiStatus getGuest() {
		return guest;
	}

	
	public int getManagePwdSyn() {
		return managePwdSyn;
	}

	public void setManagePwdSyn(int managePwdSyn) {
		this.managePwdSyn = managePwdSyn;
	}

	public static class AdminWifiStatus implements Cloneable{
		String wifiName;//admin用户wifi名称
        String wifiName5G;//admin用户5G wifi名称
        
        String wifiNewPassword;//admin用户wifi密码
        String wifiNewPassword5G;//admin用户5Gwifi密码
		public String getWifiName() {
			return wifiName;
		}
		public void setWifiName(String wifiName) {
			this.wifiName = wifiName;
		}
		public String getWifiNewPassword() {
			return wifiNewPassword;
		}
		public void setWifiNewPassword(String wifiNewPassword) {
			this.wifiNewPassword = wifiNewPassword;
		}
		public String getWifiName5G() {
			return wifiName5G;
		}
		public void setWifiName5G(String wifiName5G) {
			this.wifiName5G = wifiName5G;
		}
		public String getWifiNewPassword5G() {
			return wifiNewPassword5G;
		}
		public void setWifiNewPassword5G(String wifiNewPassword5G) {
			this.wifiNewPassword5G = wifiNewPassword5G;
		}

		@Override
	    public Object clone() {
	    	AdminWifiStatus ws = new AdminWifiStatus();
	    	ws.wifiName = wifiName;
	    	ws.wifiNewPassword = wifiNewPassword;
	    	ws.wifiName5G = wifiName5G;
	    	ws.wifiNewPassword5G = wifiNewPassword5G;
	    	return ws;
	    }
	}
	
	/**
	 * Outside code can only read this type through its getters, because its fields are
	 * package-private and it has no setters.
	 */
	public static class GuestWifiStatus implements Cloneable{
		String wifiName;//guest用户wifi名称
        String wifiName5G;//guest用户5G wifi名称
		public String getWifiName() {
			return wifiName;
		}
		public String getWifiName5G() {
			return wifiName5G;
		}
		
		@Override
	    public Object clone() {
	    	GuestWifiStatus ws = new GuestWifiStatus();
	    	ws.wifiName = wifiName;
	    	ws.wifiName5G = wifiName5G;
	    	return ws;
	    }
	}
	
	public enum DualBandFlagEnum{
		/**
		 * Open is 2 and closed is 1, so the declaration order does not follow the codes; use
		 * getIndex() rather than ordinal() when mapping to dualBandFlag.
		 */
		DUALBAND_OPEN("打开", 2),
		DUALBAND_CLOSE("关闭", 1);
		
		private String name;
		
		private int index;
		
		private DualBandFlagEnum(String name, int index)
		{
			
			this.name = name;
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}
	}
}
