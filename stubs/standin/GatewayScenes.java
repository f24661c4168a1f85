/*
 * Plain stand-in for the home gateway, written from the app's callers (SceneServiceImpl,
 * CommonUtils.getScene and getSceneBoneList, MemoryDataManager, the scenemgr screens): the
 * scenes that the gateway holds and runs (/ihomers/app/scene, SCENE_SET).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scenes by id. Each keeps its name, picture, start condition, a change id that goes up with
 * every change, and the devices it sets with the state it sets them to. Ids 1 to 4 belong to
 * the gateway's own scenes (the app keeps their name and picture fixed), so new scenes start
 * at 5.
 */
class GatewayScenes {

    /** ctrlType values of SceneServiceImpl. */
    private static final int CREATE = 1, MODIFY = 2, DELETE = 3, GETBONE_BYID = 5,
            GET_ENGINE = 6, GET_DETAIL = 7, CONFIGURE_DEVICE = 8, CONFIGURE_ENGINE = 10,
            APPLY = 11;

    static final int RET_SCENE_NOT_EXIST = 31;
    static final int RET_SCENE_CMD_ERROR = 32;

    private static class Scene {
        int id;
        String name;
        String picture;
        int changeId;
        int startCondition;
        /** The devices this scene sets, by port, as the app sent them. */
        final Map<Integer, JsonObject> devices = new LinkedHashMap<Integer, JsonObject>();
    }

    private final GatewayState gw;
    private final Map<Integer, Scene> scenes = new LinkedHashMap<Integer, Scene>();
    private int nextId = 5;

    GatewayScenes(GatewayState gw) {
        this.gw = gw;
    }

    /** One SCENE_SET request: ctrlType and the scene in "command". */
    JsonObject handle(JsonObject req) {
        int ctrlType = GatewayState.intOf(req, "ctrlType", -1);
        JsonObject cmd = GatewayState.obj(req, "command");
        if (cmd == null) {
            return GatewayState.errorObj(GatewayState.RET_PARAM_INVAILED, "command is missing");
        }
        if (ctrlType == CREATE) {
            Scene s = new Scene();
            s.id = nextId++;
            s.name = GatewayState.str(cmd, "sceneName");
            s.picture = GatewayState.str(cmd, "pictureName");
            s.startCondition = GatewayState.intOf(cmd, "startCondition", 4);
            scenes.put(s.id, s);
            return changed(s);
        }
        if (ctrlType == DELETE) {
            int removed = 0;
            for (JsonObject one : GatewayState.objects(cmd.getAsJsonArray("sceneList"))) {
                if (scenes.remove(GatewayState.intOf(one, "sceneId", -1)) != null) {
                    removed++;
                }
            }
            return removed > 0 ? GatewayState.ok()
                    : GatewayState.errorObj(RET_SCENE_NOT_EXIST, "none of the scenes exists");
        }
        int id = GatewayState.intOf(cmd, "sceneId", -1);
        Scene s = scenes.get(id);
        if (s == null) {
            return GatewayState.errorObj(RET_SCENE_NOT_EXIST, "no scene " + id);
        }
        switch (ctrlType) {
            case MODIFY:
                if (GatewayState.str(cmd, "sceneName") != null) {
                    s.name = GatewayState.str(cmd, "sceneName");
                }
                if (GatewayState.str(cmd, "pictureName") != null) {
                    s.picture = GatewayState.str(cmd, "pictureName");
                }
                s.changeId++;
                return changed(s);
            case GETBONE_BYID:
                JsonArray list = new JsonArray();
                list.add(bone(s));
                JsonObject o = GatewayState.ok();
                o.add("sceneList", list);
                return o;
            case GET_DETAIL:
                return detail(s, cmd);
            case GET_ENGINE:
                JsonObject e = changed(s);
                e.addProperty("startCondition", s.startCondition);
                e.add("timeInfo", GatewayState.attrs("sceneId", s.id));
                JsonObject linkage = GatewayState.attrs("sceneId", s.id, "deviceNum", 0);
                linkage.add("deviceList", new JsonArray());
                e.add("linkageInfo", linkage);
                return e;
            case CONFIGURE_DEVICE:
                return configureDevices(s, cmd);
            case CONFIGURE_ENGINE:
                s.startCondition = GatewayState.intOf(cmd, "startCondition", s.startCondition);
                s.changeId++;
                return changed(s);
            case APPLY:
                return apply(s);
            default:
                return GatewayState.errorObj(RET_SCENE_CMD_ERROR, "ctrlType " + ctrlType
                        + " is not served");
        }
    }

