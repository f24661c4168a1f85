/*
 * Caches scene data in the local database, separately for each gateway. It covers five record
 * kinds: a scene's bone record, its linkage engine, its time engine, its device-execution detail
 * and its manual-execution (snes) detail, each keyed by the pair of sceneId and gwSn. Each insert
 * method looks up rows for that pair and deletes them before saving, so inserting again replaces
 * the earlier rows. Linkage-engine and device-detail inserts serialize the device list into
 * devsJson in chunks of at most MAX_SIZE. Every WHERE clause is built as text: ids pass through
 * toSqlNumber and gwSn through escapeSql.
 */
package com.h3c.shome.app.data.db.dao;

import com.h3c.shome.app.common.GsonUtil;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneLinkageEngineEntity;
import com.h3c.shome.app.data.entity.scene.SceneSnesDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneTimeEngineEntity;

import java.util.List;

public class SceneDao {
    /**
     * Largest number of devices serialized into one devsJson value. Longer device lists are split
     * into chunks of this size, one save call per chunk.
     */
    private static final int MAX_SIZE = 10;
    private static SceneDao instance;
    /**
     * Assigned only inside getInstance, so every instance method relies on getInstance having been
     * called first.
     */
    private static AbsSmartHomeDB db;

    private SceneDao() {

    }

