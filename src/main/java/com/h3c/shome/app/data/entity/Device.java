/*
 * Common base for every appliance record: port, name, type code, sequence, online flag, vendor,
 * model, scene mode and switch type, plus attributeStatus, a typed object carrying the
 * appliance-specific state. T is the subclass itself, so a DJAirConEntity device keeps its state
 * in another DJAirConEntity. Two devices count as the same when eleType and portNum match, and
 * hashCode uses the same pair so that equal devices hash alike in sets and maps. clone copies the
 * record and replaces attributeStatus with that object's own clone.
 */
package com.h3c.shome.app.data.entity;

public class Device<T extends Device> extends BaseEntity {
    private Integer portNum; //端口号
    private String eleName;  //设备名称
    private Integer eleType; //电器类型
    private Integer eleSeq;  //电器序列号
    private Integer onlineStatus; //上下线状态
    private String vendor; //厂家
    private String model; //型号
    /**
     * Typed per-device state; it may be null, in which case clone leaves it null.
     */
    private T attributeStatus;
    private int sceneMode;
    private Integer mcType; // 多功能开关类型

    public Device() {
        super();
    }

    public Device(Integer portNum, String eleName, Integer eleType, Integer onlineStatus) {
        super();
        this.portNum = portNum;
        this.eleName = eleName;
        this.eleType = eleType;
        this.onlineStatus = onlineStatus;
    }

    public Device(Integer portNum, Integer eleType) {
        super();
        this.portNum = portNum;
        this.eleType = eleType;
    }

    /**
     * Only the code 1 counts as online; null or any other value gives false.
     */
    public boolean isDevOnline() {
        if (onlineStatus != null) {
            return 1 == onlineStatus;
        }
        return false;
    }

    public Device(Integer portNum, String eleName) {
        this.portNum = portNum;
        this.eleName = eleName;
    }

    public Integer getPortNum() {
        return portNum;
    }

    public void setPortNum(Integer portNum) {
        this.portNum = portNum;
    }

    public String getEleName() {
        return eleName;
    }

    public int getSceneMode() {
        return sceneMode;
    }

    public void setSceneMode(int sceneMode) {
        this.sceneMode = sceneMode;
    }

    public Integer getMcType() {
        return mcType;
    }

    public void setMcType(Integer mcType) {
        this.mcType = mcType;
    }

    public void setEleName(String eleName) {
        this.eleName = eleName;
    }

    public Integer getEleType() {
        return eleType;
    }

    public void setEleType(Integer eleType) {
        this.eleType = eleType;
    }

    public Integer getEleSeq() {
        return eleSeq;
    }

    public void setEleSeq(Integer eleSeq) {
        this.eleSeq = eleSeq;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public T getAttributeStatus() {
        return attributeStatus;
    }

    public void setAttributeStatus(T attributeStatus) {
        this.attributeStatus = attributeStatus;
    }

    @Override
    public boolean equals(Object o) {
        // This check comes before super.equals, so a device missing either key compares unequal
        // whatever super.equals would say.
        if (eleType == null || portNum == null) {
            return false;
        }
        if (super.equals(o)) {
            return true;
        }
        if (o == null || !(o instanceof Device)) {
            return false;
        }
        Device d = (Device) o;
        if (d.getPortNum() == null || d.getEleType() == null) {
            return false;
        }
        // Only type and port matter, so two devices of type 4 on port 2 are equal even if their
        // names, subclasses or states differ.
        return d.eleType.equals(eleType) && d.portNum.equals(portNum);

    }

    /**
     * Uses the same two keys as equals. A null key counts as 0. Example: eleType 4,
     * portNum 2 gives (17*31+4)*31+2 = 16463.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (eleType == null ? 0 : eleType);
        result = 31 * result + (portNum == null ? 0 : portNum);
        return result;
    }

    /**
     * Starts from super.clone, then swaps in a clone of attributeStatus so the copy doesn't share
     * that state object. Subclasses such as DJAirConEntity and HydrovalveEntity override this and
     * build their copy by hand.
     */
    @Override
    public Object clone() {
        Device<T> device = null;
        try {
            device = (Device<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if(this.attributeStatus != null){
            device.attributeStatus = (T) this.attributeStatus.clone();
        }
        return device;
    }
}
