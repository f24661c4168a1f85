/*
 * Keeps the app's device, route, scene, current-scene and gateway data in memory, in static
 * collections that every caller shares. Incoming device lists are written by port number into a
 * master map, a pinyin-sorted list and a per-type bucket, and readers mostly get clones. Scene
 * data is split into a summary map and four detail maps keyed by scene id. A summary arriving with
 * a different changeId drops all of that scene's cached entries. The cache methods are static
 * synchronized and share the class lock; the alarm counter, listener list and gateway-map
 * accessors are not synchronized.
 */
package com.h3c.shome.app.data.monitor;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.PinyinComparator;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneDevsDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneLinkageEngineEntity;
import com.h3c.shome.app.data.entity.scene.SceneSnesDetailEntity;
import com.h3c.shome.app.data.entity.scene.SceneTimeEngineEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.kymjs.kjframe.utils.KJLoger;

public class MemoryDataManager {
    /**
     * Count of alarms, held between 0 and 50 by addAlarmNum and resetAlarmNum.
     */
    private static int alarmNum;
    /**
     * Listeners added by register and removed by unRegister. Register does not override equals, so
     * removal matches the same instance only.
     */
    private static List<Register> mrl = new LinkedList<Register>();
    /**
     * Holds one bucket per DeviceTypeEnum except ALL, created in the static block, so a lookup for
     * ALL or for a null key returns null.
     */
    private static final Map<DeviceTypeEnum, Map<Integer, Device>> curDeviceMap = new HashMap<DeviceTypeEnum, Map<Integer, Device>>();// 左右元素页面的数据map
    /**
     * Master index from port number to device. A port already held by a device that is not equal
     * to the incoming one blocks the add and update methods from replacing it.
     */
    private static final Map<Integer, Device> devicesMap = new HashMap<Integer, Device>();
    /**
     * One route device per type. A later device of the same type replaces the earlier one.
     */
    private static final Map<DeviceTypeEnum, Device> routeMap = new HashMap<DeviceTypeEnum, Device>();

    /**
     * Holds the same devices as devicesMap as a list, which updateCache keeps one entry per equal
     * device and sorted with PinyinComparator.
     */
    private static final List<Device> deviceList = new ArrayList<Device>();
    /**
     * Scene summaries keyed by scene id. Every write path stamps each one with the current
     * gateway's serial number.
     */
    private static final Map<Integer, SceneBoneEntity> sceneBoneMap = new HashMap<Integer, SceneBoneEntity>();
    private static final Map<Integer, SceneDevsDetailEntity> sceneDevsDetailMap = new HashMap<Integer, SceneDevsDetailEntity>();// key <=>SceneEntity.sceneId
                                                                                                                               // ，下同
    private static final Map<Integer, SceneSnesDetailEntity> sceneSnesDetailMap = new HashMap<Integer, SceneSnesDetailEntity>();
    private static final Map<Integer, SceneTimeEngineEntity> sceneTimeEngineMap = new HashMap<Integer, SceneTimeEngineEntity>();
    private static final Map<Integer, SceneLinkageEngineEntity> sceneLinkageEngineMap = new HashMap<Integer, SceneLinkageEngineEntity>();

    /**
     * Devices of the scene being viewed, keyed by port number. They are stored and returned as
     * given, without clones.
     */
    private static final Map<Integer, Device> curSceneDevices = new HashMap<Integer, Device>();

    /**
     * Gateway info keyed by gateway serial number, each stored as a clone.
     */
    private static final Map<String, GWInfoEntity> gwMap = new HashMap<String, GWInfoEntity>();
    public static final int MAX_DEVICE_NUM = 20;// 每个元素类型下的最大设备量
    /**
     * Set to false by the first addDevicesToMap call that receives a non-empty list, so that
     * method fills the cache only once.
     */
    private static boolean isFirst = true;
    public static int curScene = 0;// 记录当前首页查看的是第几个场景，默认为0，即"全部"
    public static boolean isActive = false;// 标志微信h5的二维码弹框或其他浮窗,默认false

    /**
     * Devices from addDevicesToAddMap. They also go into the main caches, but clearAddDevices
     * empties only this map.
     */
    private static final Map<Integer, Device> addDeviceMap = new HashMap<Integer, Device>();

