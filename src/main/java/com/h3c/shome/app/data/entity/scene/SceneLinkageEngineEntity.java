package com.h3c.shome.app.data.entity.scene;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * The linkage engine of one scene ("linkageInfo" of a scene) and its devices, stored in the
 * SceneLinkageEngineEntity table: the same members as SceneDevsDetailEntity.
 */
@Table(name = "SceneLinkageEngineEntity")
public class SceneLinkageEngineEntity extends SceneDevsDetailEntity {
}
