package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;

import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * The time engine of one scene ("timeInfo" of a scene), stored in the SceneTimeEngineEntity
 * table. The app keeps it by scene and gateway and reads nothing else from it.
 */
@Table(name = "SceneTimeEngineEntity")
public class SceneTimeEngineEntity extends BaseEntity {

    private int id;  //id 自增长的ID

    private int sceneId;  //场景id

    private String gwSn;

    public int getSceneId() {
        return sceneId;
    }

    public String getGwSn() {
        return gwSn;
    }

    /**
     * Shallow copy through super.clone. If that throws CloneNotSupportedException, the error is
     * logged and null is returned.
     */
    @Override
    public Object clone() {
        SceneTimeEngineEntity st = null;
        try {
            st = (SceneTimeEngineEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            KJLoger.debug(getClass() + " clone exception!");
        }
        return st;
    }
}
