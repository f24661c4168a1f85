/*
 * Lists the smart-home device types as enum constants, each holding a display name and two integer
 * codes, appIndex and dteIndex, exposed only through getters. Every appIndex is distinct, but
 * dteIndex repeats: floor heating and fresh air share 1 with the air conditioner, and the four
 * numbered switch keys all share 256, so dteIndex alone cannot pick out one constant.
 */
package com.h3c.shome.app.data.entity;

/*
    0:所有设备
    1:空调
    2:热水器
    3:WIFI路由器
    4:电灯
    5:窗帘控制器
    6:空气质量探测器
    7:红外线报警器
    8:智能开关
    9:无线声光报警器
    10:门吸传感器
    11:无线场景开关
    12:无线自动窗帘控制面板
    13:墙面插座
    14:水浸探测器
    15:烟雾火警探测器
    16:粉尘监测器pm2.5
    17:温湿度监测器
    18:可燃气泄漏探测器
    19:智能门锁
    20:门铃
    21:无线音乐盒
    22:电子血压计
    23:无线光照传感器
    24:调光开关
    25:LED调色灯
    26:电子称


 */
public enum AppDevTypeEnum {
    ALL("0",0,0),
    AIRCON("空调",1,1),
    FLOORHEATING("地暖",65,1),
    FRESHAIR("新风",66,1),
    HEATER("热水器",2,2),
    WIFI("WIFI路由器",3,3),
    LIGHT("电灯",4,4),
    CURTAIN("窗帘控制器",5,5),
    AIRQ("空气质量探测器",6,6),
    RED("红外线报警器",7,7),
    ISWITCH("智能开关",8,8),
    /**
     * From this constant on the two codes differ, for example WSLW has appIndex 12 but dteIndex 9,
     * so callers must use the getter that matches the code they hold.
     */
    WSLW("无线声光报警器",12,9),
    DOORWIN("门吸传感器",13,10),
    WSCENEBTN("无线场景开关",14,11),
    WACURCONTR("无线自动窗帘控制面板",15,12),
    SOCKET("墙面插座",16,13),
    LEAKAGE("水浸探测器",17,14),
    SMOKE("烟雾火警探测器",18,15),
    PM25("粉尘监测器PM2.5",19,16),
    HUMITURE("温湿度监测器",20,17),
    GAS("可燃气泄漏探测器",21,18),
    GATELOCK("智能门锁",22,19),
    DOORBELL("门铃",23,20),
    WMUSICBOX("无线音乐盒",24,21),
    ESPHYGMON("电子血压计",25,22),
    LIGHTSENSOR("无线光照传感器",26,23),
    DIMMER("调光开关",27,24),
    LEDCOLORLIGHT("LED调色灯",28,25),
    ELECTROSCALE("电子称",29,26),
    DAJIN_AIRCON("大金空调",30,28),
    HYDROVALVE("水阀",31,30),
    RILI_AIRCON("日立空调",32,31),
    SWITCHKEY1ST("1号开关",256,256),
    SWITCHKEY2ND("2号开关",257,256),
    SWITCHKEY3RD("3号开关",258,256),
    SWITCHKEY4TH("4号开关",259,256);
    private String name;
    private int appIndex;

    public int getAppIndex() {
        return appIndex;
    }

    public int getDteIndex() {
        return dteIndex;
    }

    private int dteIndex;


    public String getName() {
        return name;
    }



    /**
     * Fields are assigned only here, and the enum has no setters.
     */
    AppDevTypeEnum(String name, int appIndex, int dteIndex) {
        this.name = name;
        this.appIndex = appIndex;
        this.dteIndex = dteIndex;
    }

}
