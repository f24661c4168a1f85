/*
 * Water valve device state: an open status code and an open duration, with WorkStatus naming the
 * status codes.
 */
package com.h3c.shome.app.data.entity;

public class HydrovalveEntity extends Device<HydrovalveEntity> {

    /**
     * Package-private, so other classes in this package can read and write these fields directly.
     */
    int openStatus;
    int openTimeLen;

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public int getOpenTimeLen() {
        return openTimeLen;
    }

    public void setOpenTimeLen(int openTimeLen) {
        this.openTimeLen = openTimeLen;
    }

    @Override
    public Object clone() {
        // Copies only the two valve fields; inherited Device fields stay at their defaults.
        HydrovalveEntity he = new HydrovalveEntity();
        he.openStatus = this.openStatus;
        he.openTimeLen = this.openTimeLen;
        return he;
    }

    public static enum WorkStatus{
        /**
         * Uses the same 1/2 codes as RunStatus in DJAirConEntity.
         */
        CLOSE("关闭", 1), OPEN("打开", 2);

        private String name;
        private int index;

        private WorkStatus(String name, int index) {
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
