/*
 * Plain stand-in for the home gateway, written from the app's callers (LocalModeHttp, the
 * services in business/, CommonUtils, DeviceUtils, MemoryDataManager, the route screens and the
 * websocket threads): what the gateway holds and how it answers the app's requests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The gateway's identity, control password, devices, router settings (element types 1001 and
 * up, all on port 1) and scenes. Every reply is computed from the request and this state; a
 * command changes the state and its result is pushed to every websocket client.
 */
public class GatewayState {

    /** Result codes, as RetCodeEnum numbers them. */
    static final int RET_SUCCESS = 0;
    static final int RET_CTRLPASSWORD_ERR = 10;
    static final int RET_DEVICE_NOTFOUND = 15;
    static final int RET_DEVICE_OFFLINE = 16;
    static final int RET_JSON_PARSE_APP_ERR = 18;
    static final int RET_PARAM_INVAILED = 20;
    static final int RET_UNKNOW_ERROR = 30;

    /** Forward types of a status push that AlarmMessageDealThread acts on. */
    static final int PUSH_STATUS = 9;
    static final int PUSH_DELETED = 8;
    static final int PUSH_ADDED = 7;

    /** The most devices in one list reply (MemoryDataManager.MAX_DEVICE_NUM). */
    private static final int PAGE_SIZE = 20;

    /** The lowest app version this gateway serves (checked by GwSwitchDeal). */
    private static final String SUPPORT_ANDROID_VER = "V1.0.0";

    /** Fields of the Device base class that gson also writes inside an attributeStatus. */
    private static final Set<String> DEVICE_FIELDS = new HashSet<String>(Arrays.asList("portNum",
            "eleName", "eleType", "eleSeq", "onlineStatus", "vendor", "model", "attributeStatus",
            "sceneMode", "mcType"));

    /** Fields that the gateway reports and a command does not set. */
    private static final Set<String> REPORTED_FIELDS = new HashSet<String>(Arrays.asList(
            "updateStatus", "repeaterStatus", "netPlayLink", "wifiList"));

    /** Sensor types whose alarm attribute DeviceUtils.isAlarm reads. */
    private static final Set<Integer> ALARM_TYPES = new HashSet<Integer>(Arrays.asList(7, 9, 10,
            14, 15, 18));

    /** Receives the text of each websocket push. */
    public interface Pusher {
        void push(String text);
    }

    final String sn;
    final String version;
    final String lanIp;
    private String name;
    private final String factoryPasswordMd5;
    private String passwordMd5;
    private boolean joinable = false;
    private Pusher pusher;

    /** Devices by port number, as the JSON the app reads (Device with its attributeStatus). */
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<Integer, JsonObject>();

    /** Router settings by element type: the attributeStatus of each. */
    private final Map<Integer, JsonObject> route = new LinkedHashMap<Integer, JsonObject>();

    /** Access control entries by MAC (or IP when the MAC is not known): name and accessCtrl. */
    private final Map<String, JsonObject> accessUsers = new LinkedHashMap<String, JsonObject>();

    /** LAN addresses that have sent requests, for the access control list. */
    private final Set<String> clients = new LinkedHashSet<String>();

    /** Wi-Fi networks this gateway's radio sees, for the wireless repeater. */
    private final JsonArray neighbours = new JsonArray();

    private final GatewayScenes scenes = new GatewayScenes(this);

    /** Bytes in and out of the HTTP server, for the up and down rate. */
    private long rxBytes, txBytes, rateBytesRx, rateBytesTx, rateTime = System.currentTimeMillis();

    public GatewayState(String sn, String name, String version, String lanIp, String ctrlPassword) {
        this.sn = sn;
        this.name = name;
        this.version = version;
        this.lanIp = lanIp;
        this.factoryPasswordMd5 = md5(ctrlPassword);
        this.passwordMd5 = factoryPasswordMd5;
        addDevices();
        addRouteSettings();
    }

    public void setPusher(Pusher pusher) {
        this.pusher = pusher;
    }

