package com.h3c.shome.app.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * LED调色灯 status (element type 25).
 */
public class LedColorLightEntity extends Device<LedColorLightEntity> {
    //开关状态, see WorkStatus
    private int workStatus;
    //颜色模式, see ColorMode
    private int colorMode;
    //本次控制的属性, see ControlMode
    private int controlmode;
    //变彩模式的变换时间(毫秒)
    private int time;
    //亮度, 0-255
    private int dimmer;
    //单色模式的颜色: red, green and blue at indexes 0, 1 and 2
    private List<Color> colors;
    //灯组; the app only checks that it is there and sends it back as received
    private List<Object> groups;

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getColorMode() {
        return colorMode;
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setControlmode(int controlmode) {
        this.controlmode = controlmode;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDimmer() {
        return dimmer;
    }

    public void setDimmer(int dimmer) {
        this.dimmer = dimmer;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Object> getGroups() {
        return groups;
    }

    /**
     * Copies the fields declared here; the copy gets its own color list with new Color entries and
     * its own group list. Fields held by Device are not set by this method.
     */
    @Override
    public Object clone() {
        LedColorLightEntity le = new LedColorLightEntity();
        le.workStatus = workStatus;
        le.colorMode = colorMode;
        le.controlmode = controlmode;
        le.time = time;
        le.dimmer = dimmer;
        if (colors != null) {
            le.colors = new ArrayList<Color>();
            for (Color c : colors) {
                Color nc = le.new Color();
                nc.color = c.color;
                le.colors.add(nc);
            }
        }
        if (groups != null) {
            le.groups = new ArrayList<Object>(groups);
        }
        return le;
    }

    /**
     * One color channel value, 0-255.
     */
    public class Color implements Serializable {
        private int color;

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    //灯的开关状态
    public enum WorkStatus {
        CLOSE(1), OPEN(2);

        private int index;

        WorkStatus(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * Tells the device which attribute a command changes. The device list's on/off switch sends 9
     * instead of WORKSTATUS_SET.
     */
    public enum ControlMode {
        WORKSTATUS_SET(1), MODE_SET(2), COLOR_SET(3), DIMMER_SET(4), TIME_SET(5);

        private int index;

        ControlMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    //颜色模式: 单色 or 变彩
    public enum ColorMode {
        SOLIDCOLOR(1), SPLENDID(2);

        private int index;

        ColorMode(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
