/*
 * Device entity that stores only the indicator-light mode and supports cloning.
 */
package com.h3c.shome.app.data.entity;

public class APLightEntity extends Device<APLightEntity> {
    //指示灯模式
    int ledMode;

    public int getLedMode() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    @Override
    public Object clone() {
        APLightEntity ae = new APLightEntity();
        ae.ledMode = ledMode;
        return ae;
    }

    /**
     * CLOSE has code 1 and OPEN code 2, so getIndex differs from ordinal().
     */
    public enum WorkStatus {
        CLOSE("关闭",1),
        OPEN("打开",2);

        private String name;
        private int index;

        WorkStatus(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

    }
}
