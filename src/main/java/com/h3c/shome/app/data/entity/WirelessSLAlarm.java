package com.h3c.shome.app.data.entity;

/**
 * Status of a wireless sound and light alarm (element type 9).
 */
public class WirelessSLAlarm extends Device<WirelessSLAlarm> {
    //布防状态, 1 or 2
    private int needAlarm;
    //报警状态, see AlarmEntity.ALARM
    private int alarm;

    public int getNeedAlarm() {
        return needAlarm;
    }

    public void setNeedAlarm(int needAlarm) {
        this.needAlarm = needAlarm;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    /**
     * Copies both alarm fields only. Fields held by Device are not set by this method.
     */
    @Override
    public Object clone() {
        WirelessSLAlarm wa = new WirelessSLAlarm();
        wa.needAlarm = needAlarm;
        wa.alarm = alarm;
        return wa;
    }
}
