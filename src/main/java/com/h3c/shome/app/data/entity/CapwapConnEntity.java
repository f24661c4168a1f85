/*
 * Holds four int connection and repeater status values on top of Device, with nested enums naming
 * codes 1 and 2 for the server flag, client flag and repeater status; the wired repeater status
 * has no enum.
 */
package com.h3c.shome.app.data.entity;

public class CapwapConnEntity extends Device<CapwapConnEntity> {
	/**
	 * Package-private fields, so same-package code may bypass the setters; values are stored as
	 * given with no check against the enum codes.
	 */
	int capwapSerConnFlag; 
	int capwapCliConnFlag; 
	int repeaterStatus; 
	int wireRepeaterStatus; 
	
	public int getCapwapSerConnFlag() {
		return capwapSerConnFlag;
	}
	public void setCapwapSerConnFlag(int capwapSerconnFlag) {
		this.capwapSerConnFlag = capwapSerconnFlag;
	}
	public int getCapwapCliConnFlag() {
		return capwapCliConnFlag;
	}
	public void setCapwapCliConnFlag(int capwapCliConnFlag) {
		this.capwapCliConnFlag = capwapCliConnFlag;
	}
	public int getRepeaterStatus() {
		return repeaterStatus;
	}
	public void setRepeaterStatus(int repeaterStatus) {
		this.repeaterStatus = repeaterStatus;
	}
	public int getWireRepeaterStatus() {
		return wireRepeaterStatus;
	}
	public void setWireRepeaterStatus(int wireRepeaterStatus) {
		this.wireRepeaterStatus = wireRepeaterStatus;
	}
	
	/**
	 * Builds a new object and copies only these four fields instead of calling super.clone, so any
	 * state declared in Device is not copied and the copy holds whatever the no-argument
	 * constructor sets.
	 */
	@Override
    public Object clone() {
        CapwapConnEntity ce = new CapwapConnEntity();
        ce.capwapCliConnFlag = this.capwapCliConnFlag;
        ce.capwapSerConnFlag = this.capwapSerConnFlag;
        ce.repeaterStatus = this.repeaterStatus;
        ce.wireRepeaterStatus = this.wireRepeaterStatus;
        return ce;
    }
	
	
	/**
	 * In each enum here 1 means not connected or not relayed and 2 means connected or relayed, so
	 * a field left at the int default 0 matches no constant.
	 */
	public enum CapwapSerFlagEnum {
    	CAPWAPSER_FLAG_FALSE("未连接", 1),
    	CAPWAPSER_FLAG_TRUE("已连接", 2);
		private String name;
		private int index;

		CapwapSerFlagEnum(String name, int index) {
			this.name = name;
			this.index = index;
		};
        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
	
	public enum CapwapCliFlagEnum {
    	CAPWAPCLI_FLAG_FALSE("未连接", 1),
    	CAPWAPCLI_FLAG_TRUE("已连接", 2);
		private String name;
		private int index;

		CapwapCliFlagEnum(String name, int index) {
			this.name = name;
			this.index = index;
		};
        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }
	
	public enum RepeaterStatusEnum {
    	REPEATER_NOT("未中继", 1),
    	REPEATER_YES("已中继", 2);
		private String name;
		private int index;

		RepeaterStatusEnum(String name, int index) {
			this.name = name;
			this.index = index;
		};
        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }

}
