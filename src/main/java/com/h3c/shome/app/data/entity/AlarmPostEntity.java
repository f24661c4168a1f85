/*
 * Security-zone device entity holding the armed state and the alarm state as integers.
 */
package com.h3c.shome.app.data.entity;

public class AlarmPostEntity extends Device<AlarmPostEntity> {
    //防区布防状态
    private int needAlarm;
    //防区报警状态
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

    @Override
    public Object clone() {
        // Copies both state fields onto a freshly constructed instance.
        AlarmPostEntity ap = new AlarmPostEntity();
        ap.alarm = alarm;
        ap.needAlarm = needAlarm;
        return ap;
    }

}