    private void addDevices() {
        putDevice(2, "客厅空调", 1, attrs("currTemp", 27, "setTemp", 24, "workStatus", 1,
                "workMode", 1, "controlRole", 1, "windSpeMode", 5));
        JsonArray changers = new JsonArray();
        changers.add(attrs("name", "客厅灯", "status", 1));
        changers.add(attrs("name", "走廊灯", "status", 2));
        JsonObject iswitch = attrs("curSetNum", 0);
        iswitch.add("changers", changers);
        putDevice(3, "智能开关", 8, iswitch);
        putDevice(4, "卧室窗帘", 5, attrs("controlFlag", 1, "workStatus", 1, "openRatio", 0));
        JsonArray colors = new JsonArray();
        colors.add(attrs("color", 255));
        colors.add(attrs("color", 160));
        colors.add(attrs("color", 0));
        JsonObject led = attrs("workStatus", 1, "colorMode", 1, "controlmode", 0, "time", 2000,
                "dimmer", 200);
        led.add("colors", colors);
        led.add("groups", new JsonArray());
        putDevice(5, "餐厅彩灯", 25, led);
        putDevice(6, "声光报警器", 9, attrs("needAlarm", 2, "alarm", 1));
        putDevice(7, "大门门磁", 10, attrs("needAlarm", 2, "alarm", 1));
    }

    private void putDevice(int port, String eleName, int eleType, JsonObject attributeStatus) {
        JsonObject dev = new JsonObject();
        dev.addProperty("portNum", port);
        dev.addProperty("eleName", eleName);
        dev.addProperty("eleType", eleType);
        dev.addProperty("onlineStatus", 1);
        dev.add("attributeStatus", attributeStatus);
        dev.addProperty("sceneMode", 0);
        devices.put(port, dev);
    }

    private void addRouteSettings() {
        route.put(1001, attrs("wifiStatusCtrl", 2, "wifi5GStatusCtrl", 2, "wifiName", "Home",
                "wifiNewPassword", "12345678"));
        route.put(1002, attrs("txRate", "0", "rxRate", "0"));
        route.put(1003, attrs("updateStatus", 0, "upgradeStart", 1));
        route.put(1004, attrs("curSysVersion", version, "bestSysVersion", version,
                "versionStatus", 1, "versionNotes", "", "verQualitvlevel", 0));
        route.put(1005, attrs("radioCtrl", 1, "radioCtrl5G", 1, "channelCtrl", 0,
                "channelCtrl5G", 0));
        route.put(1006, attrs("userNum", 0));
        route.put(1007, attrs("ctrlMode", 1, "startHour", 23, "startMin", 0, "endHour", 7,
                "endMin", 0));
        route.put(1008, attrs("ctrlMode", 1, "startHour", 22, "startMin", 0, "endHour", 7,
                "endMin", 0));
        JsonObject repeater = attrs("repeaterStatus", 1, "repeaterCtrl", 2);
        route.put(1009, repeater);
        route.put(1010, attrs("ledMode", 2));
        JsonObject internet = attrs("netPlayMode", 2, "netPlayLink", 1);
        internet.add("staticInfo", attrs("ipAdress", "", "mask", "", "gateway", "", "dns1", "",
                "dns2", ""));
        internet.add("pppoeInfo", attrs("broadBandId", "", "broadBandPsd", ""));
        route.put(1011, internet);
        JsonObject ssid = attrs("dualBandFlag", 1, "defaultName", "Home", "managePwdSyn", 0);
        ssid.add("admin", attrs("wifiName", "Home", "wifiName5G", "Home_5G", "wifiNewPassword",
                "12345678", "wifiNewPassword5G", "12345678"));
        ssid.add("guest", attrs("wifiName", "Home_Guest", "wifiName5G", "Home_Guest_5G"));
        route.put(1012, ssid);
        route.put(1013, attrs("ledMode", 1));
        route.put(1014, attrs("ctrlMode", 1, "startHour", 22, "startMin", 0, "endHour", 7,
                "endMin", 0));
        route.put(1015, attrs());
        route.put(1016, attrs("repeaterStatus", 0, "repeaterCtrl", 2, "newMangeIp", ""));
        route.put(1018, attrs("rebootGw", 0));
        neighbours.add(attrs("wifiName", "Neighbour", "wifiPwd", "", "encryptMode", 1,
                "wifiSignal", 3));
        neighbours.add(attrs("wifiName", "Cafe_Free", "wifiPwd", "", "encryptMode", 0,
                "wifiSignal", 2));
    }