    static {
        // Builds an empty bucket for every type except ALL, so each bucket exists before any
        // device arrives.
        DeviceTypeEnum[] dtes = DeviceTypeEnum.values();
        for (DeviceTypeEnum dte : dtes) {
            if (dte != DeviceTypeEnum.ALL) {
                curDeviceMap.put(dte, new HashMap<Integer, Device>());
            }
        }
    }

    public static int getAlarmNum() {
        return alarmNum;
    }

    public static void addAlarmNum() {
        // The count stops at 50: with 50 alarms already counted, further calls leave it at 50.
        if (alarmNum < 50) {
            alarmNum++;
        }
    }

    public static void resetAlarmNum() {
        alarmNum = 0;
    }

    public static void register(Register mr) {
        mrl.add(mr);
    }

    public static void unRegister(Register mr) {
        mrl.remove(mr);
    }

    /**
     * Not synchronized itself. It is called from the synchronized writers, which hold the class
     * lock.
     */
    public static void updateCache(Device dev) {
        devicesMap.put(dev.getPortNum(), dev);
        // Uses Device.equals. An equal older entry is taken out before the add, so re-adding a
        // device replaces it rather than duplicating it.
        int index = deviceList.indexOf(dev);
        if (index != -1) {
            KJLoger.debug("------------deviceList.remove(index)");
            deviceList.remove(index);
        }
        deviceList.add(dev);
        PinyinComparator comparator = new PinyinComparator();
        // Re-sorts the whole list after every single insert, so a batch of n devices sorts n
        // times.
        Collections.sort(deviceList, comparator);
    }

    /**
     * Runs only while isFirst is true. A null or empty list leaves isFirst set, so a later call
     * can still fill the cache.
     */
    public synchronized static void addDevicesToMap(List<Device> list) {
        if (isFirst && list != null && list.size() > 0) {
            Map<Integer, Device> map;
            for (Device d : list) {
                // Accepts a device when its port is free or already holds an equal device. For
                // example, if port 5 holds device A and device B arrives for port 5 and is not
                // equal to A, B is skipped everywhere.
                if (!devicesMap.containsKey(d.getPortNum()) || (devicesMap.containsKey(d.getPortNum()) && d.equals(devicesMap.get(d.getPortNum())))) {
                    updateCache(d);
                    // The type bucket comes from DeviceUtils.switchInteger. A null result (no
                    // bucket) leaves the device only in the master map and list.
                    map = curDeviceMap.get(DeviceUtils.switchInteger(d.getEleType()));
                    if (map != null) {
                        map.put(d.getPortNum(), d);
                    }
                }
            }
            isFirst = false;
        }
    }

    /**
     * Same acceptance rule as addDevicesToMap, but with no run-once guard.
     */
    public synchronized static void updateDevicesToMap(List<Device> list) {
        if (list != null && list.size() > 0) {
            Map<Integer, Device> map;
            for (Device d : list) {
                if (!devicesMap.containsKey(d.getPortNum()) || (devicesMap.containsKey(d.getPortNum()) && d.equals(devicesMap.get(d.getPortNum())))) {
                    updateCache(d);
                    map = curDeviceMap.get(DeviceUtils.switchInteger(d.getEleType()));
                    if (map != null) {
                        map.put(d.getPortNum(), d);
                    }
                }
            }
        }
    }

    public synchronized static void addDevicesToAddMap(List<Device> list) {
        if (list != null && list.size() > 0) {
            Map<Integer, Device> map;
            for (Device d : list) {
                if (!devicesMap.containsKey(d.getPortNum()) || (devicesMap.containsKey(d.getPortNum()) && d.equals(devicesMap.get(d.getPortNum())))) {
                    updateCache(d);
                    map = curDeviceMap.get(DeviceUtils.switchInteger(d.getEleType()));
                    if (map != null) {
                        map.put(d.getPortNum(), d);
                    }
                    // Written only for accepted devices, so a device blocked by a different device
                    // on its port is missing from the added-device map as well.
                    addDeviceMap.put(d.getPortNum(), d);
                }
            }
        }
    }

    public synchronized static void updateDeviceToMap(Device device) {
        if (device != null && (!devicesMap.containsKey(device.getPortNum()) || (devicesMap.containsKey(device.getPortNum()) && device.equals(devicesMap.get(device.getPortNum()))))) {
            Map<Integer, Device> map = curDeviceMap.get(DeviceUtils.switchInteger(device.getEleType()));
            // The type bucket gets a clone, while devicesMap and deviceList keep the caller's
            // object. Later changes to the caller's device show up in the master caches but not in
            // the bucket.
            Device cloneDev = (Device) device.clone();
            if (map != null)
                map.put(device.getPortNum(), cloneDev);
            updateCache(device);
        }
    }

