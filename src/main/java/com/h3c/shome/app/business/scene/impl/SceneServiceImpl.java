/*
 * Sends scene requests to the smart-home HTTP layer and copies successful results into the
 * in-memory store held by MemoryDataManager. Each request method puts a numeric ctrlType and a
 * JSON command built from the entity into SHomeHttpParams and sends them as a SCENE_SET message.
 * An anonymous SHomeHttpCallBack then handles the reply: a null or empty body becomes a failure
 * with code -2, otherwise some methods parse the body and update MemoryDataManager before
 * reporting success. Each method reports under its own BusinessRequestType through the two private
 * notify helpers at the end. The cache getters read MemoryDataManager directly and send nothing.
 */
package com.h3c.shome.app.business.scene.impl;

import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.BusinessUtils;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.entity.scene.DeleteSceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneLinkageEngineEntity;
import com.h3c.shome.app.data.entity.scene.SceneSnesDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneTimeEngineEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.http.SHomeHttpParams;
import com.h3c.shome.app.data.monitor.MemoryDataManager;

import java.util.Collection;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class SceneServiceImpl implements SceneService {
    public static boolean init = false;

    /**
     * Each constant is sent as the decimal text of the ctrlType parameter; for example applyScene
     * puts "11". SCENE_CONFIGURE_DEVICE (8) is shared by configureDeviceOfScene, addDeviceToScene,
     * deleteDeviceToScene and modifyDeviceOfScene, which differ only in how the command is
     * serialized, what is cached and which request type the UI hears about.
     */
    private static final int SCENE_APPLY = 11;

    private static final int SCENE_GET_DETAIL = 7;

    private static final int SCENE_CREATE = 1;

    private static final int SCENE_DELETE = 3;

    private static final int SCENE_GETBONE_BYID = 5;

    private static final int SCENE_MODIFY = 2;

    private static final int SCENE_GET_ENGINE = 6;

    private static final int SCENE_GETBONE_ALL = 4;

    private static final int SCENE_CONFIGURE_SCENE = 9;

    private static final int SCENE_CONFIGURE_DEVICE = 8;

    private static final int SCENE_CONFIGURE_ENGINE = 10;

    static {
        // Runs once, when the class is initialized, and registers one instance under
        // SCENE_SERVICE, so ServiceFactory can hand out this implementation.
        ServiceFactory.registerService(ServiceType.SCENE_SERVICE, new SceneServiceImpl());
    }

    /**
     * Sends the whole entity as the command; on success the raw reply body is passed to the UI and
     * nothing is cached.
     */
    @Override
    public void applyScene(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_APPLY));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        // A null or empty body counts as a failure with code -2 and a fixed
                        // message, so UI handlers never receive an empty success. Every request
                        // callback in this class applies the same check.
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_APPLY, -2, "返回json为空");
                        } else {
                            notifyTopAtySuccess(BusinessRequestType.SCENE_APPLY, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        // Transport or server failures pass their error number and message through
                        // unchanged.
                        notifyTopAtyFail(BusinessRequestType.SCENE_APPLY, errorNo, strMsg);
                    }
                });
    }

    /**
     * The parameter is final so the anonymous callback can read it when the reply arrives. The
     * same holds for the other final parameters below.
     */
    @Override
    public void createScene(final SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CREATE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_CREATE, -2, "返回json为空");
                        } else {
                            // The new scene id is parsed from the reply. If none is found, nothing
                            // is cached, but success is still reported with the body.
                            Integer id = CommonUtils.getSceneId(t);
                            if (id != null) {
                                // For example, a reply that yields id 12 sets sceneId to 12 and
                                // changeId to 0, then stores the entity as a bone. The cache is
                                // updated before the UI is told, so a listener that reads the
                                // cache already finds scene 12.
                                se.setSceneId(id);
                                se.setChangeId(0);
                                MemoryDataManager.updateSceneBoneToMap(se);
                            }
                            notifyTopAtySuccess(BusinessRequestType.SCENE_CREATE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_CREATE, errorNo, strMsg);
                    }
                });
    }

    /**
     * On a non-empty reply, the cache is updated from the entity the caller sent, not from the
     * reply content.
     */
    @Override
    public void modifyScene(final SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_MODIFY));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_MODIFY, -2, "返回json为空");
                        } else {
                            MemoryDataManager.updateSceneBoneToMap(se);
                            notifyTopAtySuccess(BusinessRequestType.SCENE_MODIFY, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_MODIFY, errorNo, strMsg);
                    }
                });
    }

    /**
     * Serializes the DeleteSceneEntity, not a SceneEntity, as the command.
     */
    @Override
    public void deleteScene(final DeleteSceneEntity dse) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_DELETE));
        params.put("command", GsonUtil.getInstance().toJson(dse));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_DELETE, -2, "返回json为空");
                        } else {
                            // Removes the scenes named in the request's scene list from the cache.
                            // The reply is only checked for being non-empty.
                            MemoryDataManager.deleteSceneFromMap(dse.getSceneList());
                            notifyTopAtySuccess(BusinessRequestType.SCENE_DELETE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_DELETE, errorNo, strMsg);
                    }
                });
    }

    @Override
    public void getAllBoneScenes(SceneEntity se) {
        boolean isBreak = true;
        if (isBreak) {
            KJLoger.debug("[getAllBoneScenes]important:no need to get scene");
            return;
        }
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_GETBONE_ALL));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_GETBONE_ALL, -2, "返回json为空");
                        } else {
                            MemoryDataManager.updateSceneBoneToMap(CommonUtils.getSceneBoneList(t));
                            notifyTopAtySuccess(BusinessRequestType.SCENE_GETBONE_ALL, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_GETBONE_ALL, errorNo, strMsg);
                    }
                });
    }

    @Override
    public void getSceneBoneById(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_GETBONE_BYID));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_GETBONE_BYID, -2,
                                    "返回json为空");
                        } else {
                            // The reply is parsed as a list of bones and only the first is cached.
                            // A null or empty list leaves the cache unchanged, yet success is
                            // still reported.
                            List<SceneBoneEntity> sList = CommonUtils.getSceneBoneList(t);
                            if (sList != null && sList.size() > 0)
                                MemoryDataManager.updateSceneBoneToMap(sList.get(0));
                            notifyTopAtySuccess(BusinessRequestType.SCENE_GETBONE_BYID, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_GETBONE_BYID, errorNo, strMsg);
                    }
                });
    }

    @Override
    public void getSceneDetail(final SceneEntity scene) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_GET_DETAIL));
        params.put("command", GsonUtil.getInstance().toJson(scene));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_GET_DETAIL, -2, "返回json为空");
                        } else {
                            // The parsed detail gets the id and name of the request entity before
                            // it is stored. This way the stored detail carries the scene id and
                            // name the caller asked for, whatever the reply body holds for them.
                            SceneEntity se = CommonUtils.getScene(t);
                            se.setSceneId(scene.getSceneId());
                            se.setSceneName(scene.getSceneName());
                            // The detail is stored before the change id is read. The change id
                            // step below runs only when the reply has one.
                            MemoryDataManager.updateSceneDetailToMap(se);
                            // When a change id is present, it is set on the parsed entity and
                            // written to the bone of the same scene. For example, scene 3 with
                            // change id 5 updates bone 3 to change id 5.
                            Integer id = CommonUtils.getChangeId(t);
                            if (id != null) {
                                se.setChangeId(id);
                                MemoryDataManager.updateSceneBoneToMap(se.getSceneId(),
                                        id);
                            }
                            
                            notifyTopAtySuccess(BusinessRequestType.SCENE_GET_DETAIL, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_GET_DETAIL, errorNo, strMsg);
                    }
                });
    }

    /**
     * Only relays the reply to the UI; engine data is not parsed or cached here.
     */
    @Override
    public void getSceneEngine(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_GET_ENGINE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_GET_ENGINE, -2, "返回json为空");
                        } else {
                            notifyTopAtySuccess(BusinessRequestType.SCENE_GET_ENGINE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_GET_ENGINE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Unlike the other request methods, the command is built with CommonUtils.sceneToJson rather
     * than Gson.
     */
    @Override
    public void configureDeviceOfScene(final SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_DEVICE));
        params.put("command", CommonUtils.sceneToJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_DEVICE, -2,
                                    "返回json为空");
                        } else {
                            // Cache updates depend on the reply carrying a change id. With one,
                            // the entity takes that id, the bone of its scene is updated to it,
                            // and the device part of the scene detail is refreshed from the
                            // entity. Without one, the cache is left as it was but success is
                            // still reported.
                            Integer id = CommonUtils.getChangeId(t);
                            if(id != null){
                                se.setChangeId(id);
                                MemoryDataManager.updateSceneBoneToMap(se.getSceneId(),
                                        id);
                                MemoryDataManager.updateDeviceInfoOfSceneDetailToMap(se);
                            }                            
                            notifyTopAtySuccess(BusinessRequestType.SCENE_CONFIGURE_DEVICE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_DEVICE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Same reply handling as configureDeviceOfScene, but the command is Gson-serialized and the
     * nested-scene part of the detail is refreshed instead of the device part.
     */
    @Override
    public void configureSceneInScene(final SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_SCENE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_SCENE, -2,
                                    "返回json为空");
                        } else {
                            // Both cache writes depend on a change id in the reply. If it is
                            // absent, the nested-scene configuration sent is not cached.
                            Integer id = CommonUtils.getChangeId(t);
                            if(id != null){
                                se.setChangeId(id);
                                MemoryDataManager.updateSceneBoneToMap(se.getSceneId(),
                                        id);
                                MemoryDataManager.updateSceneInfoOfSceneDetailToMap(se); 
                            }                            
                            notifyTopAtySuccess(BusinessRequestType.SCENE_CONFIGURE_SCENE, t);
                        }
                    }
                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_SCENE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Like the two configure methods above, except that the engine store is updated. Here the
     * engine is written before the bone's change id, both under the same change-id condition.
     */
    @Override
    public void configureEngineInScene(final SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_ENGINE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_ENGINE, -2,
                                    "返回json为空");
                        } else {
                            Integer id = CommonUtils.getChangeId(t);
                            if(id != null){
                                se.setChangeId(id);
                                MemoryDataManager.updateSceneEngineToMap(se);
                                MemoryDataManager.updateSceneBoneToMap(se.getSceneId(), id);
                            } 
                            notifyTopAtySuccess(BusinessRequestType.SCENE_CONFIGURE_ENGINE, t);
                        }
                    }
                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_CONFIGURE_ENGINE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Uses the device ctrlType (8) with Gson serialization and reports SCENE_ADD_DEVICE. No cache
     * is updated, so cached scene details stay as they were until they are fetched again.
     */
    @Override
    public void addDeviceToScene(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_DEVICE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_ADD_DEVICE, -2, "返回json为空");
                        } else {
                            notifyTopAtySuccess(BusinessRequestType.SCENE_ADD_DEVICE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_ADD_DEVICE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Same request shape as addDeviceToScene, reported as SCENE_DELETE_DEVICE, with no cache
     * update.
     */
    @Override
    public void deleteDeviceToScene(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_DEVICE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_DELETE_DEVICE, -2,
                                    "返回json为空");
                        } else {
                            notifyTopAtySuccess(BusinessRequestType.SCENE_DELETE_DEVICE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_DELETE_DEVICE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Same request shape as addDeviceToScene, reported as SCENE_MODIFY_DEIVCE, with no cache
     * update.
     */
    @Override
    public void modifyDeviceOfScene(SceneEntity se) {
        SHomeHttpParams params = new SHomeHttpParams();
        params.put("ctrlType", String.valueOf(SCENE_CONFIGURE_DEVICE));
        params.put("command", GsonUtil.getInstance().toJson(se));
        AbsSmartHomeHttp.getInstance().http(AbsSmartHomeHttp.MessageType.SCENE_SET, params,
                new SHomeHttpCallBack() {
                    @Override
                    public void success(String t) {
                        if (t == null || "".equals(t)) {
                            notifyTopAtyFail(BusinessRequestType.SCENE_MODIFY_DEIVCE, -2, "返回json为空");
                        } else {
                            notifyTopAtySuccess(BusinessRequestType.SCENE_MODIFY_DEIVCE, t);
                        }
                    }

                    @Override
                    public void failed(int errorNo, String strMsg) {
                        notifyTopAtyFail(BusinessRequestType.SCENE_MODIFY_DEIVCE, errorNo, strMsg);
                    }
                });
    }

    /**
     * Each cache getter returns what earlier callbacks in this class, or other writers of
     * MemoryDataManager, have stored for the scene id. No request is sent.
     */
    @Override
    public SceneBoneEntity getSceneBoneFromCache(int id) {
        return MemoryDataManager.getSceneBoneById(id);
    }

    @Override
    public SceneDevsDetailEntity getSceneDevsDetailFromCache(int id) {
        return MemoryDataManager.getSceneDevsDetatilById(id);
    }

    @Override
    public SceneSnesDetailEntity getSceneSnesDetailFromCache(int id) {
        return MemoryDataManager.getSceneSnesDetatilById(id);
    }

    @Override
    public SceneTimeEngineEntity getSceneTimeEngineFromCache(int id) {
        return MemoryDataManager.getSceneTimeEngineById(id);
    }

    @Override
    public SceneLinkageEngineEntity getSceneLinkageEngineFromCache(int id) {
        return MemoryDataManager.getSceneLinkageEngineById(id);
    }

    /**
     * Returns the collection that MemoryDataManager.getAllBoneScenes returns, with no copying or
     * filtering here.
     */
    @Override
    public Collection<SceneBoneEntity> getAllSceneBoneFromCache() {
        return MemoryDataManager.getAllBoneScenes();
    }

    /**
     * Every success path in this class ends here, with the reply body passed through as the UI
     * payload.
     */
    private void notifyTopAtySuccess(BusinessRequestType brt, String t) {
        BusinessUtils.notifyUiSuccess(brt, t);
    }

    /**
     * Both real request failures and the -2 empty-reply case end here, so UI code sees one failure
     * path per request type.
     */
    private void notifyTopAtyFail(BusinessRequestType brt, int errorNo, String strMsg) {
        BusinessUtils.notifyUiFailed(brt, errorNo, strMsg);
    }

}
