package com.h3c.shome.app.data.entity;

/**
 * Status of a wireless sound and light alarm (element type 9): the members of AlarmPostEntity,
 * with alarm values as in AlarmEntity.ALARM.
 */
public class WirelessSLAlarm extends AlarmPostEntity {

    /**
     * Copies both alarm fields only, into a WirelessSLAlarm. Fields held by Device are not set by
     * this method.
     */
    @Override
    public Object clone() {
        WirelessSLAlarm wa = new WirelessSLAlarm();
        wa.setNeedAlarm(getNeedAlarm());
        wa.setAlarm(getAlarm());
        return wa;
    }
}