    public static boolean isFirst() {
        return isFirst;
    }

    /**
     * Copies into a HashSet, which drops devices equal by Device's equals and hashCode, then
     * returns DeviceUtils.cloneDeviceSet of that set.
     */
    public synchronized static Collection<Device> getAllDevices() {
        final Set<Device> set = new HashSet<Device>();// clone
        Collection<Device> devices = devicesMap.values();
        if (devices != null && devices.size() > 0) {
            set.addAll(devices);
        }
        return DeviceUtils.cloneDeviceSet(set);
    }

    /**
     * Keeps the pinyin order of deviceList and returns DeviceUtils.cloneDeviceList of a copy.
     */
    public synchronized static List<Device> getAllDeviceList() {
        List<Device> list = new ArrayList<Device>();
        list.addAll(deviceList);
        return DeviceUtils.cloneDeviceList(list);
    }

    public synchronized static Collection<Device> getAllAddDevices() {
        final Set<Device> set = new HashSet<Device>();// clone
        Collection<Device> devices = addDeviceMap.values();
        if (devices != null && devices.size() > 0) {
            set.addAll(devices);
        }
        return DeviceUtils.cloneDeviceSet(set);
    }

    /**
     * Removes by port from the bucket and master map, and by Device.equals from the sorted list.
     * The added-device map is left untouched.
     */
    public synchronized static void deleteDeviceFromMap(Device device) {
        if (device != null) {
            Map<Integer, Device> map = curDeviceMap.get(DeviceUtils.switchInteger(device.getEleType()));
            if (map != null) {
                map.remove(device.getPortNum());
            }
            devicesMap.remove(device.getPortNum());
            deviceList.remove(device);
        }
    }

    public synchronized static void deleteDevicesFromMap(List<Device> list) {
        if (list != null && list.size() > 0) {
            Map<Integer, Device> map;
            for (Device d : list) {
                map = curDeviceMap.get(DeviceUtils.switchInteger(d.getEleType()));
                if (map != null) {
                    map.remove(d.getPortNum());
                }
                devicesMap.remove(d.getPortNum());
                deviceList.remove(d);
            }
        }
    }

    /**
     * remove all added devices
     */
    public synchronized static void clearAddDevices() {
        addDeviceMap.clear();
    }

    /**
     * Empties the buckets but keeps them, so per-type lookups still find an empty map afterwards.
     * The added-device map and route map are not cleared here.
     */
    public synchronized static void clearAllDevices() {
        for (Map<Integer, Device> map : curDeviceMap.values()) {
            map.clear();
        }
        devicesMap.clear();
        deviceList.clear();
    }

    public synchronized static Collection<Device> getDevicesByType(DeviceTypeEnum dte) {// 获取当前页面的数据，这个数据会较多改变
        final Set<Device> set = new HashSet<Device>();// clone
        // Precondition: dte must not be ALL, because ALL has no bucket and get returns null here.
        Collection<Device> devices = curDeviceMap.get(dte).values();
        if (devices != null && devices.size() > 0) {
            set.addAll(devices);
        }
        return DeviceUtils.cloneDeviceSet(set);
    }

    public synchronized static Device getDeviceByPortNum(int portNum) {
        Device device = devicesMap.get(portNum);
        // Returns a clone, so changes to the result do not reach the cache until passed back
        // through an update method.
        return device != null ? (Device) device.clone() : null;
    }

    public synchronized static Device getAddDeviceByPortNum(int portNum) {
        Device device = addDeviceMap.get(portNum);
        return device != null ? (Device) device.clone() : null;
    }

    // **************************************路由元素******************************************/
    public synchronized static void updateRouteStatusToMap(List<Device> list) {
        if (list != null && list.size() > 0) {
            for (Device d : list) {
                routeMap.put(DeviceUtils.switchInteger(d.getEleType()), d);
            }
        }
    }

    public synchronized static void updateRouteStatusToMap(Device device) {
        if (device != null)
            routeMap.put(DeviceUtils.switchInteger(device.getEleType()), device);
    }

    // 根据类型获取的路由信息，调用后记得判空
    public synchronized static Device getRouteByType(DeviceTypeEnum type) {
        Device device = routeMap.get(type);
        return device != null ? (Device) device.clone() : null;
    }