    /** A reply that names the scene and its change id. */
    private JsonObject changed(Scene s) {
        JsonObject o = GatewayState.ok();
        o.addProperty("sceneId", s.id);
        o.addProperty("changeId", s.changeId);
        return o;
    }

    /** The scene's skeleton, as SceneBoneEntity reads it. */
    private JsonObject bone(Scene s) {
        JsonObject b = GatewayState.attrs("sceneId", s.id, "changeId", s.changeId,
                "sceneStatus", 0, "missionDeviceNum", s.devices.size(), "missionSceneNum", 0,
                "startCondition", s.startCondition);
        if (s.name != null) {
            b.addProperty("sceneName", s.name);
        }
        if (s.picture != null) {
            b.addProperty("pictureName", s.picture);
        }
        return b;
    }

    /** readArea 1: the scene's devices from startIndex to endIndex (1-based). */
    private JsonObject detail(Scene s, JsonObject cmd) {
        int start = Math.max(1, GatewayState.intOf(cmd, "startIndex", 1));
        int end = GatewayState.intOf(cmd, "endIndex", start + 19);
        JsonArray list = new JsonArray();
        int i = 0;
        for (JsonObject dev : s.devices.values()) {
            i++;
            if (i >= start && i <= end) {
                list.add(dev.deepCopy());
            }
        }
        JsonObject info = GatewayState.attrs("deviceNum", list.size());
        info.add("deviceList", list);
        JsonObject o = changed(s);
        o.add("deviceInfo", info);
        return o;
    }

    /**
     * commandType 1 adds the listed devices or replaces their state, 2 removes them, none
     * replaces the whole list (as MemoryDataManager.updateDeviceInfoOfSceneDetailToMap keeps
     * its copy).
     */
    private JsonObject configureDevices(Scene s, JsonObject cmd) {
        JsonObject info = GatewayState.obj(cmd, "deviceInfo");
        int commandType = cmd.has("commandType") && !cmd.get("commandType").isJsonNull()
                ? GatewayState.intOf(cmd, "commandType", -1) : 0;
        if (commandType != 0 && commandType != 1 && commandType != 2) {
            return GatewayState.errorObj(RET_SCENE_CMD_ERROR, "commandType " + commandType);
        }
        if (commandType == 0) {
            s.devices.clear();
        }
        for (JsonObject dev : GatewayState.objects(info == null ? null
                : info.getAsJsonArray("deviceList"))) {
            int port = GatewayState.intOf(dev, "portNum", -1);
            if (commandType == 2) {
                s.devices.remove(port);
            } else if (gw.device(port) != null && dev.has("eleType")
                    && GatewayState.obj(dev, "attributeStatus") != null) {
                JsonObject copy = dev.deepCopy();
                copy.addProperty("sceneMode", 0);
                s.devices.put(port, copy);
            }
        }
        s.changeId++;
        return changed(s);
    }

    /** Runs the scene: each of its devices that is still there and online takes its state. */
    private JsonObject apply(Scene s) {
        JsonArray changed = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : s.devices.entrySet()) {
            JsonObject dev = gw.device(e.getKey());
            if (dev != null && GatewayState.intOf(dev, "onlineStatus", 0) == 1
                    && GatewayState.intOf(dev, "eleType", -1)
                            == GatewayState.intOf(e.getValue(), "eleType", -2)) {
                gw.applyState(dev, GatewayState.obj(e.getValue(), "attributeStatus"));
                changed.add(dev.deepCopy());
            }
        }
        gw.push(GatewayState.PUSH_STATUS, changed);
        JsonObject o = changed(s);
        o.addProperty("deviceNum", changed.size());
        return o;
    }

    /** A deleted device leaves every scene. */
    void deviceRemoved(int port) {
        for (Scene s : scenes.values()) {
            if (s.devices.remove(port) != null) {
                s.changeId++;
            }
        }
    }
}
