package com.h3c.shome.app.data.entity;

import org.kymjs.kjframe.database.annotate.Table;

/**
 * An alarm message kept for the alarm list, one row per alarm.
 */
@Table(name = "alarm")
public class AlarmEntity extends BaseEntity {

    private int id;  //自增长的ID

    private String alarmMsg;  //告警内容

    private String curTime;  //告警时间, yyyy-MM-dd HH:mm:ss

    public String getAlarmMsg() {
        return alarmMsg;
    }

    public void setAlarmMsg(String alarmMsg) {
        this.alarmMsg = alarmMsg;
    }

    public String getCurTime() {
        return curTime;
    }

    public void setCurTime(String curTime) {
        this.curTime = curTime;
    }

    /**
     * The alarm state a device reports in its alarm attribute. Devices may also report 3, a fire
     * alarm.
     */
    public enum ALARM {
        ALARM_OFF(1), ALARM_ON(2);

        private int index;

        ALARM(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
