/*
 * Temperature and humidity sensor state as two ints, read and written through plain accessors.
 */
package com.h3c.shome.app.data.entity;

/**
 * 环境传感器电器实体
 * */
public class HumiTureEntity extends Device<HumiTureEntity> {
    private int centigrade;
    private int humidity;

    public HumiTureEntity() {
        super();
    }

    /**
     * Sets only the two readings; inherited Device fields stay at their defaults.
     */
    public HumiTureEntity(int centigrade, int humidity) {
        this.centigrade = centigrade;
        this.humidity = humidity;
    }

    public int getCentigrade() {
        return centigrade;
    }

    public void setCentigrade(int centigrade) {
        this.centigrade = centigrade;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }
}