    public synchronized static void clearAllRouteMsg() {
        routeMap.clear();
    }

    // ************************************场景信息**********************************************/

    public synchronized static void updateSceneBoneToMap(List<SceneBoneEntity> list) {
        // Reads the current gateway serial before the empty-list check, so
        // AbsSmartHomeHttp.curGwInfo must be set even when the list is empty.
        String gwSn = AbsSmartHomeHttp.curGwInfo.getGateWaySn();

        if (list != null && list.size() > 0) {
            Collection<SceneBoneEntity> scenes = getAllBoneScenes();
            // Iterates clones from getAllBoneScenes and matches them with SceneBoneEntity.equals.
            // A stale scene is dropped from the summary map only, and its detail maps are left as
            // they are.
            for (SceneBoneEntity s : scenes) {
                if (!list.contains(s)) {// 删除没用的
                    sceneBoneMap.remove(s.getSceneId());
                }
            }
            for (SceneBoneEntity s : list) {
                SceneBoneEntity sb = sceneBoneMap.get(s.getSceneId());
                if (sb != null) {// 存在
                    // For example, a cached summary with changeId 3 and an incoming one with
                    // changeId 4 clear all five maps for that id before the new summary is stored,
                    // so stale details are not reused.
                    if (sb.getChangeId() != s.getChangeId()) {// 但是changeId不同
                        deleteSceneFromMap(sb.genSceneEntity());
                    }
                }
                sceneBoneMap.put(s.getSceneId(), s);
                s.setGwSn(gwSn);
            }
        }
    }

    public synchronized static void updateSceneBoneToMap(int sceneId, int changeId) {
        // Only raises changeId. With a cached changeId of 3, a call with 5 sets it to 5, while a
        // call with 2 changes nothing. An unknown sceneId is ignored.
        SceneBoneEntity se = sceneBoneMap.get(sceneId);// 只在changeId变大时更新
        if (se != null && se.getChangeId() < changeId) {
            se.setChangeId(changeId);
        }
    }

    public synchronized static void updateSceneBoneToMap(SceneBoneEntity scene) {
        if (scene != null) {
            SceneBoneEntity sb = sceneBoneMap.get(scene.getSceneId());
            if (sb != null) {// 存在
                if (sb.getChangeId() != scene.getChangeId()) {// 但是changeId不同
                    deleteSceneFromMap(sb.genSceneEntity());
                }
            }
            sceneBoneMap.put(scene.getSceneId(), scene);
            scene.setGwSn(AbsSmartHomeHttp.curGwInfo.getGateWaySn());// 设置sn
        }
    }

    /**
     * Creates a summary for an unknown scene. Otherwise it copies only the picture and name, so
     * the cached changeId is kept and no details are dropped.
     */
    public synchronized static void updateSceneBoneToMap(SceneEntity scene) {
        if (scene != null) {
            SceneBoneEntity sb = sceneBoneMap.get(scene.getSceneId());
            if (sb == null) {
                sb = scene.genSceneBoneEntity();
                sceneBoneMap.put(scene.getSceneId(), sb);
            } else {
                sb.setPictureName(scene.getPictureName());// 修改必要信息
                sb.setSceneName(scene.getSceneName());
            }
            sb.setGwSn(AbsSmartHomeHttp.curGwInfo.getGateWaySn());// 设置sn
        }
    }

    /**
     * Applies the device part and the scene part independently, so a scene can carry either part
     * or both.
     */
    public synchronized static void updateSceneDetailToMap(SceneEntity scene) {
        if (scene != null) {
            if (scene.getDeviceInfo() != null) {
                updateDeviceInfoOfSceneDetailToMap(scene);
            }
            if (scene.getSceneInfo() != null) {
                updateSceneInfoOfSceneDetailToMap(scene);
            }
        }

    }

