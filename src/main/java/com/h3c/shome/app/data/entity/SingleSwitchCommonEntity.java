package com.h3c.shome.app.data.entity;

/**
 * One key of a switch or socket, as ISwitchEntity.getSingleSwitchList lists them for display.
 */
public class SingleSwitchCommonEntity extends BaseEntity {

    private int index;  //按键序号, from 0

    private String name;  //按键名称

    private int status;  //开关状态, see ISwitchEntity.Status

    private AppDevTypeEnum appType;  //SWITCHKEY1ST to SWITCHKEY4TH

    public SingleSwitchCommonEntity(int index, String name, int status, AppDevTypeEnum appType) {
        this.index = index;
        this.name = name;
        this.status = status;
        this.appType = appType;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public AppDevTypeEnum getAppType() {
        return appType;
    }
}
