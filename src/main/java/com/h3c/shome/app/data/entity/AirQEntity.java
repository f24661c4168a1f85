/*
 * Air-quality device entity holding CO2, temperature, humidity and VOC readings as integers.
 */
package com.h3c.shome.app.data.entity;

public class AirQEntity extends Device<AirQEntity> {
    // 二氧化碳浓度
    private int co2 = -2;
    // 温度值
    private int centigrade = -2;
    // 湿度值
    private int humidity = -2;
    // 甲醛和VOC浓度
    private int voc = -2;

    public int getCo2() {
        return co2;
    }

    public void setCo2(int co2) {
        this.co2 = co2;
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

    public int getVoc() {
        return voc;
    }

    public void setVoc(int voc) {
        this.voc = voc;
    }

}