    /**
     * A null command type replaces the cached scene list with a clone, 2 removes the listed scenes
     * and 1 adds them. The incoming scene list must be non-empty or nothing happens.
     */
    public synchronized static void updateSceneInfoOfSceneDetailToMap(SceneEntity scene) {
        if (scene != null && scene.getSceneInfo() != null && scene.getSceneInfo().getSceneList() != null
                && scene.getSceneInfo().getSceneList().size() > 0) {
            SceneSnesDetailEntity sGet = sceneSnesDetailMap.get(scene.getSceneId());
            if (scene.getCommandType() == null) {
                sceneSnesDetailMap.put(scene.getSceneId(), (SceneSnesDetailEntity) scene.getSceneInfo().clone());
            } else if (scene.getCommandType() == 2) {
                if (sGet != null) {
                    for (SceneBoneEntity se : scene.getSceneInfo().getSceneList()) {
                        sGet.getSceneList().remove(se);
                    }
                }
            } else if (scene.getCommandType() == 1) {
                if (sGet == null) {
                    if (scene.getSceneInfo() != null)
                        sceneSnesDetailMap.put(scene.getSceneId(), (SceneSnesDetailEntity) scene.getSceneInfo().clone());
                } else {
                    for (SceneBoneEntity se : scene.getSceneInfo().getSceneList()) {
                        // Appends clones without checking for an equal entry, so sending the same
                        // scene twice leaves it in the list twice.
                        sGet.getSceneList().add((SceneBoneEntity) se.clone());
                    }
                }
            } else {
                KJLoger.debug("[updateSceneInfoOfSceneDetailToMap]:" + scene.getCommandType());
            }
        }

    }

    /**
     * Uses the same command codes as the scene part. Unlike the scene part, it has no check here
     * that the incoming device list is non-empty.
     */
    public synchronized static void updateDeviceInfoOfSceneDetailToMap(SceneEntity scene) {
        if (scene != null) {
            SceneDevsDetailEntity sGet = sceneDevsDetailMap.get(scene.getSceneId());
            if (scene.getCommandType() == null) {// 添加
                if (scene.getDeviceInfo() != null)
                    sceneDevsDetailMap.put(scene.getSceneId(), (SceneDevsDetailEntity) scene.getDeviceInfo().clone());
            } else if (scene.getCommandType() == 2) {// 删除
                if (sGet != null) {
                    // With command type 2, getDeviceInfo must be non-null when a cached entry
                    // exists, since its device list is iterated directly.
                    for (Device de : scene.getDeviceInfo().getDeviceList()) {
                        sGet.getDeviceList().remove(de);
                    }
                }
            } else if (scene.getCommandType() == 1) {// 修改(带有性质状态)
                if (sGet == null) {
                    if (scene.getDeviceInfo() != null)
                        sceneDevsDetailMap.put(scene.getSceneId(), (SceneDevsDetailEntity) scene.getDeviceInfo().clone());
                } else {
                    for (Device de : scene.getDeviceInfo().getDeviceList()) {
                        // Matches by Device.equals. A matching device is replaced by a clone
                        // placed at the end of the list. For example, with cached [A, B, C] and an
                        // incoming B, the list becomes [A, C, B'].
                        int i = sGet.getDeviceList().indexOf(de);
                        if (i != -1) {
                            sGet.getDeviceList().remove(i);
                            sGet.getDeviceList().add((Device) de.clone());
                        } else {
                            sGet.getDeviceList().add((Device) de.clone());
                        }
                    }
                }
            } else {
                KJLoger.debug("[updateDeviceInfoOfSceneDetailToMap]:" + scene.getCommandType());
            }
        }
    }

    public synchronized static void updateSceneEngineToMap(SceneEntity scene) {
    }

    /**
     * Clears all five scene maps for the id. Both changeId handling and explicit deletes depend on
     * this keeping the maps in step.
     */
    public synchronized static void deleteSceneFromMap(SceneEntity scene) {
        if (scene != null) {
            sceneBoneMap.remove(scene.getSceneId());
            sceneDevsDetailMap.remove(scene.getSceneId());
            sceneLinkageEngineMap.remove(scene.getSceneId());
            sceneSnesDetailMap.remove(scene.getSceneId());
            sceneTimeEngineMap.remove(scene.getSceneId());
        }
    }

    public synchronized static void deleteSceneFromMap(List<SceneEntity> scenes) {
        if (scenes != null && scenes.size() > 0) {
            for (SceneEntity scene : scenes) {
                sceneBoneMap.remove(scene.getSceneId());
                sceneDevsDetailMap.remove(scene.getSceneId());
                sceneLinkageEngineMap.remove(scene.getSceneId());
                sceneSnesDetailMap.remove(scene.getSceneId());
                sceneTimeEngineMap.remove(scene.getSceneId());
            }
        }
    }

    public synchronized static SceneBoneEntity getSceneBoneById(int sceneId) {
        SceneBoneEntity scene = sceneBoneMap.get(sceneId);
        return scene != null ? (SceneBoneEntity) scene.clone() : null;
    }

