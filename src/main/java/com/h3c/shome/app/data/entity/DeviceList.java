/*
 * Groups a list of Device records with a gateway serial, a return code and a forward type.
 */
package com.h3c.shome.app.data.entity;

import java.util.List;

public class DeviceList extends BaseEntity {
    private List<Device> appliances;
    private String gwSn;
    /**
     * Both codes start at -1, so -1 means the value was never set.
     */
    private int retCode = -1;
    private int forwardType = -1;

    public List<Device> getAppliances() {
        return appliances;
    }

    public void setAppliances(List<Device> appliances) {
        this.appliances = appliances;
    }

    public String getGwSn() {
        return gwSn;
    }

    public void setGwSn(String gwSn) {
        this.gwSn = gwSn;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getForwardType() {
        return forwardType;
    }

    public void setForwardType(int forwardType) {
        this.forwardType = forwardType;
    }
}
