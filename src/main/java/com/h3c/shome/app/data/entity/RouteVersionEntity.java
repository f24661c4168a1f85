/*
 * Holds router version info: current and best system version strings, a version status code,
 * release notes and a quality level code, all copied in clone. VersionStatusEnum and
 * VerQualitvEnum name the two int codes. Nothing here looks an enum up from an int, so callers
 * compare against getIndex().
 */
package com.h3c.shome.app.data.entity;

/**
 * 版本升级实体
 * 
 */
public class RouteVersionEntity extends Device<RouteVersionEntity> {

	String curSysVersion;

	String bestSysVersion;

	int versionStatus;

	String versionNotes;

	int verQualitvlevel;

	public String getCurSysVersion() {

		return curSysVersion;

	}

	public void setCurSysVersion(String curSysVersion) {

		this.curSysVersion = curSysVersion;

	}

	public String getBestSysVersion() {

		return bestSysVersion;

	}

	public void setBestSysVersion(String bestSysVersion) {

		this.bestSysVersion = bestSysVersion;

	}

	public int getVersionStatus() {

		return versionStatus;

	}

	public void setVersionStatus(int versionStatus) {

		this.versionStatus = versionStatus;

	}

	public String getVersionNotes() {

		return versionNotes;

	}

	public void setVersionNotes(String versionNotes) {

		this.versionNotes = versionNotes;

	}

	public int getVerQualitvlevel() {

		return verQualitvlevel;

	}

	public void setVerQualitvlevel(int verQualitvlevel) {

		this.verQualitvlevel = verQualitvlevel;

	}

	/**
	 * String fields are copied by reference, which is enough since strings are immutable;
	 * superclass fields are not assigned here.
	 */
	public Object clone() {

		RouteVersionEntity rve = new RouteVersionEntity();

		rve.bestSysVersion = this.bestSysVersion;
		rve.curSysVersion = this.curSysVersion;
		rve.verQualitvlevel = this.verQualitvlevel;
		rve.versionNotes = this.versionNotes;
		rve.versionStatus = this.versionStatus;

		return rve;
	}

	public enum VersionStatusEnum {

		/**
		 * Status uses 1 for no new version and 2 for a new one; 0 matches neither constant.
		 */
		HAS_NO_VERSION("没有", 1), HAS_NEW_VERSION("有", 2);

		private String name;
		private int index;

		private VersionStatusEnum(String name, int index) {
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

	public enum VerQualitvEnum {

		/**
		 * Level 0 is normal, 1 demands a forced upgrade and 2 asks to prompt the user; unlike the
		 * status codes, this range starts at 0.
		 */
		NORMAL("正常", 0), ENFORCEMENT("需要强制升级", 1), SUGGESTION("需要提示用户", 2);

		private String name;
		private int index;

		private VerQualitvEnum(String name, int index) {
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
