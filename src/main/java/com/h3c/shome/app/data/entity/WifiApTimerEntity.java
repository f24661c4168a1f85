package com.h3c.shome.app.data.entity;

/**
 * A gateway timer: Wi-Fi timer (1007), LED panel timer (1008) and LED night light timer (1014).
 */
public class WifiApTimerEntity extends Device<WifiApTimerEntity> {
    //定时开关, see CtrlMode
    private int ctrlMode;
    //开始时间
    private int startHour;
    private int startMin;
    //结束时间
    private int endHour;
    private int endMin;

    public int getCtrlMode() {
        return ctrlMode;
    }

    public void setCtrlMode(int ctrlMode) {
        this.ctrlMode = ctrlMode;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    /**
     * Copies the five fields declared here. Fields held by Device are not set by this method.
     */
    @Override
    public Object clone() {
        WifiApTimerEntity we = new WifiApTimerEntity();
        we.ctrlMode = ctrlMode;
        we.startHour = startHour;
        we.startMin = startMin;
        we.endHour = endHour;
        we.endMin = endMin;
        return we;
    }

    /**
     * Timer off or on; the LED modes of APLightEntity use the same values.
     */
    public enum CtrlMode {
        CLOSE(1), OPEN(2);

        private int index;

        CtrlMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
