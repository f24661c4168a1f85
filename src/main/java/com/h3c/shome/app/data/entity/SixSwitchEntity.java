/*
 * Stores a single int current-scene value with a getter and setter and adds no clone override.
 */
package com.h3c.shome.app.data.entity;

public class SixSwitchEntity extends Device<SixSwitchEntity>
{
    private int curSence;

    public int getCurSence()
    {
        return curSence;
    }

    public void setCurSence(int curSence)
    {
        this.curSence = curSence;
    }
}
