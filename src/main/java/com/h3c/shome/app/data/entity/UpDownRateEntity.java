/*
 * Holds transmit and receive rates as strings, kept as given with no parsing, and copies both
 * references in clone.
 */
package com.h3c.shome.app.data.entity;

public class UpDownRateEntity extends Device<UpDownRateEntity> {
    
    String txRate;
    
    String rxRate;
    
    public String getTxRate() {
        return txRate;
    }

    public void setTxRate(String txRate) {
        this.txRate = txRate;
    }

    public String getRxRate() {
        return rxRate;
    }

    public void setRxRate(String rxRate) {
        this.rxRate = rxRate;
    }

    /**
     * Only the two rate fields are assigned; the copy gets everything else from the no-arg
     * constructor.
     */
    @Override
    public Object clone() {
        
        UpDownRateEntity ure = new UpDownRateEntity();
        
        ure.rxRate = this.rxRate;
        ure.txRate = this.txRate;
        
        return ure;
    }



}
