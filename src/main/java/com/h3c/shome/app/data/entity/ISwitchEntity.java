/*
 * Models a multi-button switch device as a list of per-button attributes (a name and a status
 * code) plus a bit mask recording the last button edited. The index-based setters change one list
 * element and overwrite curSetNum with that button's bit. getSingleSwitchList turns the list into
 * display entities in list order. clone copies the mask and builds a new list of copied
 * attributes.
 */
package com.h3c.shome.app.data.entity;

import com.h3c.shome.app.common.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通变换器mod;<br/>
 * 
 */
public class ISwitchEntity extends Device<ISwitchEntity> {

	/**
	 * Bit mask of the last button changed through an index-based setter; for example, editing
	 * index 2 leaves the value 4, since each setter replaces the mask rather than adding a bit.
	 */
	private int curSetNum; // 当前设置的按摸键

	private List<SwitchAttributes> changers; // 开关数量

	
	public int getCurSetNum() {
    	return curSetNum;
    }

	public void setCurSetNum(int curSetNum) {
    	this.curSetNum = curSetNum;
    }

	public List<SwitchAttributes> getChangers() {
		return changers;
	}

	public void setChangers(List<SwitchAttributes> changers) {
		this.changers = changers;
	}

	public SwitchAttributes getSwitchbyAppType(int index) {
		// An index at or past the list size, or a null list, gives null instead of throwing; a
		// negative index is not checked here.
		return (changers != null && changers.size() > index)?changers.get(index):null;
	}

	public void setSwitchStatusbyAppType(int index, Status status) {
		if (changers != null) {
			// Only the edited button's bit is set; for index 3 the mask becomes 8, and any earlier
			// bit is dropped.
			curSetNum = 1 << index;
			// Stores the enum's numeric index (CLOSE 1, OPEN 2), not its ordinal.
			changers.get(index).setStatus(status.getIndex());
		}
	}

	public int getSwitchStatusbyAppType(int index) {
		// With no list this returns 0, which matches neither Status index.
		return (changers == null) ? 0 : changers.get(index).getStatus();
	}

	public void setSwitchNamebyAppType(int index, String name) {
		if (changers != null) {
			curSetNum = 1 << index;
			changers.get(index).setName(name);
		}
	}

	public String getSwitchNamebyAppType(int index) {
		// With no list the name comes back as an empty string rather than null.
		String s = "";
		if (changers != null) {
			s = changers.get(index).getName();
		}
		return s;
	}

	/**
	 * 界面显示所有的单独开关;
	 * */
	public List<SingleSwitchCommonEntity> getSingleSwitchList() {
		 
		List<SingleSwitchCommonEntity> list = new ArrayList<SingleSwitchCommonEntity>();  
		if (changers != null&&changers.size()>0) {
			AppDevTypeEnum aTypeEnum = null;
			for (int i = 0; i < changers.size(); i++) {
				// Each call is given the previous result, starting from null, so switch i gets the
				// i-th step of the sequence from DeviceUtils.
				aTypeEnum = DeviceUtils.getNextIswitchTypeEnum(aTypeEnum);
				SingleSwitchCommonEntity sEntity = new SingleSwitchCommonEntity(i,
				        changers.get(i).name, changers.get(i).status, aTypeEnum);
				 list.add(sEntity);
			}
			return list;
		}

	    return list;
	}
	

	@Override
	public Object clone() {
		 ISwitchEntity ise = new  ISwitchEntity();
		 // The copy always gets a non-null list, even when this entity's list is null.
		 ise.changers= new ArrayList<ISwitchEntity.SwitchAttributes>();
		 if(null!=changers&&changers.size()>0){
			 for(SwitchAttributes sa:changers){
				 ise.changers.add((SwitchAttributes) sa.clone());
			 }
		 }
		 ise.curSetNum=curSetNum;
		 return ise;
	}

	public class SwitchAttributes extends BaseEntity{
		private String name;
		private int status;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
		@Override
		protected Object clone() {
			SwitchAttributes sa = new SwitchAttributes();
			sa.name=name;
			sa.status=status;
			return sa;
		}
	}

	public enum Status {
		CLOSE("关闭", 1), OPEN("打开", 2);
		private String name;
		private int index;

		Status(String name, int index) {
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
