/*
 * Chooses one of three capability-set singletons for the current gateway type, and answers feature
 * queries through the chosen subclass's hasCapability. init builds all three eagerly. getInstance
 * also creates any that is still null, so it works even without init.
 */
package com.h3c.shome.app.data.entity;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;

public abstract class AbsCapabilitySet {
    private static AbsCapabilitySet gwCapabilitySet;
    private static AbsCapabilitySet o2CapabilitySet;
    private static AbsCapabilitySet b1CapabilitySet;

    public static void init() {
        gwCapabilitySet = new MagicGw();
        o2CapabilitySet = new MagicO2();
        b1CapabilitySet = new MagicB1();
    }

    /**
     * 根据当前网关的版本信息判断并返回相对应的能力集实例
     *
     * @param gwSn 网关ID
     */
    public static AbsCapabilitySet getInstance(String gwSn) {

        AbsCapabilitySet resultInstance = null;
        // A null gwSn, or one not exactly 20 characters long, always gets the general gateway set.
        // Beyond this check the gwSn argument is not used.
        if (gwSn == null || gwSn.length() != 20) {
            if (gwCapabilitySet == null) {
                gwCapabilitySet = new MagicGw();
            }
            resultInstance = gwCapabilitySet;
            return resultInstance;
        }
        // The type comes from the version and serial of AbsSmartHomeHttp.curGwInfo, so curGwInfo
        // must be populated at this point.
        MagicDeviceEnum gwType = CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
                AbsSmartHomeHttp.curGwInfo.getGateWaySn());
        // NOT_SUPPORT and MAGIC_MC1A0 share the general gateway set. Any other enum value reaches
        // default and the method returns null.
        switch (gwType) {
            case NOT_SUPPORT:
            case MAGIC_MC1A0:
                if (gwCapabilitySet == null) {
                    gwCapabilitySet = new MagicGw();
                }
                resultInstance = gwCapabilitySet;
                break;
            case MAGIC_B1:
                if (b1CapabilitySet == null) {
                    b1CapabilitySet = new MagicB1();
                }
                resultInstance = b1CapabilitySet;
                break;
            case MAGIC_O2:
                if (o2CapabilitySet == null) {
                    o2CapabilitySet = new MagicO2();
                }
                resultInstance = o2CapabilitySet;
                break;
            default:
                break;
        }
        return resultInstance;
    }

    /**
     * Subclasses report whether the gateway type they represent offers the given feature.
     */
    public abstract boolean hasCapability(CapabilityEnum enumItem);

    public enum CapabilityEnum {
        WIFI,
        WIFI_SSID,
        WIFI_SSID_5G,
        WIFI_ADVANCE_SETTING,
        NET_MOD,
        NET_MOD_PPPOE,
        NET_MOD_DHCP,
        NET_MOD_STATIC,
        NET_MOD_RELAY,
        TIME,
        JOIN_SET,
        LIGHT_SET,
        LIGHT_SET_NIGHT,
        ADVANCE_SETTING
    }
}