    // ------------------------------------------------------------------ identity

    /** The identity that /ihomers/gwsn, the UDP reply and pwdcheck give (a Gateway, as JSON). */
    public synchronized JsonObject identity() {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", RET_SUCCESS);
        o.addProperty("gwSn", sn);
        o.addProperty("gwName", name);
        o.addProperty("onLine", true);
        o.addProperty("gwLanIp", lanIp);
        o.addProperty("gwVersion", version);
        o.addProperty("gwPasswdSyncFlag", 0);
        o.addProperty("gwDefaultPasswd", passwordMd5.equals(factoryPasswordMd5) ? 1 : 0);
        return o;
    }

    // ------------------------------------------------------------------ HTTP

    /** Counts the bytes of one HTTP exchange, for the rate entity. */
    public synchronized void countBytes(long in, long out) {
        rxBytes += in;
        txBytes += out;
    }

    /**
     * Answers one request on path with body (the JSON text LocalModeHttp posts; may be empty).
     * Returns null for a path this gateway does not serve.
     */
    public synchronized String handle(String path, String body, String clientIp) {
        clients.add(clientIp);
        JsonObject req;
        try {
            JsonElement e = body == null || body.trim().isEmpty() ? new JsonObject()
                    : JsonParser.parseString(body);
            if (!e.isJsonObject()) {
                return error(RET_JSON_PARSE_APP_ERR, "body is not a JSON object: " + body);
            }
            req = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return error(RET_JSON_PARSE_APP_ERR, "body is not JSON: " + body);
        }
        if ("/ihomers/gwsn".equals(path)) {
            return identity().toString();
        }
        if ("/ihomers/gwcfg".equals(path)) {
            JsonObject o = ok();
            o.addProperty("factoryCfg", 0);
            return o.toString();
        }
        if ("/ihomers/app/getRouteCapability".equals(path)) {
            return capability().toString();
        }
        if (!path.startsWith("/ihomers/app/")) {
            return null;
        }
        String op = path.substring("/ihomers/app/".length());
        if (!Arrays.asList("getlist", "modify", "ctrl", "jionable", "pwdcheck", "modgwname",
                "delete", "scene").contains(op)) {
            return null;
        }
        String pwd = str(req, "ctrlPassword");
        if (pwd == null || !pwd.equalsIgnoreCase(passwordMd5)) {
            return error(RET_CTRLPASSWORD_ERR, "control password does not match");
        }
        switch (op) {
            case "pwdcheck":
                return identity().toString();
            case "getlist":
                return getList(req).toString();
            case "modify":
                return modify(req).toString();
            case "ctrl":
                return control(req).toString();
            case "jionable":
                joinable = intOf(req, "isEnable", 0) == 1;
                JsonObject j = ok();
                j.addProperty("isEnable", joinable ? 1 : 0);
                return j.toString();
            case "modgwname":
                String gwName = str(req, "gwName");
                if (gwName == null || gwName.trim().isEmpty()) {
                    return error(RET_PARAM_INVAILED, "gwName is missing");
                }
                name = gwName;
                JsonObject n = ok();
                n.addProperty("gwName", name);
                return n.toString();
            case "delete":
                return delete(req).toString();
            default:
                return scenes.handle(req).toString();
        }
    }

    private JsonObject capability() {
        JsonObject cap = attrs("staticIp", 1, "dhcp", 1, "pppoe", 1, "advancedSsid", 1,
                "autoChannel", 1, "doubleBand", 0, "repeater", 1, "wireRepeater", 1, "timer", 1,
                "timerWifi", 1, "access", 1, "nightLed", 0, "led", 1, "scene", 1, "zigbee", 1,
                "rebootGw", 1);
        JsonObject o = ok();
        o.addProperty("supportAndroidVer", SUPPORT_ANDROID_VER);
        o.add("capability", cap);
        return o;
    }

