/*
 * Air-conditioning device entity holding current and set temperature, on/off status, work mode,
 * control role and wind-speed mode as integer codes. The nested enums map each code to a display
 * name. The accessors named ...Template read and write the currTemp and setTemp fields.
 */
package com.h3c.shome.app.data.entity;

public class AirConEntity extends Device<AirConEntity> {
    //当前温度
    private int currTemp;
    //设定温度
    private int setTemp;
    //工作状态
    private int workStatus;
    //工作模式
    private int workMode;
    //角色
    private int controlRole;
    //风速模式
    private int windSpeMode;

    public AirConEntity() {
    }

    /**
     * Sets only the two temperatures and the work mode. The rest stay 0, and a workStatus of 0
     * matches no WorkStatus code.
     */
    public AirConEntity(int currTemplate, int setTemplate, int workMode) {

        super();
        this.currTemp = currTemplate;
        this.setTemp = setTemplate;
        this.workMode = workMode;

    }

    public int getCurrTemplate() {
        return currTemp;
    }

    public void setCurrTemplate(int currTemplate) {
        this.currTemp = currTemplate;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getControlRole() {
        return controlRole;
    }

    public void setControlRole(int controlRole) {
        this.controlRole = controlRole;
    }

    public int getSetTemplate() {
        return setTemp;
    }

    public void setSetTemplate(int setTemplate) {
        this.setTemp = setTemplate;
    }

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getWindSpeMode() {
        return windSpeMode;
    }

    public void setWindSpeMode(int windSpeMode) {
        this.windSpeMode = windSpeMode;
    }

    @Override
    public Object clone() {
        // Copies all six fields declared in this class onto a fresh instance.
        AirConEntity ace = new AirConEntity();
        ace.controlRole = controlRole;
        ace.currTemp = currTemp;
        ace.setTemp = setTemp;
        ace.windSpeMode = windSpeMode;
        ace.workMode = workMode;
        ace.workStatus = workStatus;

        return ace;
    }

    //设备角色类型
    public enum ContrlRole {
        /**
         * NOROLE and AIRCON share the same display name and differ only by code, 0 versus 1.
         */
        NOROLE("空调", 0),
        AIRCON("空调", 1), FRESHAIR("新风", 2), FLOORHEATING("地暖", 3);
        private String name;
        private int index;

        ContrlRole(String name, int index) {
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

    //设备工作状态
    public enum WorkStatus {
        /**
         * Status codes are 1 for closed and 2 for open, not ordinals.
         */
        CLOSE("关闭", 1), OPEN("打开", 2);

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

    //空调运行模式
    public enum WorkMode {
        /**
         * Mode codes start at 1: COLD 1, WARM 2, VENTILATE 3.
         */
        COLD("制冷", 1), WARM("制热", 2), VENTILATE("通风", 3);

        private String name;
        private int index;

        WorkMode(String name, int index) {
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

    //空调风速模式
    public enum WindSpeMode {
        STOP("停风", 1), BREEZE("小风", 2), STROKE("中风", 3), GALE("大风", 4), AUTO("自动", 5)
        ;

        private String name;
        private int index;

        WindSpeMode(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Looks up a mode by numeric code rather than by name. Any unmatched code falls back to
         * AUTO, e.g. valueof(3) gives STROKE and valueof(9) gives AUTO.
         */
        public static WindSpeMode valueof(int index) {
            for (WindSpeMode w : values()) {
                if (w.getIndex() == index) {
                    return w;
                }
            }
            return AUTO;
        }
    }
}
