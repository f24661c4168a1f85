package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

import java.util.List;

/**
 * A user's device group. groupId is the key; the devices are linked by Rel_Dev_Group rows.
 */
@Table(name = "devicegroup")
public class DeviceGroupEntity extends BaseEntity {

    private int groupId;  //分组id

    private String groupName;  //分组名称

    /**
     * The group's links, filled by findWithOneToManyById from the rows with this groupId.
     */
    private List<Rel_Dev_Group> devList;

    public DeviceGroupEntity() {
    }

    public DeviceGroupEntity(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public List<Rel_Dev_Group> getDevList() {
        return devList;
    }
}