    /**
     * GET_DEVICES_BY_TYPE / BY_PORTNUM: eleType 1001 and up is one router setting; eleType 0 is
     * every device, another eleType the devices of that type (from startIndex, 1-based);
     * without eleType, the device on portNum.
     */
    private JsonObject getList(JsonObject req) {
        int eleType = intOf(req, "eleType", -1);
        int portNum = intOf(req, "portNum", -1);
        JsonArray list = new JsonArray();
        if (eleType >= 1001) {
            JsonObject dev = routeDevice(eleType);
            if (dev == null) {
                return errorObj(RET_DEVICE_NOTFOUND, "no router setting of type " + eleType);
            }
            list.add(dev);
        } else if (eleType >= 0) {
            int start = Math.max(1, intOf(req, "startIndex", 1));
            int i = 0;
            for (JsonObject dev : devices.values()) {
                if (eleType == 0 || intOf(dev, "eleType", -1) == eleType) {
                    i++;
                    if (i >= start && list.size() < PAGE_SIZE) {
                        list.add(dev.deepCopy());
                    }
                }
            }
        } else if (portNum > 0) {
            JsonObject dev = devices.get(portNum);
            if (dev == null) {
                return errorObj(RET_DEVICE_NOTFOUND, "no device on port " + portNum);
            }
            list.add(dev.deepCopy());
        } else {
            return errorObj(RET_PARAM_INVAILED, "neither eleType nor portNum given");
        }
        JsonObject o = ok();
        o.addProperty("gwSn", sn);
        o.add("appliances", list);
        return o;
    }

    /** UPDATE_DEVICE: "appliances" is one Device with portNum and the new eleName. */
    private JsonObject modify(JsonObject req) {
        JsonObject a = obj(req, "appliances");
        if (a == null) {
            return errorObj(RET_PARAM_INVAILED, "appliances is missing");
        }
        JsonObject dev = devices.get(intOf(a, "portNum", -1));
        if (dev == null) {
            return errorObj(RET_DEVICE_NOTFOUND, "no device on port " + intOf(a, "portNum", -1));
        }
        String eleName = str(a, "eleName");
        if (eleName != null) {
            dev.addProperty("eleName", eleName);
        }
        push(PUSH_STATUS, single(dev));
        return ok();
    }

    /** SEND_COMMAND: "command" is the whole device with the attribute state it is to take. */
    private JsonObject control(JsonObject req) {
        JsonObject cmd = obj(req, "command");
        if (cmd == null) {
            return errorObj(RET_PARAM_INVAILED, "command is missing");
        }
        int eleType = intOf(cmd, "eleType", -1);
        JsonObject attrs = obj(cmd, "attributeStatus");
        if (attrs == null) {
            return errorObj(RET_PARAM_INVAILED, "command has no attributeStatus");
        }
        if (eleType >= 1001) {
            return routeCommand(eleType, attrs);
        }
        int port = intOf(cmd, "portNum", -1);
        JsonObject dev = devices.get(port);
        if (dev == null) {
            return errorObj(RET_DEVICE_NOTFOUND, "no device on port " + port);
        }
        if (intOf(dev, "eleType", -1) != eleType) {
            return errorObj(RET_PARAM_INVAILED, "port " + port + " holds type "
                    + intOf(dev, "eleType", -1) + ", not " + eleType);
        }
        if (intOf(dev, "onlineStatus", 0) != 1) {
            return errorObj(RET_DEVICE_OFFLINE, "device on port " + port + " is offline");
        }
        applyState(dev, attrs);
        push(PUSH_STATUS, single(dev));
        return ok();
    }