    /**
     * Lazily creates the single instance and binds the shared database handle on the first call.
     * Later calls return the same object without fetching the handle again.
     */
    public static SceneDao getInstance() {
        if (null == instance) {
            instance = new SceneDao();
            db = AbsSmartHomeDB.getInstance();
        }
        return instance;
    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside the surrounding quoted literal, e.g. O'Neil
        // becomes O''Neil. A null value stays null, and string concatenation then writes the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    // 将数值参数转换为SQL数值字面量,无法解析时返回NULL
    private static String toSqlNumber(String value) {
        // Returns an unquoted NULL so the clause reads sceneId = NULL, which in SQL matches no
        // row.
        if (value == null) {
            return "NULL";
        }
        try {
            // Re-rendering the parsed long strips anything but the number, e.g. " 42 " gives 42.
            // Text such as 4a, or a value beyond the long range, throws and falls through to NULL.
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "NULL";
        }
    }

    /**
     * 插入情景结构体信息
     *
     * @param sbe 情景结构体
     */
    public void insertSceneBone(SceneBoneEntity sbe) {
        // Without a gateway serial there is no key to scope the row, so nothing is written.
        if (sbe == null || sbe.getGwSn() == null || "".equals(sbe.getGwSn())) {
            return;
        }
        // Query and delete use the same sceneId and gwSn clause, so the following save leaves only
        // the new record for that pair.
        List<SceneBoneEntity> dbSbeList = db.findByWhere(SceneBoneEntity.class,
                " sceneId = " + toSqlNumber(String.valueOf(sbe.getSceneId())) + " and gwSn = '" + escapeSql(sbe.getGwSn()) + "'");
        if (dbSbeList != null && dbSbeList.size() > 0) {
            db.deleteByWhere(SceneBoneEntity.class,
                    " sceneId = " + toSqlNumber(String.valueOf(sbe.getSceneId())) + " and gwSn = '" + escapeSql(sbe.getGwSn()) + "'");
        }
        db.save(sbe);
    }

    /**
     * 删除情景结构体信息
     */
    public void deleteSceneBone(String gwSn, String... ids) {
        // An empty or null id list deletes nothing. Each id is removed in its own statement, and
        // an id that is not numeric matches no row.
        if (ids == null || ids.length <= 0) {
            return;
        }
        for (String id : ids) {
            db.deleteByWhere(SceneBoneEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
        }
    }

    /**
     * 根据id获取对应的情景结构体
     *
     * @param id 情景id
     * @return 情景结构体
     */
    public List<SceneBoneEntity> getSceneBone(String gwSn, String id) {
        return db.findByWhere(SceneBoneEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
    }

    /**
     * 获取情景列表
     */
    public List<SceneBoneEntity> getSceneBoneList(String gwSn, String where) {
        // A null or empty where filters by gateway only. Otherwise the caller's text is appended
        // after and exactly as given, so it must be a complete SQL condition.
        return where == null || "".equals(where) ? db.findByWhere(SceneBoneEntity.class, " gwSn = '" + escapeSql(gwSn) + "'") :
                db.findByWhere(SceneBoneEntity.class, " gwSn = '" + escapeSql(gwSn) + "'  and " + where);
    }

    /**
     * 插入联动引擎信息
     */
    public void insertSceneLinkageEngine(SceneLinkageEngineEntity slee) {
        if (slee == null || slee.getGwSn() == null || "".equals(slee.getGwSn())) {
            return;
        }
        List<SceneLinkageEngineEntity> dbleeList = db.findByWhere(SceneLinkageEngineEntity.class,
                " sceneId = " + toSqlNumber(String.valueOf(slee.getSceneId())) + " and gwSn = '" + escapeSql(slee.getGwSn()) + "'");
        if (dbleeList != null && dbleeList.size() > 0) {
            db.deleteByWhere(SceneLinkageEngineEntity.class,
                    " sceneId = " + toSqlNumber(String.valueOf(slee.getSceneId())) + " and gwSn = '" + escapeSql(slee.getGwSn()) + "'");
        }
        // There are three cases. A null or empty device list saves the entity without touching
        // devsJson, a list of at most MAX_SIZE devices is serialized whole in one save, and a
        // longer list is split into chunks.
        if (slee.getDeviceList() != null && slee.getDeviceList().size() > 0) {
            if (slee.getDeviceList().size() > MAX_SIZE) {
                // Ceiling division. For 25 devices, 25 / 10 = 2 with remainder 5, giving 3 chunks:
                // [0,10), [10,20) and [20,25).
                int temp = slee.getDeviceList().size() / MAX_SIZE;
                if (slee.getDeviceList().size() % MAX_SIZE != 0) {
                    temp++;
                }
                for (int i = 0; i < temp; i++) {
                    int tempMax = (i + 1) * MAX_SIZE;
                    // Clamps the last chunk's end to the list size so subList stays in range.
                    if (tempMax > slee.getDeviceList().size()) {
                        tempMax = slee.getDeviceList().size();
                    }

                    String json = GsonUtil.devicesListToJson(slee.getDeviceList().subList(i * MAX_SIZE, tempMax));
                    // A chunk whose serialized text is two characters or shorter, such as an empty
                    // JSON array, is not saved. The single-chunk branch below does no such check.
                    if (json.length() > 2) {
                        // The same entity object is reused, and devsJson is overwritten before
                        // every save, so each save call carries only the current chunk's devices.
                        slee.setDevsJson(json);
                        db.save(slee);
                    }
                }
            } else {
                slee.setDevsJson(GsonUtil.devicesListToJson(slee.getDeviceList()));
                db.save(slee);
            }
        } else {
            db.save(slee);
        }
    }

    /**
     * 删除联动引擎信息
     */
    public void deleteSceneLinkageEngine(String gwSn, String... ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        for (String id : ids) {
            db.deleteByWhere(SceneLinkageEngineEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
        }
    }

    /**
     * 获取对应id的联动引擎(头部信息)
     */
    public List<SceneLinkageEngineEntity> getSceneLinkageEngine(String gwSn, String id) {
        return db.findByWhere(SceneLinkageEngineEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
    }

    /**
     * 获取联动引擎列表
     */
    public List<SceneLinkageEngineEntity> getSceneLinkageEngineList(String gwSn, String where) {
        return where == null || "".equals(where) ? db.findByWhere(SceneLinkageEngineEntity.class, " gwSn = '" + escapeSql(gwSn) + "'") :
                db.findByWhere(SceneLinkageEngineEntity.class, " gwSn = '" + escapeSql(gwSn) + "'  and " + where);
    }

    /**
     * 插入定时引擎信息
     */
    public void insertSceneTimeEngine(SceneTimeEngineEntity stee) {
        if (stee == null || stee.getGwSn() == null || "".equals(stee.getGwSn())) {
            return;
        }
        List<SceneTimeEngineEntity> dbsteeList = db.findByWhere(SceneTimeEngineEntity.class,
                " sceneId = " + toSqlNumber(String.valueOf(stee.getSceneId())) + " and gwSn = '" + escapeSql(stee.getGwSn()) + "'");
        if (dbsteeList != null && dbsteeList.size() > 0) {
            db.deleteByWhere(SceneTimeEngineEntity.class,
                    " sceneId = " + toSqlNumber(String.valueOf(stee.getSceneId())) + " and gwSn = '" + escapeSql(stee.getGwSn()) + "'");
        }
        db.save(stee);
    }

    /**
     * 删除定时引擎信息
     */
    public void deleteSceneTimeEngine(String gwSn, String... ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        for (String id : ids) {
            db.deleteByWhere(SceneTimeEngineEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
        }
    }

    /**
     * 获取对应id的定时引擎
     */
    public List<SceneTimeEngineEntity> getSceneTimeEngine(String gwSn, String id) {
        return db.findByWhere(SceneTimeEngineEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
    }

    /**
     * 获取定时引擎列表
     */
    public List<SceneTimeEngineEntity> getSceneTimeEngineList(String gwSn, String where) {
        return where == null || "".equals(where) ? db.findByWhere(SceneTimeEngineEntity.class, " gwSn = '" + escapeSql(gwSn) + "'") :
                db.findByWhere(SceneTimeEngineEntity.class, " gwSn = '" + escapeSql(gwSn) + "'  and " + where);
    }

    /**
     * 插入联动执行模块
     */
    public void insertSceneDevsDetail(SceneDevsDetailEntity sdde) {
        if (sdde == null || sdde.getGwSn() == null || "".equals(sdde.getGwSn())) {
            return;
        }
        List<SceneDevsDetailEntity> dbsddeList = db.findByWhere(SceneDevsDetailEntity.class,
                " sceneId = " + toSqlNumber(String.valueOf(sdde.getSceneId())) + " and gwSn = '" + escapeSql(sdde.getGwSn()) + "'");
        if (dbsddeList != null && dbsddeList.size() > 0) {
            db.deleteByWhere(SceneDevsDetailEntity.class,
                    " sceneId = " + toSqlNumber(String.valueOf(sdde.getSceneId())) + " and gwSn = '" + escapeSql(sdde.getGwSn()) + "'");
        }
        // Same three-way split as insertSceneLinkageEngine. For example, 10 devices take the
        // single-save branch, while 11 devices give chunks [0,10) and [10,11).
        if (sdde.getDeviceList() != null && sdde.getDeviceList().size() > 0) {
            if (sdde.getDeviceList().size() > MAX_SIZE) {
                int temp = sdde.getDeviceList().size() / MAX_SIZE;
                if (sdde.getDeviceList().size() % MAX_SIZE != 0) {
                    temp++;
                }
                for (int i = 0; i < temp; i++) {
                    int tempMax = (i + 1) * MAX_SIZE;
                    if (tempMax > sdde.getDeviceList().size()) {
                        tempMax = sdde.getDeviceList().size();
                    }

                    String json = GsonUtil.devicesListToJson(sdde.getDeviceList().subList(i * MAX_SIZE, tempMax));
                    if (json.length() > 2) {
                        sdde.setDevsJson(json);
                        db.save(sdde);
                    }
                }
            } else {
                sdde.setDevsJson(GsonUtil.devicesListToJson(sdde.getDeviceList()));
                db.save(sdde);
            }
        } else {
            db.save(sdde);
        }
    }

    /**
     * 删除联动执行模块
     */
    public void deleteSceneDevsDetail(String gwSn, String... ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        for (String id : ids) {
            db.deleteByWhere(SceneDevsDetailEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
        }
    }

    /**
     * 获取对应id的联动执行模块
     */
    public List<SceneDevsDetailEntity> getSceneDevsDetail(String gwSn, String id) {
        return db.findByWhere(SceneDevsDetailEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
    }

    /**
     * 获取联动执行模块列表
     */
    public List<SceneDevsDetailEntity> getSceneDevsDetailList(String gwSn, String where) {
        return where == null || "".equals(where) ? db.findByWhere(SceneDevsDetailEntity.class, " gwSn = '" + escapeSql(gwSn) + "'") :
                db.findByWhere(SceneDevsDetailEntity.class, " gwSn = '" + escapeSql(gwSn) + "'  and " + where);
    }

    /**
     * 插入手动执行模块
     */
    public void insertSceneSnesDetail(SceneSnesDetailEntity ssde) {
        if (ssde == null || ssde.getGwSn() == null || "".equals(ssde.getGwSn())) {
            return;
        }
        List<SceneSnesDetailEntity> dbsddeList = db.findByWhere(SceneSnesDetailEntity.class,
                " sceneId = " + toSqlNumber(String.valueOf(ssde.getSceneId())) + " and gwSn = '" + escapeSql(ssde.getGwSn()) + "'");
        if (dbsddeList != null && dbsddeList.size() > 0) {
            db.deleteByWhere(SceneSnesDetailEntity.class,
                    " sceneId = " + toSqlNumber(String.valueOf(ssde.getSceneId())) + " and gwSn = '" + escapeSql(ssde.getGwSn()) + "'");
        }
        // The scene list is serialized whole with no chunking. When the list is null or empty,
        // snesJson keeps whatever value the entity already holds.
        if (ssde.getSceneList() != null && ssde.getSceneList().size() > 0) {
            ssde.setSnesJson(GsonUtil.getInstance().toJson(ssde.getSceneList()));
        }
        db.save(ssde);
    }

    /**
     * 删除手动执行模块
     */
    public void deleteSceneSnesDetail(String gwSn, String... ids) {
        if (ids == null || ids.length <= 0) {
            return;
        }
        for (String id : ids) {
            db.deleteByWhere(SceneSnesDetailEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
        }
    }

    /**
     * 获取对应id的手动执行模块
     */
    public List<SceneSnesDetailEntity> getSceneSnesDetail(String gwSn, String id) {
        return db.findByWhere(SceneSnesDetailEntity.class, " sceneId = " + toSqlNumber(id) + " and gwSn = '" + escapeSql(gwSn) + "'");
    }

    /**
     * 获取手动执行模块列表
     */
    public List<SceneSnesDetailEntity> getSceneSnesDetailList(String gwSn, String where) {
        return where == null || "".equals(where) ? db.findByWhere(SceneSnesDetailEntity.class, " gwSn = '" + escapeSql(gwSn) + "'") :
                db.findByWhere(SceneSnesDetailEntity.class, " gwSn = '" + escapeSql(gwSn) + "'  and " + where);
    }

}
