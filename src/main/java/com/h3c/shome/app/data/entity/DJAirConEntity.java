/*
 * Holds the state of one air-conditioner device as plain int codes: current and set temperature,
 * mode, run status, wind direction, fan rate, indoor unit count and panel choice, plus a
 * WindSpeedMode object. The nested enums give a display name and int index for each code family,
 * and the int fields hold those indexes rather than enum values, so callers convert through
 * getIndex; only WindSpeedE has a reverse lookup. The class binds Device's T to itself, so one
 * instance can be stored as another's attributeStatus. clone gives a copy of the air-conditioner
 * fields with its own WindSpeedMode.
 */
package com.h3c.shome.app.data.entity;

import java.io.Serializable;

public class DJAirConEntity extends Device<DJAirConEntity>{
    private int currTemp;        //当前温度
    private int setTemp;         //设置温度
    private int airConditionMode;//工作模式：1.制热 2.制冷 3.通风 4.除湿 5.自动
    private int runStatus;       //运行状态 1.关闭 2.开启
    private int windDirectionType;//风向：1.水平风 2.垂直风 3.摇摆风
    private int blowRateType;     //风速：1.lowlow 2.low 3.mid 4.high 5.highhigh
    private int innerMachineNum;  //内机个数
    private int coldHotChoice;    //冷暖选择面板：1.主控面板 2.从面板
    /**
     * Kept as an object rather than an int, so clone has to copy it separately; it may be null,
     * and clone keeps null as null.
     */
    private WindSpeedMode innerMachiCapability;  //各路风机模式

    public DJAirConEntity() {
        super();
    }

    /**
     * Leaves innerMachineNum and coldHotChoice at 0 and the inherited Device fields at their
     * defaults, so callers set those separately. The WindSpeedMode argument is stored as given,
     * not copied.
     */
    public DJAirConEntity(int currTemperate, int setTemperate, int airConditionMode, int runStatus,
                          int windDirectionType, int blowRateType, WindSpeedMode innerMachiCapability) {
        this.currTemp = currTemperate;
        this.setTemp = setTemperate;
        this.airConditionMode = airConditionMode;
        this.runStatus = runStatus;
        this.windDirectionType = windDirectionType;
        this.blowRateType = blowRateType;
        this.innerMachiCapability = innerMachiCapability;
    }

    public int getCurrentTemperate() {
        return currTemp;
    }

    public void setCurrentTemperate(int currentTemperate) {
        this.currTemp = currentTemperate;
    }

    public int getSetTemperate() {
        return setTemp;
    }

    public void setSetTemperate(int setTemperate) {
        this.setTemp = setTemperate;
    }

    public int getAirConditionMode() {
        return airConditionMode;
    }

    public void setAirConditionMode(int airConditionMode) {
        this.airConditionMode = airConditionMode;
    }

    public int getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(int runStatus) {
        this.runStatus = runStatus;
    }

    public int getWindDirectionType() {
        return windDirectionType;
    }

    public void setWindDirectionType(int windDirectionType) {
        this.windDirectionType = windDirectionType;
    }

    public int getBlowRateType() {
        return blowRateType;
    }

    public void setBlowRateType(int blowRateType) {
        this.blowRateType = blowRateType;
    }


    public WindSpeedMode getInnerMachiCapability() {
        return innerMachiCapability;
    }

    public void setInnerMachiCapability(WindSpeedMode innerMachiCapability) {
        this.innerMachiCapability = innerMachiCapability;
    }

    public int getInnerMachineNum() {
        return innerMachineNum;
    }

    public void setInnerMachineNum(int innerMachineNum) {
        this.innerMachineNum = innerMachineNum;
    }

    public int getColdHotChoice() {
        return coldHotChoice;
    }

    public void setColdHotChoice(int coldHotChoice) {
        this.coldHotChoice = coldHotChoice;
    }

