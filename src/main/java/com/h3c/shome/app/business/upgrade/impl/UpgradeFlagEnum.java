package com.h3c.shome.app.business.upgrade.impl;

/**
 * 应用版本升级标记
 *
 */
public enum UpgradeFlagEnum {
	/**
	 * 不升级
	 */
	NOT_UPGRADE("不升级", 0),
	
	/**
	 * 升级
	 */
	UPGRADE("升级", 1);
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * 标识
	 */
	private int index;
	
	/**
	 * 构造函数 
	 * @param name 名称
	 * @param index
	 */
	private UpgradeFlagEnum(String name, int index) {
		this.name = name;
		this.index = index;
	}

	/**
	 * 获取升级标志的名称
	 * @return
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 获取升级的标志
	 * @return
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * 通过标志获取版本升级类型
	 * @param index
	 * @return
	 */
	public static UpgradeFlagEnum valueOf(int index) {
		UpgradeFlagEnum[] ufes = UpgradeFlagEnum.values();
		for(UpgradeFlagEnum ufe : ufes){
			if(ufe.getIndex() == index){
				return ufe;
			}
		}
		return UpgradeFlagEnum.NOT_UPGRADE;
	}
}
