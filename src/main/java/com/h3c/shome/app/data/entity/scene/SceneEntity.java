/*
 * Full scene as exchanged with the gateway: identity, status, start condition, paging fields for
 * reading lists, command type, and the nested device actions, sub-scenes, timer engine and linkage
 * engine. genSceneBoneEntity reduces it to a SceneBoneEntity for local storage and stamps it with
 * the serial of the current gateway held in AbsSmartHomeHttp.curGwInfo. The constructors only
 * preset the name, id and status; every other field keeps its default until a setter runs.
 */
package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

public class SceneEntity extends BaseEntity{

    private int sceneId;  //场景id
    
    private String sceneName;  //场景名称
    
    private String pictureName;  //图片名称
    
    private int changeId;  //场景版本变化id
    
    private int sceneStatus;  //场景状态，0-非执行中，1-执行中
    
    /**
     * readArea, readingFlag, startIndex and endIndex are Integer and stay null until set, but
     * their getters return int and unbox them, so call each getter only after its setter has run.
     */
    private Integer readArea;  //读取区域
    
    private Integer readingFlag;  //读取标记
    
    private Integer startIndex;  //列表区域开始序号 
    
    private Integer endIndex;  //列表区域结束序号
    
    private int missionDeviceNum;  //设备任务数
    
    private int missionSceneNum;  //场景任务数
    
    private int startCondition;  //启动条件，0：手动启动，1：单次启动，2：循环启动
    
    /**
     * commandType and singleRun keep Integer in their getters, so an unset value comes back as
     * null.
     */
    private Integer commandType;  //指令类型：0表示场景设备叠加，新设备添加ok，1表示删除场景设备，2表示新增场景设备ok
    
    private Integer singleRun;  //是否单场景执行
    
    private SceneDevsDetailEntity deviceInfo;  //设备动作详细信息
    
    private SceneSnesDetailEntity sceneInfo;  //子场景信息
    
    private SceneTimeEngineEntity timeInfo;  //定时引擎
    
    private SceneLinkageEngineEntity linkageInfo;  //联动引擎
    
    
    
	
    public SceneEntity()
    {
    	
    }
	public SceneEntity(String scName)
	{
		this.sceneName = scName;
	}
	
    public SceneEntity(String scName, int scId)
    {
    	this.sceneName = scName;
    	this.sceneId = scId;
    }
    
    public SceneEntity(String scName, int scId, int scStatus)
    {
    	this.sceneName = scName;
    	this.sceneId = scId;
    	this.sceneStatus = scStatus;
    }
    
	
	
	
	
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public int getStartCondition() {
		return startCondition;
	}
	public void setStartCondition(int startCondition) {
		this.startCondition = startCondition;
	}
	public int getReadingFlag() {
		return readingFlag;
	}
	public void setReadingFlag(int readingFlag) {
		this.readingFlag = readingFlag;
	}
	public Integer getCommandType() {
		return commandType;
	}
	public void setCommandType(Integer commandType) {
		this.commandType = commandType;
	}
	
	public Integer getSingleRun() {
		return singleRun;
	}
	public void setSingleRun(Integer singleRun) {
		this.singleRun = singleRun;
	}
	public String getSceneName() {
		return sceneName;
	}
	public int getSceneId() {
		return sceneId;
	}
	public String getPictureName() {
		return pictureName;
	}
	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
	public int getChangeId() {
		return changeId;
	}
	public void setChangeId(int changeId) {
		this.changeId = changeId;
	}
	
	public int getSceneStatus() {
		return sceneStatus;
	}
	public void setSceneStatus(int sceneStatus) {
		this.sceneStatus = sceneStatus;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	
	public int getReadArea() {
		return readArea;
	}
	public void setReadArea(int readArea) {
		this.readArea = readArea;
	}
	public int getMissionDeviceNum() {
		return missionDeviceNum;
	}
	public void setMissionDeviceNum(int missionDeviceNum) {
		this.missionDeviceNum = missionDeviceNum;
	}
	public int getMissionSceneNum() {
		return missionSceneNum;
	}
	public void setMissionSceneNum(int missionSceneNum) {
		this.missionSceneNum = missionSceneNum;
	}
	public SceneDevsDetailEntity getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(SceneDevsDetailEntity deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	public SceneSnesDetailEntity getSceneInfo() {
		return sceneInfo;
	}
	public void setSceneInfo(SceneSnesDetailEntity sceneInfo) {
		this.sceneInfo = sceneInfo;
	}
	public SceneTimeEngineEntity getTimeInfo() {
		return timeInfo;
	}
	public void setTimeInfo(SceneTimeEngineEntity timeInfo) {
		this.timeInfo = timeInfo;
	}
	public SceneLinkageEngineEntity getLinkageInfo() {
		return linkageInfo;
	}
	public void setLinkageInfo(SceneLinkageEngineEntity linkageInfo) {
		this.linkageInfo = linkageInfo;
	}
	
	/**
	 * Requires AbsSmartHomeHttp.curGwInfo to be set, because this reads its gateway serial. The
	 * bone's id is not set, so it keeps the int default 0. The paging fields, commandType,
	 * singleRun and the four nested detail objects are not carried over.
	 */
	public SceneBoneEntity genSceneBoneEntity()
	{
		SceneBoneEntity sbEntity = new SceneBoneEntity();
		sbEntity.setChangeId(changeId);
		sbEntity.setGwSn(AbsSmartHomeHttp.curGwInfo.getGateWaySn());
		sbEntity.setMissionDeviceNum(missionDeviceNum);
		sbEntity.setMissionSceneNum(missionSceneNum);
		sbEntity.setPictureName(pictureName);
		sbEntity.setSceneId(sceneId);
		sbEntity.setSceneName(sceneName);
		sbEntity.setSceneStatus(sceneStatus);
		sbEntity.setStartCondition(startCondition);
		return sbEntity;
		
	}
	
}
