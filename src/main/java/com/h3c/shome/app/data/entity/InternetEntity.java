/*
 * Holds a device's internet connection settings: a connection mode code, a link code, and optional
 * static-IP and PPPoE detail objects. clone copies the two integers and clones each detail object
 * that is present, so editing the copy's details leaves the original unchanged. NetPlayMode maps
 * the mode codes 1 to 3 onto PPPoE, DHCP and static IP.
 */
package com.h3c.shome.app.data.entity;

public class InternetEntity extends Device<InternetEntity> {

	/**
	 * Holds a NetPlayMode index value; convert it with NetPlayMode.switchIndex.
	 */
	private int netPlayMode; // 上网方式
	private int netPlayLink;// 上网链接

	private StaticInfo staticInfo;

	private PppoeInfo pppoeInfo;

	public int getNetPlayMode() {
		return netPlayMode;
	}

	public void setNetPlayMode(int netPlayMode) {
		this.netPlayMode = netPlayMode;
	}

	public int getNetPlayLink() {
		return netPlayLink;
	}

	public void setNetPlayLink(int netPlayLink) {
		this.netPlayLink = netPlayLink;
	}

	public StaticInfo getStaticInfo() {
		return staticInfo;
	}

	public void setStaticInfo(StaticInfo staticInfo) {
		this.staticInfo = staticInfo;
	}

	public PppoeInfo getPppoeInfo() {
		return pppoeInfo;
	}

	public void setPppoeInfo(PppoeInfo pppoeInfo) {
		this.pppoeInfo = pppoeInfo;
	}
	
	@Override
	public Object clone() {
		 InternetEntity ie= new InternetEntity();
		 ie.netPlayMode=netPlayMode;
		 ie.netPlayLink=netPlayLink;
		 // A missing detail object stays null in the copy instead of being created empty.
		 ie.staticInfo=staticInfo == null ? null : (StaticInfo) staticInfo.clone();
		 ie.pppoeInfo=pppoeInfo == null ? null : (PppoeInfo) pppoeInfo.clone();
		return ie;
	}

	/**
	 * Broadband account name and password for PPPoE dialing; clone copies both string references
	 * into a new instance.
	 */
	public class PppoeInfo implements Cloneable{

		private String broadBandId;
		private String broadBandPsd;

		public String getBroadBandId() {
			return broadBandId;
		}

		public void setBroadBandId(String broadBandId) {
			this.broadBandId = broadBandId;
		}

		public String getBroadBandPsd() {
			return broadBandPsd;
		}

		public void setBroadBandPsd(String broadBandPsd) {
			this.broadBandPsd = broadBandPsd;
		}
		@Override
		public Object clone() {
			PppoeInfo pi= new PppoeInfo();
			pi.broadBandId=broadBandId;
			pi.broadBandPsd=broadBandPsd;
			return pi;
		}

	}

	/**
	 * Static addressing values kept as strings: address, mask, gateway and two DNS servers.
	 */
	public class StaticInfo  implements Cloneable{

		private String ipAdress;
		private String mask;
		private String gateway;
		private String dns1;
		private String dns2;

		public String getIpAdress() {
			return ipAdress;
		}

		/**
		 * The parameter is stored in the field spelled ipAdress, which the getter and clone also
		 * use.
		 */
		public void setIpAdress(String ipAddress) {
			this.ipAdress = ipAddress;
		}

		public String getMask() {
			return mask;
		}

		public void setMask(String mask) {
			this.mask = mask;
		}

		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}

		public String getDns1() {
			return dns1;
		}

		public void setDns1(String dns1) {
			this.dns1 = dns1;
		}

		public String getDns2() {
			return dns2;
		}

		public void setDns2(String dns2) {
			this.dns2 = dns2;
		}
		
		@Override
		public Object clone() {
			StaticInfo sa = new StaticInfo();
			sa.ipAdress=ipAdress;
			sa.mask=mask;
			sa.gateway=gateway;
			sa.dns1=dns1;
			sa.dns2=dns2;
			return sa;
		}

	}
	
	
	public enum NetPlayMode {
		PPPOE("PPPOE", 1), DHCP("DHCP", 2),STATICIP("静态IP",3);
		private String name;
		private int index;

		NetPlayMode(String name, int index) {
			this.name = name;
			this.index = index;
		}

		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Linear search by numeric index; an unknown code such as 0 or 4 returns null, so callers
		 * must check the result.
		 */
		public static NetPlayMode switchIndex(int index) {
			for (NetPlayMode netMode : NetPlayMode.values()) {
				if (netMode.getIndex() == index) {
					return netMode;
				}
			}
			return null;
		}
	}
	
	

}
