/*
 * Contract for managing named device groups and which devices belong to them, where a device is
 * identified by its port number. Groups are created, updated, fetched or deleted by id or by name,
 * and devices are added or removed one at a time or in bulk. Lookups run both ways: the devices in
 * a group, and the groups that hold a device. addDeviceToGroups sets the full group list of one
 * device in a single call.
 */
package com.h3c.shome.app.business.device;

import com.h3c.shome.app.business.Service;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceGroupEntity;

import java.util.List;

public interface DeviceGroupService extends Service {

    /**
     * 1.新建设备分组	 * **/
    public void addNewGroup(DeviceGroupEntity dge);

    /**
     * 2.编辑设备分组信息	 * **/
    public void updateGroupById(int groupId, DeviceGroupEntity dge);

    /**
     * 2.1通过id获取 分组
     */
    public DeviceGroupEntity getGroupById(int groupId);

    /**
     * 3.删除设备分组	 * **/
    public void deleteGroupByName(String name);

    /**
     * 3.1通过id获取 分组 删除	 * **/
    public void deleteGroupById(int groupId);

    /**
     * 4.获取所有设备分组	 * **/
    public List<DeviceGroupEntity> getAllGroup();

    /**
     * 5.通过用户设备分组名获取设备分组信息
     */
    public DeviceGroupEntity getGroupByName(String gropuNmae);

    /**
     * 将设备加入设备分组
     */
    public void addDevices(int groupId, List<Integer> devicePortNums);

    /**
     * 添加设备
     */
    public void addDevice(int groupId, Integer devicePortNum);

    /**
     * 移出设备分组
     * **/
    public void removeDevice(int groupId, Integer devicePortNum);

    /**
     * 批量移出设备分组
     * **/
    public void removeDevices(int groupId, List<Integer> devicePortNums);

    /**
     * 通过用户设备分组id获取所有的设备信息列表
     */
    public List<Device> getDeviceListByGroupId(Integer groupId);

    /**
     * 删除一个设备分组中所有的设备
     */
    public void deleteDevices(int groupId);

    /**
     * 通过用户设备端口号获取对应的所有设备分组信息
     */
    public List<DeviceGroupEntity> getDeviceGroupList(int portNum);

    /**
     * 将设备加入设备分组
     */
    public void addDeviceToGroups(int portNum, List<Integer> groupIds);
}
