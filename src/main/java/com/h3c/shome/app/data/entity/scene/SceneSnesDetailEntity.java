/*
 * Sub-scene part of a scene, persisted via @Table and tied to its parent by sceneId and gwSn. It
 * holds a count, the sub-scenes as SceneBoneEntity entries, and snesJson. clone returns a copy
 * whose list is new and filled with clones of each entry.
 */
package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.utils.KJLoger;

@Table(name = "SceneSnesDetailEntity")
public class SceneSnesDetailEntity extends BaseEntity {

    private int id;  //id 自增长的ID，首次的时候等于0，后续递增
    
    private int sceneId;  //场景id
    
    private String gwSn;
    
    private String snesJson; 
	
	/**
	 * Stored separately from sceneList, and nothing here keeps it equal to the list's size.
	 */
	private int sceneNum;  //子场景数量
    
    private List<SceneBoneEntity> sceneList;  //子场景id列表
    
   
    
	
	public int getId() {
		return id;
	}




	public void setId(int id) {
		this.id = id;
	}




	public int getSceneId() {
		return sceneId;
	}




	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}




	public String getGwSn() {
		return gwSn;
	}




	public void setGwSn(String gwSn) {
		this.gwSn = gwSn;
	}
	
	


	
	public String getSnesJson() {
		return snesJson;
	}




	public void setSnesJson(String snesJson) {
		this.snesJson = snesJson;
	}




	public int getSceneNum() {
		return sceneNum;
	}




	public void setSceneNum(int sceneNum) {
		this.sceneNum = sceneNum;
	}




	public List<SceneBoneEntity> getSceneList() {
		return sceneList;
	}




	public void setSceneList(List<SceneBoneEntity> sceneList) {
		this.sceneList = sceneList;
	}




	@Override
	    public Object clone() {
		SceneSnesDetailEntity si = null;
	    try {
	    	si = (SceneSnesDetailEntity)super.clone();
	    } catch (CloneNotSupportedException e) {
	         KJLoger.debug(getClass() + " clone exception!");
	    }
	     // The copy gets a new list, which stays empty when the source list is null or empty, so
	     // editing it never touches the original.
	     ArrayList<SceneBoneEntity> list =  new ArrayList<SceneBoneEntity>();
	     if(sceneList != null && sceneList.size() > 0){
	    	 Iterator<SceneBoneEntity> iter = sceneList.iterator();
	    	 while(iter.hasNext()){
	    		 SceneBoneEntity s = iter.next();
	    		 Object obj = s.clone();
	    		 // Any entry whose clone comes back null is left out of the copy.
	    		 if(obj != null && obj instanceof SceneBoneEntity )
	    		 list.add((SceneBoneEntity) s.clone());
	    	 }
	     }
	    si.setSceneList(list);
	    return si;
	 }
	
}
