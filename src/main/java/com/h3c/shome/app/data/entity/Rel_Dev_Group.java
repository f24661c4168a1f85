package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * Links a device, by port number, to a device group. A row has no id of its own: it is the pair.
 */
@Table(name = "rel_dev_group")
public class Rel_Dev_Group extends BaseEntity {

    private int groupId;  //分组id

    private int portNum;  //设备端口号

    public Rel_Dev_Group() {
    }

    public Rel_Dev_Group(int groupId, int portNum) {
        this.groupId = groupId;
        this.portNum = portNum;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getPortNum() {
        return portNum;
    }
}
