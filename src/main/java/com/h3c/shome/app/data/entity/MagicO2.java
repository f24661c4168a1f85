/*
 * Fixed capability table for the MagicO2 model. It reports true for basic Wi-Fi, SSID and advanced
 * Wi-Fi, the network mode entry with relay only, time, light including night light, and advanced
 * settings. PPPoE, DHCP, static addressing, the 5 GHz SSID and join setup are false, as is any
 * capability not listed.
 */
package com.h3c.shome.app.data.entity;

/**
 *
 * 统一管理MagicO2 的面功能
 */
public class MagicO2 extends AbsCapabilitySet {

    @Override
    public boolean hasCapability(CapabilityEnum ce) {
        boolean temp = false;
        switch (ce) {
            case WIFI:
            case WIFI_SSID :    
            case WIFI_ADVANCE_SETTING:
            case NET_MOD   :   
            case NET_MOD_RELAY: 
            case TIME:   
            case LIGHT_SET:
            case LIGHT_SET_NIGHT:
            case ADVANCE_SETTING:
                temp = true;
                break;
            case WIFI_SSID_5G:
            case NET_MOD_PPPOE:   
            case NET_MOD_DHCP :   
            case NET_MOD_STATIC: 
            case JOIN_SET: 
                temp = false;
                break;
            default:
                temp = false;
        }

        return temp;
    }
}
