package com.h3c.shome.app.data.entity;

/**
 * The gateway's reply to GET_GWDEF_CFG: whether it still runs its factory configuration.
 */
public class GwDefCfg extends BaseEntity {

    /**
     * 1 when the gateway still has its factory configuration.
     */
    private int factoryCfg;

    public int getFactoryCfg() {
        return factoryCfg;
    }
}
