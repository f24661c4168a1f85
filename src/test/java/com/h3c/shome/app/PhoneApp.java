package com.h3c.shome.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.thread.AppForegroundThread;
import com.h3c.shome.app.data.websocket.BindGwThread;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone that the tests and the start command run the app on (robolectric.properties names
 * it): its SD card is mounted, it is on the home Wi-Fi (192.168.50.2, gateway 192.168.50.1, see
 * src/test/phone/bin/java), whose network-change broadcast the system keeps sticky, and its
 * settings file points the app at the cloud stand-in (192.168.50.3) and the LAN's broadcast
 * address; the app's task is the one in front. Then the app starts as AppContext. Robolectric
 * keeps static fields from one test to the next in the same process (the pom starts a process
 * for each test class), so the database holder and the activity stack start empty as in a new
 * process; the earlier test's websocket service and foreground thread end with its process, and
 * the login mode, the logged-in flag, the shown-dialog flag and the gateways left to bind start as
 * in a new process.
 */
public class PhoneApp extends AppContext {

    /** The home Wi-Fi's name, as the system reports it (quoted). */
    public static final String HOME_SSID = "\"home\"";

    /** An IPv4 address as DhcpInfo holds it (first byte lowest). */
    static int ip(int a, int b, int c, int d) {
        return a | b << 8 | c << 16 | d << 24;
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = ip(192, 168, 50, 2);
        dhcp.gateway = ip(192, 168, 50, 1);
        dhcp.netmask = ip(255, 255, 255, 0);
        dhcp.dns1 = dhcp.gateway;
        shadowOf((WifiManager) getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo(HOME_SSID);
        shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // as the system keeps it, and hands it to each receiver that registers for it
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(this, PhoneApp.class);
        shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(front));
        try {
            FileOutputStream out = new FileOutputStream(FileUtils.getSaveFile("shome", "shomeConfig.txt"));
            out.write("server_addr=192.168.50.3\nbroadcast_addr=192.168.50.255\n".getBytes("UTF-8"));
            out.close();
            Field db = AbsSmartHomeDB.class.getDeclaredField("ashDB");
            db.setAccessible(true);
            db.set(null, null);
            KJActivityStack.create().finishAllActivity();
            Field ws = WebsocketService.class.getDeclaredField("instance");
            ws.setAccessible(true);
            if (ws.get(null) != null) {
                ((WebsocketService) ws.get(null)).onDestroy();
                ws.set(null, null);
            }
            WebsocketService.isDestroying = false;
            AppContext.appForegroundTh.stopThread();
            AppContext.appForegroundTh = new AppForegroundThread();
            MainActivity.isLogin = false;
            SHomeHttpCallBack.dialogIsShowing = false;
            BindGwThread.notBindGwSnList.clear();
            AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION;
            AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
