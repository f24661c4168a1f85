/*
 * Static helpers that read the current Wi-Fi DHCP info from WifiManager to give the device's IP
 * address and gateway as dotted strings, and read the default display's size.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.view.WindowManager;

/**
 * 手机系统信息库
 * 
 */
public class MobilePhoneInfoUtils {

	public static String getIPAddress(Context ctx) {
		WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
		// DhcpInfo中的ipAddress是一个int型的变量，通过Formatter将其转化为字符串IP地址
		return Formatter.formatIpAddress(dhcpInfo.ipAddress);
	}

	public static String getGateWay(Context ctx) {
		WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
		// DhcpInfo中的gateway是一个int型的变量，通过Formatter将其转化为字符串IP地址
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	/**
	 * Returns a two-element array with width at index 0 and height at index 1, both in pixels of
	 * the default display.
	 */
	public static int[] getScreenDispaly(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return new int[] { width, height };
	}
}