    /**
     * Sets the device's attributes from attrs (a command's or a scene's). A curtain told to open
     * or close runs to the end.
     */
    void applyState(JsonObject dev, JsonObject attrs) {
        JsonObject held = dev.getAsJsonObject("attributeStatus");
        for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
            if (!DEVICE_FIELDS.contains(e.getKey())) {
                held.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (intOf(dev, "eleType", -1) == 5) {
            int work = intOf(held, "workStatus", 0);
            if (work == 2) {
                held.addProperty("openRatio", 100);
            } else if (work == 1) {
                held.addProperty("openRatio", 0);
            }
        }
    }

    /** DEL_DEVICE: "command" is the device to remove; its removal is pushed. */
    private JsonObject delete(JsonObject req) {
        JsonObject cmd = obj(req, "command");
        int port = cmd == null ? -1 : intOf(cmd, "portNum", -1);
        JsonObject dev = devices.remove(port);
        if (dev == null) {
            return errorObj(RET_DEVICE_NOTFOUND, "no device on port " + port);
        }
        scenes.deviceRemoved(port);
        push(PUSH_DELETED, single(dev));
        return ok();
    }

    // ------------------------------------------------------------------ router settings

    /** A router setting as the app reads it: a Device on port 1 of that element type. */
    private JsonObject routeDevice(int eleType) {
        JsonObject attrs = route.get(eleType);
        if (attrs == null) {
            return null;
        }
        if (eleType == 1003) {
            upgradeStep();
        }
        attrs = attrs.deepCopy();
        if (eleType == 1002) {
            long now = System.currentTimeMillis();
            double secs = Math.max(1, now - rateTime) / 1000.0;
            attrs.addProperty("rxRate", String.valueOf((long) ((rxBytes - rateBytesRx) / secs)));
            attrs.addProperty("txRate", String.valueOf((long) ((txBytes - rateBytesTx) / secs)));
            rateTime = now;
            rateBytesRx = rxBytes;
            rateBytesTx = txBytes;
        } else if (eleType == 1006) {
            attrs = accessList();
        } else if (eleType == 1009) {
            attrs.add("wifiList", neighbours.deepCopy());
        } else if (eleType == 1015) {
            attrs.addProperty("capwapSerConnFlag", 1);
            attrs.addProperty("capwapCliConnFlag", 1);
            attrs.addProperty("repeaterStatus", intOf(route.get(1009), "repeaterStatus", 1) == 3
                    ? 2 : 1);
            attrs.addProperty("wireRepeaterStatus",
                    intOf(route.get(1016), "repeaterStatus", 0) == 1 ? 2 : 1);
        }
        JsonObject dev = new JsonObject();
        dev.addProperty("portNum", 1);
        dev.addProperty("eleType", eleType);
        dev.addProperty("onlineStatus", 1);
        dev.add("attributeStatus", attrs);
        dev.addProperty("sceneMode", 0);
        return dev;
    }

    private JsonObject routeCommand(int eleType, JsonObject attrs) {
        JsonObject held = route.get(eleType);
        if (held == null || eleType == 1002 || eleType == 1004 || eleType == 1015) {
            return errorObj(RET_PARAM_INVAILED, "router setting " + eleType + " cannot be set");
        }
        if (eleType == 1006) {
            JsonArray users = attrs.getAsJsonArray("userList");
            for (int i = 0; users != null && i < users.size(); i++) {
                JsonObject u = users.get(i).getAsJsonObject();
                String key = str(u, "mac") != null && !str(u, "mac").isEmpty() ? str(u, "mac")
                        : str(u, "ip");
                if (key != null) {
                    JsonObject entry = attrs("name", str(u, "name") == null ? "" : str(u, "name"),
                            "accessCtrl", intOf(u, "accessCtrl", 2));
                    accessUsers.put(key, entry);
                }
            }
            return ok();
        }
        if (eleType == 1018) {
            JsonObject o = ok();
            o.addProperty("rebootGw", intOf(attrs, "rebootGw", 0));
            return o;
        }
        for (Map.Entry<String, JsonElement> e : attrs.entrySet()) {
            if (!DEVICE_FIELDS.contains(e.getKey()) && !REPORTED_FIELDS.contains(e.getKey())) {
                held.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (eleType == 1003) {
            startUpgrade(held);
        }
        if (eleType == 1009) {
            // 1 一键中继: joins the named network when the radio sees it; 2 停止中继.
            int status = 1;
            if (intOf(attrs, "repeaterCtrl", 2) == 1) {
                JsonArray wanted = attrs.getAsJsonArray("wifiList");
                String ssid = wanted != null && wanted.size() > 0
                        ? str(wanted.get(0).getAsJsonObject(), "wifiName") : null;
                status = 4;
                for (JsonElement n : neighbours) {
                    if (str(n.getAsJsonObject(), "wifiName").equals(ssid)) {
                        status = 3;
                    }
                }
            }
            held.addProperty("repeaterStatus", status);
        } else if (eleType == 1016) {
            held.addProperty("repeaterStatus", intOf(attrs, "repeaterCtrl", 2) == 1 ? 1 : 0);
        } else if (eleType == 1011) {
            // 1 connected, 2 not connected, 3 account refused: PPPoE without an account fails.
            int mode = intOf(held, "netPlayMode", 2);
            JsonObject pppoe = obj(held, "pppoeInfo");
            JsonObject st = obj(held, "staticInfo");
            int link = 1;
            if (mode == 1 && (pppoe == null || str(pppoe, "broadBandId") == null
                    || str(pppoe, "broadBandId").isEmpty())) {
                link = 3;
            } else if (mode == 3 && (st == null || str(st, "ipAdress") == null
                    || str(st, "ipAdress").isEmpty())) {
                link = 2;
            }
            held.addProperty("netPlayLink", link);
        }
        return ok();
    }

    /** The LAN clients that have talked to this gateway, with their MAC from the ARP table. */
    private JsonObject accessList() {
        Map<String, String> arp = readArp();
        arp.putAll(consoleMacs);
        JsonArray list = new JsonArray();
        Set<String> listed = new HashSet<String>();
        for (String ip : clients) {
            String mac = arp.get(ip);
            String key = mac != null ? mac : ip;
            JsonObject entry = accessUsers.get(key);
            list.add(attrs("name", entry == null ? "" : str(entry, "name"), "ip", ip,
                    "mac", mac == null ? "" : mac,
                    "accessCtrl", entry == null ? 2 : intOf(entry, "accessCtrl", 2)));
            listed.add(key);
        }
        for (Map.Entry<String, JsonObject> e : accessUsers.entrySet()) {
            if (!listed.contains(e.getKey()) && e.getKey().contains(":")) {
                list.add(attrs("name", str(e.getValue(), "name"), "ip", "", "mac", e.getKey(),
                        "accessCtrl", intOf(e.getValue(), "accessCtrl", 2)));
            }
        }
        JsonObject o = attrs("userNum", list.size());
        o.add("userList", list);
        return o;
    }

    /** MACs of LAN clients told on the console, for hosts not in the ARP table. */
    private final Map<String, String> consoleMacs = new LinkedHashMap<String, String>();

    /** Another device on the LAN (ip, mac) has talked to the gateway: it joins the access list. */
    public synchronized String client(String ip, String mac) {
        clients.add(ip);
        consoleMacs.put(ip, mac);
        return "client " + ip + " " + mac;
    }

    private static Map<String, String> readArp() {
        Map<String, String> arp = new LinkedHashMap<String, String>();
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line = r.readLine();
            while ((line = r.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length >= 4 && !"00:00:00:00:00:00".equals(f[3])) {
                    arp.put(f[0], f[3]);
                }
            }
        } catch (Exception e) {
            // No ARP table: clients are listed without a MAC.
        }
        return arp;
    }

    // ------------------------------------------------------------------ scenes and alarms

    /** The device on port, or null. */
    JsonObject device(int port) {
        return devices.get(port);
    }

    /** Someone set off the alarm sensor on port: its alarm state goes on and is pushed. */
    public synchronized String alarm(int port) {
        JsonObject dev = devices.get(port);
        if (dev == null || !ALARM_TYPES.contains(intOf(dev, "eleType", -1))) {
            return "no alarm sensor on port " + port;
        }
        dev.getAsJsonObject("attributeStatus").addProperty("alarm", 2);
        push(PUSH_STATUS, single(dev));
        return "alarm on port " + port + " (" + str(dev, "eleName") + ")";
    }

    /**
     * A device of eleType asks to join: while joining is open (jionable) it gets the next free
     * port, with no state yet, and is pushed as added.
     */
    public synchronized String join(int eleType, String eleName) {
        if (!joinable) {
            return "joining is closed";
        }
        int port = 2;
        while (devices.containsKey(port)) {
            port++;
        }
        putDevice(port, eleName, eleType, new JsonObject());
        push(PUSH_ADDED, single(devices.get(port)));
        return "joined port " + port + " (" + eleName + ")";
    }

    /** The device on port drops off the network: it goes offline and is pushed as a report. */
    public synchronized String offline(int port) {
        JsonObject dev = devices.get(port);
        if (dev == null) {
            return "no device on port " + port;
        }
        dev.addProperty("onlineStatus", 0);
        push(PUSH_STATUS, single(dev));
        return "offline port " + port + " (" + str(dev, "eleName") + ")";
    }

    /**
     * Pushes the devices as the gateway's report (optType 12, whose message is the device list
     * with its forwardType, as AlarmMessageDealThread reads it).
     */
    void push(int forwardType, JsonArray appliances) {
        if (pusher == null || appliances.size() == 0) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("forwardType", forwardType);
        message.addProperty("gwSn", sn);
        message.add("appliances", appliances);
        JsonObject o = new JsonObject();
        o.addProperty("optType", 12);
        o.addProperty("gwSn", sn);
        o.addProperty("message", message.toString());
        pusher.push(o.toString());
    }

    /**
     * The reply to a websocket text: a heartbeat ({"optType":0}) is answered in kind; anything
     * else gets a reply (optType 2) whose result names what could not be handled.
     */
    public synchronized String websocketReply(String text) {
        JsonObject in = null;
        try {
            JsonElement e = JsonParser.parseString(text);
            in = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            in = null;
        }
        JsonObject o = new JsonObject();
        if (in != null && intOf(in, "optType", -1) == 0) {
            o.addProperty("optType", 0);
            o.addProperty("gwSn", sn);
            return o.toString();
        }
        JsonObject result;
        if (in == null) {
            result = errorObj(RET_JSON_PARSE_APP_ERR, "not a JSON object: " + text);
        } else {
            result = errorObj(RET_PARAM_INVAILED, "optType " + (in.has("optType")
                    ? in.get("optType").toString() : "missing") + " is not served here");
        }
        o.addProperty("optType", 2);
        o.addProperty("gwSn", sn);
        if (in != null && str(in, "taskId") != null) {
            o.addProperty("taskId", str(in, "taskId"));
        }
        o.addProperty("result", result.toString());
        return o.toString();
    }

    // ------------------------------------------------------------------ JSON helpers

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", RET_SUCCESS);
        return o;
    }

    static JsonObject errorObj(int retCode, String why) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", retCode);
        o.addProperty("errMsg", why);
        return o;
    }

