/*
 * Wired counterpart of the repeater entity, holding the status read back, the start/stop command
 * and the new management address. clone copies those three fields into a new instance.
 */
package com.h3c.shome.app.data.entity;

public class WiredRepeaterEntity  extends Device<WiredRepeaterEntity>{
	
	/**
	 * These codes differ from the wireless repeater's: 0 not repeating, 1 repeating, 2 connection
	 * failed.
	 */
	int repeaterStatus;//中继开关状态 返回	Int	0未 当前中继，1 中继,2 连接失败
	
	int repeaterCtrl;//中继指令控制 传给网关	Int	1 一键中继	2 停止中继
	
	String newMangeIp;  //新的管理地址  一键中继时必填
	
	public WiredRepeaterEntity()
	{
		
	}
	
	public int getRepeaterStatus() {
		return repeaterStatus;
	}

	public void setRepeaterStatus(int repeaterStatus) {
		this.repeaterStatus = repeaterStatus;
	}

	public String getNewMangeIp() {
		return newMangeIp;
	}

	public void setNewMangeIp(String newMangeIp) {
		this.newMangeIp = newMangeIp;
	}

	public int getRepeaterCtrl() {
		return repeaterCtrl;
	}

	public void setRepeaterCtrl(int repeaterCtrl) {
		this.repeaterCtrl = repeaterCtrl;
	}

	@Override
	public Object clone() {
		WiredRepeaterEntity we =  new WiredRepeaterEntity();
		we.newMangeIp =  newMangeIp;
		we.repeaterCtrl = repeaterCtrl;
		we.repeaterStatus = repeaterStatus;
		return we;
	}
}
