/*
 * Holds a wireless repeater's state as reported by the gateway, the command to send to it, and a
 * list of Wi-Fi networks with name, password, encryption and signal strength. The nested enums
 * pair the numeric status and command codes with readable labels. clone builds a new object and
 * clones every WifiStatus, so the copy's list can change without touching the source.
 */
package com.h3c.shome.app.data.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class  WifiRepeaterEntity extends Device<WifiRepeaterEntity> {

	/**
	 * Codes match RepeaterStatus.getIndex(): 1 not repeating, 2 repeating in progress, 3 repeated,
	 * 4 connection failed.
	 */
	int repeaterStatus;//中继状态 返回	Int	1 未中继，2 正在中继，3 已中继，4 连接失败
	
	/**
	 * Codes match RepeaterCtrl.getIndex(): 1 start repeating, 2 stop repeating.
	 */
	int repeaterCtrl;//中继指令控制 传给网关	Int	1 一键中继	2 停止中继
	
	/**
	 * The getter and setter hand over this list by reference; only clone makes a separate list.
	 */
	List<WifiStatus> wifiList;
    
    public int getRepeaterStatus() {
		return repeaterStatus;
	}

	public void setRepeaterStatus(int repeaterStatus) {
		this.repeaterStatus = repeaterStatus;
	}

	public int getRepeaterCtrl() {
		return repeaterCtrl;
	}

	public void setRepeaterCtrl(int repeaterCtrl) {
		this.repeaterCtrl = repeaterCtrl;
	}

	public List<WifiStatus> getWifiList() {
		return wifiList;
	}

	public void setWifiList(List<WifiStatus> wifiList) {
		this.wifiList = wifiList;
	}

	@Override
	public Object clone() {
		WifiRepeaterEntity we =  new WifiRepeaterEntity();
		we.repeaterStatus = repeaterStatus;
		we.repeaterCtrl = repeaterCtrl;
		// The copy always gets a fresh, non-null list, even when the source list is null or empty.
		we.wifiList =  new ArrayList<WifiRepeaterEntity.WifiStatus>();
		if(wifiList !=null && wifiList.size() >0){
			Iterator<WifiStatus> iter = wifiList.iterator();
			while(iter.hasNext()){
				WifiStatus ws = iter.next();
				// Each entry goes through WifiStatus.clone, so the two lists share no WifiStatus
				// objects.
				we.wifiList.add((WifiStatus) ws.clone());
			}
		}
		return we;
	}

	public static class WifiStatus implements Cloneable{
		String wifiName;//wifi 名称
		
		String wifiPwd;//wifi 密码
		
		int encryptMode;//加密方式
		
		int wifiSignal;//wifi强度

		public String getWifiName() {
			return wifiName;
		}

		public void setWifiName(String wifiName) {
			this.wifiName = wifiName;
		}

		public String getWifiPwd() {
			return wifiPwd;
		}

		public void setWifiPwd(String wifiPwd) {
			this.wifiPwd = wifiPwd;
		}

		public int getEncryptMode() {
			return encryptMode;
		}

		/**
		 * The setter's name differs from the getter's, but it writes encryptMode.
		 */
		public void setEncrptMode(int encrptMode) {
			this.encryptMode = encrptMode;
		}

		public int getWifiSignal() {
			return wifiSignal;
		}

		public void setWifiSignal(int wifiSignal) {
			this.wifiSignal = wifiSignal;
		}

		@Override
		public Object clone() {
			// Copies field by field; the String values are shared, which is harmless because Java
			// strings are immutable.
			WifiStatus ws =  new WifiStatus();
			ws.wifiName =  wifiName;
			ws.wifiPwd = wifiPwd;
			ws.encryptMode = encryptMode;
			ws.wifiSignal = wifiSignal;
			return ws;
		}
		
		
	}
	
	public static enum  RepeaterStatus {
		
		NOTREPEATER("未中继", 1),
		REPEATERING("正在中继", 2),
		REPEATERED("已中继", 3),
		REPEATERFAIL("连接失败", 4);
		
    	private String name;
		
		private int index;
		
		private RepeaterStatus(String name, int index)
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
	
	public static enum RepeaterCtrl {
		START_REPEATER("一键中继", 1),
		STOP_REPEATER("停止中继" , 2);
		
    	private String name;
		
		private int index;
		
		private RepeaterCtrl(String name, int index)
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
