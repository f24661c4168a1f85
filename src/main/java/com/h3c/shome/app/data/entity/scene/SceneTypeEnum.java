/*
 * Preset scenes, each pairing an icon name with a display name: sleep, dehumidify and smoking.
 */
package com.h3c.shome.app.data.entity.scene;

public enum SceneTypeEnum {

	SLEEP_SCENE("scene_sleep_icon" , "睡觉"),
	WIT_SCENE("scene_wet_icon" , "除湿"),
	SMOKE_SCENE("scene_smoke_icon" , "吸烟");
	
	private String  picName;//图片名称
	
	private String  sceneName;//场景名称

	private SceneTypeEnum(String pName, String sName)
	{
		this.picName =pName;
		this.sceneName = sName;
		
	}
	
	public String getPicName() {
		return picName;
	}

	/**
	 * Enum constants are single shared instances, so these setters change the value that every
	 * user in the process sees.
	 */
	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
}