    private static String error(int retCode, String why) {
        return errorObj(retCode, why).toString();
    }

    static JsonArray single(JsonObject dev) {
        JsonArray a = new JsonArray();
        a.add(dev.deepCopy());
        return a;
    }

    /** An object from name-value pairs. */
    static JsonObject attrs(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else {
                o.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        return o;
    }

    /**
     * An int field, given as a number or as a numeric string (LocalModeHttp sends every value
     * as a string).
     */
    static int intOf(JsonObject o, String key, int def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            return p.isNumber() ? p.getAsInt() : Integer.parseInt(p.getAsString().trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** An object field, given as an object or as its JSON text. */
    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            if (e != null && e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
        } catch (RuntimeException ex) {
            return null;
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** 32 lowercase hex digits, as CommonUtils.encryptMD5 makes them. */
    static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ system upgrade

    /** A newer system version on offer (--best-version): 1004 tells of it, an upgrade installs it. */
    public synchronized void offerVersion(String best) {
        JsonObject v = route.get(1004);
        v.addProperty("bestSysVersion", best);
        v.addProperty("versionStatus", best.equals(str(v, "curSysVersion")) ? 1 : 2);
    }

    /** upgradeStart 2 starts downloading (updateStatus 1) when a newer version is on offer. */
    private void startUpgrade(JsonObject held) {
        boolean newer = intOf(route.get(1004), "versionStatus", 1) == 2;
        held.addProperty("updateStatus", intOf(held, "upgradeStart", 1) == 2 && newer ? 1 : 0);
    }

    /** Each status read moves a running upgrade on: downloading, flashing, rebooting into the new one. */
    private void upgradeStep() {
        JsonObject u = route.get(1003);
        int status = intOf(u, "updateStatus", 0);
        if (status == 1 || status == 2) {
            u.addProperty("updateStatus", status == 1 ? 2 : 7);
        }
        if (status == 2) {
            JsonObject v = route.get(1004);
            v.addProperty("curSysVersion", str(v, "bestSysVersion"));
            v.addProperty("versionStatus", 1);
        }
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int i = 0; a != null && i < a.size(); i++) {
            if (a.get(i).isJsonObject()) {
                list.add(a.get(i).getAsJsonObject());
            }
        }
        return list;
    }
}
