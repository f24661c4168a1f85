/*
 * Declares the scene operations a client can request: applying, creating, modifying and deleting
 * scenes, fetching scene skeletons, details and engines, and configuring the devices, nested
 * scenes and engines of a scene. The request methods return void, so callers get no result from
 * the call itself; in the implementation shown, results reach the UI through notifications. The
 * cache getters at the end return stored entities directly, looked up by scene id.
 */
package com.h3c.shome.app.business.scene;

import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.data.entity.scene.DeleteSceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneLinkageEngineEntity;
import com.h3c.shome.app.data.entity.scene.SceneSnesDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneTimeEngineEntity;

import java.util.Collection;

public interface SceneService extends Service{

    public void applyScene(SceneEntity se);
    
    public void createScene(SceneEntity se);
    
    public void modifyScene(SceneEntity se);
    
    public void deleteScene(DeleteSceneEntity dse);
    
    public void getAllBoneScenes(SceneEntity se);
    
    public void getSceneBoneById(SceneEntity se);   
    
    public void getSceneDetail(SceneEntity se);

    public void getSceneEngine(SceneEntity se);
    
    public void configureDeviceOfScene(SceneEntity se);

    public void configureSceneInScene(SceneEntity se);
    
    public void configureEngineInScene(SceneEntity se);
    
    public void addDeviceToScene(SceneEntity se);
    
    public void deleteDeviceToScene(SceneEntity se);
    
    public void modifyDeviceOfScene(SceneEntity se);
    
    /**
     * The getters from here down read stored entities by id or as a whole, and send no request.
     */
    public SceneBoneEntity getSceneBoneFromCache(int id);
    
    public SceneDevsDetailEntity getSceneDevsDetailFromCache(int id);
    
    public SceneSnesDetailEntity getSceneSnesDetailFromCache(int id);
    
    public SceneTimeEngineEntity getSceneTimeEngineFromCache(int id);
    
    public SceneLinkageEngineEntity getSceneLinkageEngineFromCache(int id);
    
    public Collection<SceneBoneEntity> getAllSceneBoneFromCache();
       
}
