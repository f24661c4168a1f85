/*
 * Holds an automatic curtain's status, opening ratio and control flag as plain ints on top of
 * Device, with a nested enum naming status codes 1 to 4.
 */
package com.h3c.shome.app.data.entity;

/**
 * 自动窗帘数据Entity
 * 
 */

public class AutoCurtainEntity extends Device<AutoCurtainEntity> {
	/**
	 * Setters store any int unchecked; the AutoCurtainStatus indices name the codes, and their
	 * order differs from CurtainEntity's CurtainCurStatus codes.
	 */
	private int autoCurtainStatus;
	private int openRatio;
	private int controlValid;
	public int getAutoCurtainStatus() {
		return autoCurtainStatus;
	}
	public void setAutoCurtainStatus(int autoCurtainStatus) {
		this.autoCurtainStatus = autoCurtainStatus;
	}
	public int getOpenRatio() {
		return openRatio;
	}
	public void setOpenRatio(int openRatio) {
		this.openRatio = openRatio;
	}
	public int getControlValid() {
		return controlValid;
	}
	public void setControlValid(int controlValid) {
		this.controlValid = controlValid;
	}
	public enum AutoCurtainStatus{
		STOP("停止",1),
		OPEN("打开",2),
		CLOSE("关闭",3),
		PART("部分打开",4);
		private String name;
		private int index;
		
		AutoCurtainStatus(String name,int index){
			this.name = name;
			this.index = index;
		};
		
		public String getName() {
			return this.name;
		}
		
		public int getIndex(){
			return this.index;
			
		}
		
		
	}
	
}
