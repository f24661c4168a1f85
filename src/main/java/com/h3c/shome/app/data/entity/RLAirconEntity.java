/*
 * Holds one air conditioner's state as plain int fields and lets it be copied through clone. The
 * fields are current and target temperature, mode, run status, fan speed and unit number. The
 * nested enums give names and numeric indices for mode, run status and fan speed. WindSpeedMode
 * wraps a single int in a serializable holder. No code here converts between the int fields and
 * those enums, so callers supply and read the raw numbers.
 */
package com.h3c.shome.app.data.entity;

import java.io.Serializable;

public class RLAirconEntity extends Device<RLAirconEntity>
{
    private int currTemp;
    private int setTemp;
    private int airConditionMode;
    private int runStatus;
    private int blowRateType;
    /**
     * Unit number; the six-argument constructor leaves it at 0, so it is set only through
     * setMachineNumber or copied by clone.
     */
    private int machineNumber;//机号
    
    public RLAirconEntity()
    {
    }
    
    /**
     * Fills the temperature, mode, run status and fan-speed fields from the matching arguments, in
     * that order.
     */
    public RLAirconEntity(int currTemperate, int setTemperate, int airConditionMode,
                          int runStatus, int windDirectionType, int blowRateType)
    {
        super();
        this.currTemp = currTemperate;
        this.setTemp = setTemperate;
        this.airConditionMode = airConditionMode;
        this.runStatus = runStatus;
        this.blowRateType = blowRateType;
    }
    
    public int getCurrentTemperate()
    {
        return currTemp;
    }

    public void setCurrentTemperate(int currentTemperate)
    {
        this.currTemp = currentTemperate;
    }

    public int getSetTemperate()
    {
        return setTemp;
    }

    public void setSetTemperate(int setTemperate)
    {
        this.setTemp = setTemperate;
    }

    public int getAirConditionMode()
    {
        return airConditionMode;
    }

    public void setAirConditionMode(int airConditionMode)
    {
        this.airConditionMode = airConditionMode;
    }

    public int getRunStatus()
    {
        return runStatus;
    }
    
    public void setRunStatus(int runStatus)
    {
        this.runStatus = runStatus;
    }
    
    public int getBlowRateType()
    {
        return blowRateType;
    }

    public void setBlowRateType(int blowRateType)
    {
        this.blowRateType = blowRateType;
    }

    public int getMachineNumber() {
        return machineNumber;
    }

    public void setMachineNumber(int machineNum) {
        this.machineNumber = machineNum;
    }

    /**
     * Builds the copy with the no-arg constructor and assigns the six fields declared here.
     * Superclass fields get only what that constructor gives them. A new field added to this class
     * must also be copied here, or clones will lose it.
     */
    @Override
    public Object clone()
    {
        RLAirconEntity rlace = new RLAirconEntity();
        rlace.airConditionMode = this.airConditionMode;
        rlace.blowRateType = this.blowRateType;
        rlace.currTemp = this.currTemp;
        rlace.machineNumber = this.machineNumber;
        rlace.runStatus = this.runStatus;
        rlace.setTemp = this.setTemp;

        return rlace;
    }

    /**
     * 空调运行模式
     */
    public enum AirConditionMode
    {
        /**
         * Indices run from 1 (heating) to 5 (auto), with no constant for 0; the Chinese name is
         * the display text.
         */
        MODE_SUN("制热", 1), MODE_SNOW("制冷", 2), MODE_WIND("通风", 3), MODE_DRY("除湿", 4), MODE_AUTO(
            "自动",
            5);
        
        private String name;
        
        private int index;
        
        private AirConditionMode(String name, int index)
        {
            this.name = name;
            this.index = index;
        }
        
        public String getName()
        {
            return name;
        }
        
        public int getIndex()
        {
            return index;
        }
    }
    
    /**
     * 空调运行状态
     */
    public enum RunStatus
    {
        /**
         * Indices are written as 1 + 0 and 1 + 1, so CLOSE is 1 and OPEN is 2; a default int 0
         * matches neither.
         */
        CLOSE("关闭", 1 + 0), OPEN("打开", 1 + 1);
        private String name;
        
        private int index;
        
        private RunStatus(String name, int index)
        {
            this.name = name;
            this.index = index;
        }
        
        public String getName()
        {
            return name;
        }
        
        public int getIndex()
        {
            return index;
        }
    }
    
    /**
     * Serializable holder for a single int fan-speed value, kept separate from the BlowRateType
     * enum.
     */
    public static class WindSpeedMode implements Serializable
    {
        private int windSpeedMode;
        
        public WindSpeedMode(int windSpeedMode)
        {
            super();
            this.windSpeedMode = windSpeedMode;
        }
        
        public WindSpeedMode()
        {
        }
        
        public int getWindSpeedMode()
        {
            return windSpeedMode;
        }
        
        public void setWindSpeedMode(int windSpeedMode)
        {
            this.windSpeedMode = windSpeedMode;
        }
        
        /**
         * Copies via the no-arg constructor rather than super.clone(), so no
         * CloneNotSupportedException arises even though Cloneable is not implemented. It stays
         * protected, unlike the entity's public clone.
         */
        @Override
        protected Object clone()
        {
            WindSpeedMode wsm = new WindSpeedMode();
            wsm.windSpeedMode = this.windSpeedMode;
            
            return wsm;
        }
    }
    
    /**
     * 风速模式
     */
    public enum BlowRateType
    {
        /**
         * Indices 1 to 5 carry the labels LL, L, M, H, HH from lowest to highest speed;
         * BLOWRATE_NORMALL is the middle value 3.
         */
        BLOWRATE_LLOW("LL", 1), BLOWRATE_LOW("L", 2), BLOWRATE_NORMALL("M", 3), BLOWRATE_HIGH("H", 4), BLOWRATE_HHIGH(
            "HH",
            5);
        
        private String name;
        
        private int index;
        
        private BlowRateType(String name, int index)
        {
            this.name = name;
            this.index = index;
        }
        
        public String getName()
        {
            return name;
        }
        
        public int getIndex()
        {
            return index;
        }
        
    }
    
}
