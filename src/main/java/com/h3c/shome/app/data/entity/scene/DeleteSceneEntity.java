/*
 * Request body that lists the scenes to delete together with a count.
 */
package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class DeleteSceneEntity extends BaseEntity {
     
    
    int sceneNum;  //场景数量
    
    /**
     * Defaults to an empty list, so the no-argument constructor never leaves it null; the
     * two-argument constructor and the setter store whatever list they get, including null.
     */
    List<SceneEntity> sceneList = new ArrayList<SceneEntity>();

	public DeleteSceneEntity()
	{
		
	}
	
	/**
	 * num is stored as given, and nothing here checks it against sceneList.size().
	 */
	public DeleteSceneEntity(int num, List<SceneEntity> sceneList)
	{
		this.sceneNum = num;
		this.sceneList = sceneList;
	}
	
	public int getSceneNum() {
		return sceneNum;
	}

	public void setSceneNum(int sceneNum) {
		this.sceneNum = sceneNum;
	}

	public List<SceneEntity> getSceneList() {
		return sceneList;
	}

	public void setSceneList(List<SceneEntity> sceneList) {
		this.sceneList = sceneList;
	}
    
}
