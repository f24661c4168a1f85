/*
 * Holds a router upgrade's status code and start flag as ints and copies both in clone.
 * UpdateStatusEnum names the status codes 0 to 7 and can look one up from an Integer. UpgradeStart
 * names the two flag values, 1 and 2.
 */
package com.h3c.shome.app.data.entity;

/**
 * 版本升级状态实体
 * 
 */
public class RouteUpdateEntity extends Device<RouteUpdateEntity> {

	int updateStatus;

	int upgradeStart;

	public int getUpdateStatus() {

		return updateStatus;

	}

	public void setUpdateStatus(int updateStatus) {

		this.updateStatus = updateStatus;

	}

	public int getUpgradeStart() {

		return upgradeStart;

	}

	public void setUpgradeStart(int upgradeStart) {

		this.upgradeStart = upgradeStart;
	}

	public Object clone() {

		RouteUpdateEntity rue = new RouteUpdateEntity();

		rue.updateStatus = this.updateStatus;
		rue.upgradeStart = this.upgradeStart;
		return rue;
	}

	public enum UpdateStatusEnum {

		NORMAL("非升级状态", 0), DOWNLOADING("正在下载", 1), REFLASH("烧写flash", 2), UPDATE_SUCCESS(
				"升级成功", 3), DOWNLOAD_FAILED("下载失败", 4), CHECKVERSION_FAILED(
				"版本校验错误", 5), REFLASH_FAILED("烧写flash失败", 6), REBOOT("准备重启", 7);
		private String name;
		private int index;

		private UpdateStatusEnum(String name, int index) {
			this.name = name;
			this.index = index;
		}
		
		/**
		 * Scans values() for the matching index and returns null when i is null or unmatched, so
		 * callers must check for null. Example: 3 gives UPDATE_SUCCESS and 8 gives null. The null
		 * test must come first, because the comparison unboxes i.
		 */
		public static UpdateStatusEnum switchInteger(Integer i) {
			if(i != null){
				for(UpdateStatusEnum tmp:values()){
					
					if(tmp.getIndex() == i){
						
						return tmp;
					}
				}
				return null;
			}else{
				return null;
			}
		}


		public String getName() {
			return name;
		}

		public int getIndex() {
			return index;
		}
	}

	public enum UpgradeStart {

		DENY_UPGRADE("不升级", 1), UPGRADE("升级", 2);
		private String name;
		private int index;

		private UpgradeStart(String name, int index) {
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
