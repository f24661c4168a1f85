package com.h3c.shome.app.data.entity.scene;

import com.h3c.shome.app.data.entity.BaseEntity;
import com.h3c.shome.app.data.entity.Device;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * The devices of one scene and the state each is set to ("deviceInfo" of a scene), stored in the
 * SceneDevsDetailEntity table. In the table the devices are kept as devsJson.
 */
@Table(name = "SceneDevsDetailEntity")
public class SceneDevsDetailEntity extends BaseEntity {

    private int id;  //id 自增长的ID

    private int sceneId;  //场景id

    private String gwSn;

    private String devsJson;  //设备列表的json

    private int deviceNum;  //设备数量

    private List<Device> deviceList;  //设备列表

    public int getSceneId() {
        return sceneId;
    }

    public String getGwSn() {
        return gwSn;
    }

    public void setDevsJson(String devsJson) {
        this.devsJson = devsJson;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Shallow copy, then deviceList is replaced with a new list of cloned devices, so the copy
     * shares no Device with the original. A null list stays null.
     */
    @Override
    public Object clone() {
        SceneDevsDetailEntity sd = null;
        try {
            sd = (SceneDevsDetailEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            KJLoger.debug(getClass() + " clone exception!");
        }
        if (deviceList != null) {
            List<Device> list = new ArrayList<Device>();
            for (Device dev : deviceList) {
                list.add((Device) dev.clone());
            }
            sd.deviceList = list;
        }
        return sd;
    }
}
