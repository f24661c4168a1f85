/*
 * Pairs a list of device types with a change listener, forming one entry in MemoryDataManager's
 * listener list. Both values are stored as given and can be replaced through setters.
 */
package com.h3c.shome.app.data.monitor;

import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import java.util.List;

public class Register {
    private List<DeviceTypeEnum> list;
    private IDeviceChangeListener idcl;

    public Register(List<DeviceTypeEnum> list, IDeviceChangeListener idcl) {
        this.list = list;
        this.idcl = idcl;
    }

    public List<DeviceTypeEnum> getList() {
        return list;
    }

    public void setList(List<DeviceTypeEnum> list) {
        this.list = list;
    }

    public IDeviceChangeListener getIdcl() {
        return idcl;
    }

    public void setIdcl(IDeviceChangeListener idcl) {
        this.idcl = idcl;
    }

}