    public synchronized static SceneDevsDetailEntity getSceneDevsDetatilById(int sceneId) {
        SceneDevsDetailEntity scene = sceneDevsDetailMap.get(sceneId);
        return scene != null ? (SceneDevsDetailEntity) scene.clone() : null;
    }

    public synchronized static SceneSnesDetailEntity getSceneSnesDetatilById(int sceneId) {
        SceneSnesDetailEntity scene = sceneSnesDetailMap.get(sceneId);
        return scene != null ? (SceneSnesDetailEntity) scene.clone() : null;
    }

    public synchronized static SceneLinkageEngineEntity getSceneLinkageEngineById(int sceneId) {
        SceneLinkageEngineEntity scene = sceneLinkageEngineMap.get(sceneId);
        return scene != null ? (SceneLinkageEngineEntity) scene.clone() : null;
    }

    public synchronized static SceneTimeEngineEntity getSceneTimeEngineById(int sceneId) {
        SceneTimeEngineEntity scene = sceneTimeEngineMap.get(sceneId);
        return scene != null ? (SceneTimeEngineEntity) scene.clone() : null;
    }

    /**
     * Copies the values into a set and then clones each one, so callers can edit the results
     * without touching the map. An empty map gives an empty set, never null.
     */
    public synchronized static Collection<SceneBoneEntity> getAllBoneScenes() {
        final Set<SceneBoneEntity> set = new HashSet<SceneBoneEntity>();// clone
        Collection<SceneBoneEntity> scenes = sceneBoneMap.values();
        if (scenes != null && scenes.size() > 0) {
            set.addAll(scenes);
        }
        Set<SceneBoneEntity> cloneSet = new HashSet<SceneBoneEntity>();
        if (set != null && set.size() > 0) {
            for (SceneBoneEntity sc : set) {
                cloneSet.add((SceneBoneEntity) sc.clone());
            }
            return cloneSet;
        }
        return cloneSet;
    }

    public synchronized static void clearAllBoneScene() {
        sceneBoneMap.clear();
    }

    public synchronized static void clearAllScene() {
        sceneBoneMap.clear();
        sceneDevsDetailMap.clear();
        sceneLinkageEngineMap.clear();
        sceneSnesDetailMap.clear();
        sceneTimeEngineMap.clear();
    }

    /**
     * Returns the stored object itself, so edits to the result change the cached current-scene
     * device.
     */
    public synchronized static Device getDeviceByPortNumInDeviceInfo(int portNum) {
        return curSceneDevices.get(portNum);
    }

    public synchronized static void updateDeviceByPortNumInDeviceInfo(Device device) {
        if (device != null) {
            curSceneDevices.put(device.getPortNum(), device);
        }
    }

    public synchronized static void clearCurDeviceInfo() {
        curSceneDevices.clear();
    }

    /**
     * Returns the live map, not a copy, and does so without the class lock.
     */
    public static Map<Integer, Device> getCurDeviceInfo() {
        return curSceneDevices;
    }

    // ************************************网关信息**********************************************/
    public synchronized static void addGwToMap(GWInfoEntity gwEntity) {
        // A gateway needs a serial number, an IP address that passes CommonUtils.isIpStr, and a
        // name. Otherwise it is ignored.
        if (gwEntity != null && gwEntity.getGateWaySn() != null && gwEntity.getIpAddress() != null && gwEntity.getGateWayName() != null) {
            if (CommonUtils.isIpStr(gwEntity.getIpAddress())) {
                if (gwMap.containsKey(gwEntity.getGateWaySn())) {
                    gwMap.remove(gwMap.get(gwEntity.getGateWaySn()));
                }
                // 当前连接的网关和集合内的当前网关地址不同时另作修改
                if (gwEntity.getGateWaySn().equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())) {
                    if (!AbsSmartHomeHttp.curGwInfo.getIpAddress().equals(gwEntity.getIpAddress())) {
                        AbsSmartHomeHttp.curGwInfo.setIpAddress(gwEntity.getIpAddress());
                    }
                }
                // put replaces any earlier entry with the same serial number, so there is one
                // entry per gateway.
                gwMap.put(gwEntity.getGateWaySn(), (GWInfoEntity) gwEntity.clone());
            }

        }
    }

    public static void clearGwMap() {
        gwMap.clear();
    }

    /**
     * Returns the live map, not a copy, and does so without the class lock.
     */
    public static Map<String, GWInfoEntity> getGwMap() {
        return gwMap;
    }
}
