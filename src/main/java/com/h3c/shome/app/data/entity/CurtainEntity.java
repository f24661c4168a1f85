/*
 * Holds a curtain's control flag, work status and opening ratio as ints on top of Device, with
 * nested enums naming the status and control-flag codes.
 */
package com.h3c.shome.app.data.entity;

/**
 * 窗帘数据Entity
 * 
 */

public class CurtainEntity extends Device<CurtainEntity> {

	private int controlFlag;

	private int workStatus;

	private int openRatio;

	public int getControlFlag() {
		return controlFlag;
	}

	public void setControlFlag(int controlFlag) {
		this.controlFlag = controlFlag;
	}

	public int getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(int workStatus) {
		this.workStatus = workStatus;
	}

	public int getOpenRatio() {
		return openRatio;
	}

	public void setOpenRatio(int openRatio) {
		this.openRatio = openRatio;
	}

	/**
	 * Copies the three own fields into a new instance rather than calling super.clone, so any
	 * state declared in Device is not copied.
	 */
	@Override
    public Object clone() {
        CurtainEntity ce = new CurtainEntity();
        ce.controlFlag = this.controlFlag;
        ce.workStatus = this.workStatus;
        ce.openRatio = this.openRatio;
        return ce;
    }
	
	/**
	 * Codes here run CLOSE 1, OPEN 2, STOP 3, unlike AutoCurtainStatus where STOP is 1 and CLOSE
	 * is 3, so the two enums cannot be swapped; only PART shares code 4.
	 */
	public enum CurtainCurStatus {
    	CLOSE("关闭", 1),
    	OPEN("开启", 2),
        STOP("停止", 3),
    	PART("部分打开", 4);
		private String name;
		private int index;

		CurtainCurStatus(String name, int index) {
			this.name = name;
			this.index = index;
		};
        public String getName() {
            return name;
        }
        
        public int getIndex(){
            return this.index;
            
        }
        
	}
	
	/**
	 * Control flag codes 1 to 3 cover controllable, not controllable and measuring.
	 */
	public enum CurtainControlFlag{
		CONTROL("可控",1),
		NO_CONTROL("不可控", 2),
		MEASURING("测量中", 3);
		private String name;
		private int index;
		
		CurtainControlFlag(String name,int index){
			this.name = name;
			this.index = index;
		};
		
		public String getName(){
			return this.name;
			
		}
		
		public int getIndex(){
			return this.index;
			
		}
		
	}

}
