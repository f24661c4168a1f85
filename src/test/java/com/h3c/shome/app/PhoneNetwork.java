package com.h3c.shome.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone's network changing as the system reports it: the active network, Wi-Fi's DHCP
 * information, and the sticky network-change broadcast to the receivers registered for it.
 */
final class PhoneNetwork {

    private PhoneNetwork() {
    }

    /** Back on the home Wi-Fi (as PhoneApp starts): 192.168.50.2, gateway 192.168.50.1. */
    static void homeWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = PhoneApp.ip(192, 168, 50, 2);
        dhcp.gateway = PhoneApp.ip(192, 168, 50, 1);
        dhcp.netmask = PhoneApp.ip(255, 255, 255, 0);
        dhcp.dns1 = dhcp.gateway;
        change(connected(ConnectivityManager.TYPE_WIFI, PhoneApp.HOME_SSID), dhcp);
    }

    /** On mobile data, away from any Wi-Fi. */
    static void mobileData() {
        change(connected(ConnectivityManager.TYPE_MOBILE, null), new DhcpInfo());
    }

    /** No network at all. */
    static void none() {
        change(null, new DhcpInfo());
    }

    private static NetworkInfo connected(int type, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        return info;
    }

    private static void change(NetworkInfo active, DhcpInfo wifiDhcp) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifiDhcp);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        Intent broadcast = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, active == null);
        app.sendStickyBroadcast(broadcast);
    }
}
