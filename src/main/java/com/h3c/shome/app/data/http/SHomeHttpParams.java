/*
 * Holds request parameters in separate string and integer maps. Each new instance is filled with
 * the current gateway's ctrlPassword and gwSn when they are set.
 */
package com.h3c.shome.app.data.http;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 请求路由器是使用的参数
 */
public class SHomeHttpParams {
	
	private Map<String, String> strMap= new HashMap<String, String>();
	private Map<String, Integer> intMap= new HashMap<String, Integer>();
	
	public SHomeHttpParams(){
		// curGwInfo must be set first. A null or empty password or serial is simply left out.
		if(AbsSmartHomeHttp.curGwInfo.getPasswd()!=null && !AbsSmartHomeHttp.curGwInfo.getPasswd().equals(""))
			put("ctrlPassword", AbsSmartHomeHttp.curGwInfo.getPasswd());
		if(AbsSmartHomeHttp.curGwInfo.getGateWaySn()!=null && !AbsSmartHomeHttp.curGwInfo.getGateWaySn().equals(""))
			put("gwSn", AbsSmartHomeHttp.curGwInfo.getGateWaySn());
	}
	
	public void put(String key, String value){
		// A null key or value is ignored and never stored.
		if(key!=null && value!=null){
			this.strMap.put(key, value);
		}
	}
	
	public void put(String key, int value){
		if(key!=null){
			this.intMap.put(key, value);
		}
	}

	/**
	 * Returns the live map, so changes made through it change these params.
	 */
	public Map<String, String> getStrMap() {
		return strMap;
	}

	public Map<String, Integer> getIntMap() {
		return intMap;
	}
}