    @Override
    public Object clone() {
        // Built through the no-arg constructor rather than super.clone, so only the fields
        // assigned below carry over; inherited Device fields such as portNum and eleName come out
        // at their defaults.
        DJAirConEntity djace = new DJAirConEntity();
        djace.airConditionMode = this.airConditionMode;
        djace.blowRateType = this.blowRateType;
        djace.currTemp = this.currTemp;
        // The clone gets its own WindSpeedMode, so changing its fan mode later doesn't change the
        // original.
        if (this.innerMachiCapability != null) {
            djace.innerMachiCapability = (WindSpeedMode) this.innerMachiCapability.clone();
        }
        djace.innerMachineNum = this.innerMachineNum;
        djace.runStatus = this.runStatus;
        djace.setTemp = this.setTemp;
        djace.windDirectionType = this.windDirectionType;
        djace.coldHotChoice = this.coldHotChoice;
        return djace;
    }

    /**
     * Indexes 1 to 5 match the codes stored in airConditionMode; for example, MODE_SNOW.getIndex()
     * is 2, the cooling code.
     */
    public enum AirConditionMode {
        MODE_SUN("制热", 1),
        MODE_SNOW("制冷", 2),
        MODE_WIND("通风", 3),
        MODE_DRY("除湿", 4),
        MODE_AUTO("自动", 5);

        private String name;
        private int index;

        private AirConditionMode(String name, int index) {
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

    /**
     * Indexes 1 to 3 match the codes stored in windDirectionType.
     */
    public enum WindDirection {
        WIND_HORIZONTAL("水平风", 1),
        WIND_WERTICAL("垂直风", 2),
        WIND_SWING("摇摆风", 3);

        private String name;
        private int index;

        private WindDirection(String name, int index) {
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

    /**
     * Unlike the sibling enums, this one supplies a reverse lookup from code to constant.
     */
    public enum WindSpeedE {
        SPEED_AUTO("固定", 1),
        SPEED_LOW("低速", 2),
        SPEED_NORMAL("一般", 3),
        SPEED_HIGH("快速", 4),
        SPEED_HHIGH("高速", 5);

        private String name;
        private int index;

        private WindSpeedE(String name, int index) {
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
         * Overloads the built-in valueOf(String). Scans values() in declaration order and returns
         * the first constant whose index matches. An unmatched code falls back to SPEED_AUTO
         * rather than failing: valueOf(4) gives SPEED_HIGH, but valueOf(0) or valueOf(9) gives
         * SPEED_AUTO.
         */
        public static WindSpeedE valueOf(int index) {
            for (WindSpeedE w :
                    values()) {
                if (w.getIndex() == index) {
                    return w;
                }
            }
            return SPEED_AUTO;
        }
    }

    /**
     * Codes 1 to 5 match blowRateType, and the names are the short labels LL through HH.
     */
    public enum BlowRateType {
        BLOWRATE_LLOW("LL", 1), BLOWRATE_LOW("L", 2), BLOWRATE_NORMALL("M", 3), BLOWRATE_HIGH("H", 4), BLOWRATE_HHIGH("HH", 5);

        private String name;
        private int index;

        private BlowRateType(String name, int index) {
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

    /**
     * CLOSE is 1 and OPEN is 2, the same codes as runStatus, so the 0 of an unset field matches
     * neither.
     */
    public enum RunStatus {
        CLOSE("关闭", 1), OPEN("打开", 2);

        private String name;
        private int index;

        private RunStatus(String name, int index) {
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


    /**
     * Codes 1 and 2 match coldHotChoice, which stays 0 until set.
     */
    public enum ColdHotChoice {
        MASTER("主控面板", 1), SLAVER("从面板", 2);//1 主控面板 2 从面板
        private String name;
        private int index;

        private ColdHotChoice(String name, int index) {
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

    /**
     * Static, so instances need no enclosing DJAirConEntity.
     */
    public static class WindSpeedMode implements Serializable {
        private int windSpeedMode;

        public WindSpeedMode(int windSpeedMode) {
            this.windSpeedMode = windSpeedMode;
        }

        public WindSpeedMode() {

        }

        public int getWindSpeedMode() {
            return windSpeedMode;
        }

        public void setWindSpeedMode(int windSpeedMode) {
            this.windSpeedMode = windSpeedMode;
        }

        /**
         * Returns a new instance with the same mode code. It is protected, and the outer clone can
         * still call it because both are in the same package.
         */
        @Override
        protected Object clone() {
            WindSpeedMode wsm = new WindSpeedMode();
            wsm.windSpeedMode = this.windSpeedMode;
            return wsm;
        }

    }
}
