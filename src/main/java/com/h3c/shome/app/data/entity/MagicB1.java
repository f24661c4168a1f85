/*
 * Fixed capability table for the MagicB1 model. It reports true for all the Wi-Fi entries,
 * including the 5 GHz SSID, and for every network mode including relay. It also reports true for
 * time, join, light and advanced settings. Night light and any capability not listed return false.
 */
package com.h3c.shome.app.data.entity;

/**
 * 统一管理MagicB1 的面功能
 */
public class MagicB1 extends AbsCapabilitySet {
    
    /**
     * 有哪些功能；
     */
    @Override
    public boolean hasCapability(CapabilityEnum ce) {
        boolean temp = false;
        switch (ce) {
            case WIFI:
            case WIFI_SSID:
            case WIFI_SSID_5G:
            case WIFI_ADVANCE_SETTING:
            case NET_MOD   :      
            case NET_MOD_PPPOE:   
            case NET_MOD_DHCP :   
            case NET_MOD_STATIC: 
            case NET_MOD_RELAY: 
            case TIME:                
            case JOIN_SET: 
            case LIGHT_SET : 
            case ADVANCE_SETTING:
                temp = true;
                break;
            case LIGHT_SET_NIGHT:
                temp = false;
                break;
            default:
                temp = false;
        }

        return temp;
    }
}
