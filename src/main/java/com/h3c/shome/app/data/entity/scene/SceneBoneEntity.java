/*
 * Lightweight scene record persisted through the KJFrame @Table mapping, with its own table id and
 * the gateway serial gwSn. genSceneEntity turns it into a SceneEntity, and
 * SceneEntity.genSceneBoneEntity goes the other way, so the two carry the same scene fields.
 * equals and compareTo both look only at sceneId, which lets lists of these be searched and sorted
 * by scene.
 */
package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;

import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.utils.KJLoger;

@Table(name = "SceneBoneEntity")
public class SceneBoneEntity  extends BaseEntity implements Comparable{
    
	public int getSceneId() {
		return sceneId;
	}



	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}



    /**
     * This table key is separate from sceneId, and neither conversion method copies it.
     */
    private int id;  //id 自增长的ID，首次的时候等于0，后续递增
	
    private int sceneId;  //场景id
    
    private String gwSn;
    
    
	private String sceneName;  //场景名称
    
    private String pictureName;  //图片名称
    
    private int changeId;  //场景版本变化id
    
    private int sceneStatus;  //场景状态，0-非执行中，1-执行中
    
    private int missionDeviceNum;  //设备任务数
    
    private int missionSceneNum;  //场景任务数
    
    private int startCondition;  //启动条件，0：手动启动，1：单次启动，2：循环启动
	
	
	@Override
    public Object clone() {
		// Starts as null, so a CloneNotSupportedException from super.clone gives null after the
		// debug log instead of an exception; SceneSnesDetailEntity.clone checks for null.
		SceneBoneEntity si = null;
	    try {
	    	si = (SceneBoneEntity)super.clone();
	    } catch (CloneNotSupportedException e) {
	         KJLoger.debug(getClass() + " clone exception!");
	    }
	    return si;
	 }
	
	
	
	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}


	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
	
	public int getSceneStatus() {
		return sceneStatus;
	}


	public void setSceneStatus(int sceneStatus) {
		this.sceneStatus = sceneStatus;
	}
	
	public int getChangeId() {
		return changeId;
	}


	public void setChangeId(int changeId) {
		this.changeId = changeId;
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


	public int getStartCondition() {
		return startCondition;
	}


	public void setStartCondition(int startCondition) {
		this.startCondition = startCondition;
	}
	
	
	public String getGwSn() {
		return gwSn;
	}



	public void setGwSn(String gwSn) {
		this.gwSn = gwSn;
	}



	/**
	 * Copies the scene fields but not id or gwSn, which SceneEntity does not hold.
	 */
	public SceneEntity genSceneEntity()
	{
		SceneEntity sbEntity = new SceneEntity();
		sbEntity.setSceneId(sceneId);
		sbEntity.setSceneName(sceneName);
		sbEntity.setChangeId(changeId);
		sbEntity.setMissionDeviceNum(missionDeviceNum);
		sbEntity.setMissionSceneNum(missionSceneNum);
		sbEntity.setPictureName(pictureName);
		sbEntity.setSceneStatus(sceneStatus);
		sbEntity.setStartCondition(startCondition);
		return sbEntity;
		
	}

	@Override
	public int compareTo(Object another) { 

          int  x = 0;
          // Gives 1 when this sceneId is larger (7 against 2) and -1 otherwise (2 against 7); an
          // argument that is not a SceneBoneEntity leaves x at 0.
          if(another instanceof SceneBoneEntity){
        	  SceneBoneEntity s = (SceneBoneEntity)another;
               x=this.sceneId>s.sceneId?1:-1;
          }             
        return x;
    }
	
	@Override
	public boolean equals(Object o) {
		// Two entries are equal when their sceneId matches, whatever their names, gateway or table
		// id, so contains() and indexOf() find a scene by id alone.
		if (o == null) {
			return false;
		}
		if (this == o) {
			return true;
		} else {
			if (o instanceof SceneBoneEntity) {
				SceneBoneEntity sb = (SceneBoneEntity)o;
				if(sb.sceneId == this.sceneId)
				{
				  return true;
				}
			}
		}
		return false;
	}
        
    
}
