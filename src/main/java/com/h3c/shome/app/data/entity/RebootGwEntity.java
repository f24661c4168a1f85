/*
 * Carries a single int reboot flag for a gateway and copies it through clone; only that field goes
 * to the copy.
 */
package com.h3c.shome.app.data.entity;

public class RebootGwEntity extends Device<RebootGwEntity> {
    
    int rebootGw;
    
    public int getRebootGw() {
        return rebootGw;
    }

    public void setRebootGw(int rebootGw) {
        this.rebootGw = rebootGw;
    }

    @Override
    public Object clone() {
        
        RebootGwEntity rwe = new RebootGwEntity();
        rwe.rebootGw = this.rebootGw;
        
        return rwe;
    }

}
