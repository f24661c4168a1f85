/*
 * Fixed capability table for the MagicGw model. It reports true for basic Wi-Fi, SSID and advanced
 * Wi-Fi, and for the PPPoE, DHCP and static network modes. Time, join, light and advanced settings
 * are also true. The 5 GHz SSID, relay mode and night light are explicitly false, as is any
 * capability not listed.
 */
package com.h3c.shome.app.data.entity;

/**
 *统一管理MaigcGw 的功能
 *
 */
public class MagicGw extends AbsCapabilitySet {

    @Override
    public boolean hasCapability(CapabilityEnum ce) {
        boolean temp = false;
        switch (ce) {
            case WIFI:
            case WIFI_SSID :    
            case WIFI_ADVANCE_SETTING:
            case NET_MOD   :   
            case NET_MOD_PPPOE:   
            case NET_MOD_DHCP :   
            case NET_MOD_STATIC: 
            case TIME:                
            case JOIN_SET: 
            case LIGHT_SET : 
            case ADVANCE_SETTING:
                temp = true;
                break;
            case WIFI_SSID_5G:
            case NET_MOD_RELAY: 
            case LIGHT_SET_NIGHT:
                temp = false;
                break;
            default:
                temp = false;
        }

        return temp;
    }
}
