/*
 * Stores device groups and their members through the shared AbsSmartHomeDB instance: each group is
 * a DeviceGroupEntity row and each device-in-group link is a Rel_Dev_Group row keyed by groupId
 * and portNum. Loading the class registers its single instance with ServiceFactory. Reads that
 * return devices turn port numbers into devices through the DEVICE_SERVICE cache. String values
 * reach where clauses through sqlString, and numbers are joined in directly.
 */
package com.h3c.shome.app.business.device.impl;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceGroupService;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceGroupEntity;
import com.h3c.shome.app.data.entity.Rel_Dev_Group;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupServiceImpl implements DeviceGroupService {

    static {
        // Runs once, when the class first loads, for example through the field write in
        // ServiceFactory.init; because the constructor is private, this registered object is the
        // only instance.
        ServiceFactory.registerService(ServiceType.DEVICE_GROUP_SERVICE,
                new DeviceGroupServiceImpl());
    }

    public static boolean init = false;

    private DeviceGroupServiceImpl() {

    }

    /**
     * 将字符串转为带引号并转义的SQL字面量
     */
    private static String sqlString(String value) {
        // Doubles each single quote and wraps the result in quotes, so it's becomes 'it''s'; null
        // becomes the bare SQL NULL.
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    @Override
    public void addNewGroup(DeviceGroupEntity dge) {
        AbsSmartHomeDB.getInstance().save(dge);
    }

    @Override
    public void updateGroupById(int groupId, DeviceGroupEntity dge) {
        String where = " groupId = " + groupId;
        AbsSmartHomeDB.getInstance().update(dge, where);
    }

    @Override
    public void deleteGroupByName(String name) {
        // Deletes every group with this exact name, not just the first one found.
        String where = " groupName=" + sqlString(name);
        AbsSmartHomeDB.getInstance().deleteByWhere(
                DeviceGroupEntity.class, where);
    }

    @Override
    public List<DeviceGroupEntity> getAllGroup() {
        return AbsSmartHomeDB.getInstance().findAll(
                DeviceGroupEntity.class);
    }

    @Override
    public DeviceGroupEntity getGroupByName(String gropuNmae) {
        String where = " groupName=" + sqlString(gropuNmae);
        List<DeviceGroupEntity> dgeList = AbsSmartHomeDB.getInstance().findByWhere(DeviceGroupEntity.class, where);
        // Zero matches and more than one match both give null, so a group whose name is duplicated
        // cannot be fetched here.
        if (dgeList != null && dgeList.size() == 1) {
            return dgeList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void addDevices(int groupId, List<Integer> devicePortNums) {
        // A null or empty list, or a groupId of zero or below, saves nothing.
        if (devicePortNums == null || devicePortNums.size() <= 0 || groupId <= 0) {
            return;
        }

        // Saves one Rel_Dev_Group row for each entry; the method does not check for an existing
        // pair first.
        for (Integer dpn : devicePortNums) {
            Rel_Dev_Group rdg = new Rel_Dev_Group(groupId, dpn);
            AbsSmartHomeDB.getInstance().save(rdg);
        }
    }

    @Override
    public void removeDevices(int groupId, List<Integer> devicePortNums) {
        if (devicePortNums == null || devicePortNums.size() <= 0) {
            return;
        }
        for (Integer dpn : devicePortNums) {
            Rel_Dev_Group rdg = new Rel_Dev_Group(groupId, dpn);

            AbsSmartHomeDB.getInstance().delete(rdg);
        }
    }

    @Override
    public void addDevice(int groupId, Integer devicePortNum) {
        Rel_Dev_Group rdg = new Rel_Dev_Group(groupId, devicePortNum);
        AbsSmartHomeDB.getInstance().save(rdg);

    }

    @Override
    public void removeDevice(int groupId, Integer devicePortNum) {
        AbsSmartHomeDB.getInstance().deleteByWhere(Rel_Dev_Group.class, " groupId=" + groupId + " and portNum=" + devicePortNum);
    }


    @Override
    public List<Device> getDeviceListByGroupId(Integer groupId) {
        DeviceGroupEntity dge = AbsSmartHomeDB.getInstance().findWithOneToManyById(groupId, DeviceGroupEntity.class);
        if (dge != null) {
            List<Rel_Dev_Group> listRel = dge.getDevList();
            if (listRel != null && listRel.size() > 0) {
                List<Device> list = new ArrayList<Device>();
                for (Rel_Dev_Group rdg : listRel) {
                    // Looked up again on every pass; DEVICE_SERVICE must already be registered, or
                    // ds is null on the next line.
                    DeviceService ds = (DeviceService) ServiceFactory
                            .getService(ServiceType.DEVICE_SERVICE);
                    Device dev = ds.getDeviceFromCatche(rdg.getPortNum());
                    // Ports with no cached device are dropped: if the group holds ports 3, 5 and 9
                    // and port 5 is not cached, the list has two devices.
                    if (dev != null) {
                        list.add(dev);
                    }
                }
                return list;
            }
        }
        // Gives null, not an empty list, when the group is missing or has no members; an empty
        // list can still come back when none of its ports is cached.
        return null;
    }

    @Override
    public void deleteDevices(int groupId) {
        String where = " groupId = " + groupId;
        AbsSmartHomeDB.getInstance().deleteByWhere(Rel_Dev_Group.class, where);
    }

    @Override
    public void deleteGroupById(int groupId) {
        // Removes only the group row; its Rel_Dev_Group rows remain until deleteDevices clears
        // them.
        AbsSmartHomeDB.getInstance().deleteById(DeviceGroupEntity.class, groupId);
    }

    @Override
    public List<DeviceGroupEntity> getDeviceGroupList(int portNum) {
        String where = " portNum = " + portNum;
        List<Rel_Dev_Group> listRel = AbsSmartHomeDB.getInstance().findByWhere(Rel_Dev_Group.class, where);
        if (listRel != null && listRel.size() > 0) {
            List<DeviceGroupEntity> list = new ArrayList<DeviceGroupEntity>();
            for (Rel_Dev_Group rdg : listRel) {
                // Runs one group query per relation, and skips a relation whose group no longer
                // exists.
                DeviceGroupEntity dge = getGroupById(rdg.getGroupId());
                if (dge != null) {
                    list.add(dge);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    @Override
    public void addDeviceToGroups(int portNum, List<Integer> groupIds) {
        String where = " portNum=" + portNum;
        // Removes every existing membership of the port before saving, so the call replaces the
        // list rather than adding to it: a device in groups 1 and 2, given [2, 3], ends up in
        // groups 2 and 3, and a null or empty list leaves it in no group.
        AbsSmartHomeDB.getInstance().deleteByWhere(Rel_Dev_Group.class, where);
        if (groupIds != null && groupIds.size() > 0) {
            for (int i = 0; i < groupIds.size(); i++) {
                Rel_Dev_Group rdg = new Rel_Dev_Group(groupIds.get(i), portNum);
                AbsSmartHomeDB.getInstance().save(rdg);
            }
        }
    }

    @Override
    public DeviceGroupEntity getGroupById(int groupId) {
        String where = " groupId = " + groupId;
        List<DeviceGroupEntity> dgeList = AbsSmartHomeDB.getInstance().findByWhere(DeviceGroupEntity.class, where);
        // Returns the first match or null, with no check that the match is unique, unlike
        // getGroupByName.
        return dgeList != null && dgeList.size() > 0 ? dgeList.get(0) : null;
    }


}
