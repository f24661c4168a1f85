/*
 * Lists device kinds and gateway settings, each with a display name and an int code that callers
 * compare through getIndex.
 */
package com.h3c.shome.app.data.entity;

public enum DeviceTypeEnum {

    /**
     * ALL uses 0 as a catch-all value. Appliance codes run from 1 to 31, with 27 and 29 unused.
     */
    ALL("all", 0),
    AIRCON("空调", 1),
    HEATER("热水器", 2),
    WIFI("WIFI路由器", 3),
    LIGHT("电灯", 4),
    CURTAIN("窗帘控制器", 5),
    AIRQ("空气质量探测器", 6),
    RED("红外线报警器", 7),
    ISWITCH("智能开关", 8),
    WSLW("无线声光报警器", 9),
    DOORWIN("门吸传感器", 10),
    WSCENEBTN("无线场景开关", 11),
    WACURCONTR("无线自动窗帘控制面板", 12),
    SOCKET("墙面插座", 13),
    LEAKAGE("水浸探测器", 14),
    SMOKE("烟雾火警探测器", 15),
    PM25("粉尘监测器PM2.5", 16),
    HUMITURE("温湿度监测器", 17),
    GAS("可燃气泄漏探测器", 18),
    GATELOCK("智能门锁", 19),
    DOORBELL("门铃", 20),
    WMUSICBOX("无线音乐盒", 21),
    ESPHYGMON("电子血压计", 22),
    LIGHTSENSOR("无线光照传感器", 23),
    DIMMER("调光开关", 24),
    LEDCOLORLIGHT("LED调色灯", 25),
    ELECTROSCALE("电子称", 26),
    DAJIN_AIRCON("大金空调", 28),
    HYDROVALVE("水阀", 30),
    RILI_AIRCON("日立空调", 31),
    /**
     * Codes from 1001 up name gateway and router settings rather than appliances, which keeps them
     * apart from appliance codes; 1017 is unused.
     */
    WIFI_STATE("Wi-Fi设置",1001),
    UPDOWN_RATE("上下行速率",1002),
    ROUTE_UPDATE("网关版本升级",1003),
    ROUTE_VERSION("网关版本获取",1004),
    SIGNALR_EGULATED("信号调节",1005),
    ACCESS_CONTROL("接入控制",1006),
    WIFI_TIME("Wi-Fi定时",1007),
    LED_TIME("LED面板定时",1008),
    WIFI_REPEATER("无线中继",1009),
    LED_SWITCH("灯光开关",1010),
    INTERNET_SETTING("上网设置",1011),
    SSID_SETTING("SSID设置",1012),
    LED_NIGHT_SWITCH("LED夜灯开关",1013),
    LED_NIGHT_TIME("LED夜灯面板定时",1014),
    CAPWAP_CONN("capwap连接状态",1015),
    WIRED_REPEATER("有线中继",1016),
    REBOOT_GW("重启网关",1018),
    /**
     * VIRTUALSWITCH sits at 256, outside both ranges.
     */
    VIRTUALSWITCH("单键设备",256);


    private String name;
    private int index;

    private DeviceTypeEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /**
     * No lookup by code is provided, so finding a constant means scanning values() and comparing
     * getIndex.
     */
    public int getIndex() {
        return index;
    }


}
