/*
 * Robolectric tests of the air conditioner screens, plus the static helpers that DeviceScreensTest
 * also uses. deviceList signs in with a saved login and waits for the device cache. join opens
 * joining, has the simulated gateway report a new device, and waits for it in the cache. row finds
 * a list row by its shown name and opens it; touch and dialTo29 work the dials. Each test then
 * waits for a matching line in the gateway's log, and ties a tap to the control request it has to
 * send with retCode 0.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.ui.devmgr.AirConActivity;
import com.h3c.shome.app.ui.devmgr.DJAirConActivity;
import com.h3c.shome.app.ui.devmgr.RLAirconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The air conditioner screens: the AC, and the Daikin and Hitachi units that join later. */
@RunWith(RobolectricTestRunner.class)
public class AirConScreensTest extends OnTheHomeLan {

    /** The main screen's Devices tab once the gateway's devices are in. */
    static Activity deviceList(Lan cloud) throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        // The main screen is not shown to the device tab until the cache holds at least six
        // devices; the second number passed to Phone.until is its wait bound.
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() >= 6, 20));
        tap(main, R.id.main_rbtn_devicepage);
        return main;
    }

    /**
     * A device of eleType joins the gateway while the app has joining open (as DeviceAddActivity
     * opens it) and shows in the app's cache.
     */
    static void join(Lan gateway, int eleType, String name) throws Exception {
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        devices.apJoin(1);
        // The regex lets up to four characters of JSON quoting sit between isEnable and 1, so the
        // join request is matched whether the value is sent as a number or as a string.
        Fingers.await(gateway, "POST /ihomers/app/jionable .*isEnable.{1,4}1");
        // The gateway acts only after the app has opened joining, so this line comes after the
        // awaited request.
        gateway.type("join " + eleType + " " + name);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().stream()
                .anyMatch(d -> name.equals(d.getEleName())), 10));
    }

    /** Taps the device list's row named name; the screen that it opens. */
    static Activity row(Activity main, String name) throws Exception {
        View[] found = new View[1];
        // A one-slot array holds the match, because the lambda can only read variables that are
        // effectively final.
        Phone.until(() -> (found[0] = find(main.getWindow().getDecorView(), name)) != null, 10);
        View v = found[0];
        // Walks up from the name text to the enclosing row view, the one that takes the click; the
        // name view has to sit inside a devgrp_rl_itemgrp row.
        while (v.getId() != R.id.devgrp_rl_itemgrp) {
            v = (View) v.getParent();
        }
        v.performClick();
        return Phone.next(5);
    }

    /**
     * Depth-first search of the view tree for a devgrp_tv_name text equal to name; returns the
     * first match in child order, or null.
     */
    private static View find(View v, String name) {
        if (v.getId() == R.id.devgrp_tv_name && name.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition stops at leaf views, which have no children to
        // scan.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), name);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** A finger put down and lifted at x, y of the view. */
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up fall at the same point 100 ms apart, so the view sees a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags the temperature dial to its rightmost point: the 29 degrees mark. */
    static void dialTo29(Activity a, int id) {
        View dial = a.findViewById(id);
        // x is 95% of the dial's width and y is its middle, which the test takes as the dial's top
        // value.
        touch(dial, dial.getWidth() * 0.95f, dial.getHeight() / 2f);
    }

    @Test
    public void theAirConTurnsOnWarmsAndTakesATemperatureThatTheGatewayKeeps() throws Exception {
        Activity ac = row(deviceList(cloud), "客厅空调");
        assertTrue(ac instanceof AirConActivity);
        // Opening the screen has to ask the gateway for the state of port 2 before any control is
        // tried.
        Fingers.await(gateway, "POST /ihomers/app/getlist .*\"portNum\":\"2\"");
        // The set temperature stays hidden while the unit is off; it shows only after the switch
        // below.
        assertEquals(View.INVISIBLE, ac.findViewById(R.id.aircon_tv_settemp).getVisibility());
        tap(ac, R.id.aircon_iv_switch);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*workStatus.{1,6}2.*retCode\":0");
        assertEquals("室温:27℃", ((TextView) ac.findViewById(R.id.aircon_tv_curtemp)).getText().toString());
        tap(ac, R.id.aircon_iv_modelsun);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*workMode.{1,6}2.*retCode\":0");
        dialTo29(ac, R.id.aircon_sc_temp);
        assertEquals("29", ((TextView) ac.findViewById(R.id.aircon_tv_settemp)).getText().toString());
        // The dial at 29 has to show up both on screen and in a control request that the gateway
        // accepts.
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*setTemp.{1,6}29.*retCode\":0");
    }

    @Test
    public void joinedDaikinAndHitachiUnitsTakeTheirModeAndFanFromTheirScreens() throws Exception {
        Activity main = deviceList(cloud);
        // Element types 28 and 31 are the two units that join here; row then finds them by the
        // names they joined with.
        join(gateway, 28, "大金空调");
        join(gateway, 31, "日立空调");
        Activity dj = row(main, "大金空调");
        assertTrue(dj instanceof DJAirConActivity);
        tap(dj, R.id.djaircon_iv_switch);
        tap(dj, R.id.djaircon_iv_modelsnow);
        tap(dj, R.id.djaircon_iv_quick);
        // Three taps go in, and the test waits for a control request that carries all three
        // settings at once: mode 2, runStatus 2 and blowRateType 4.
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*airConditionMode.{1,6}2.*runStatus.{1,6}2.*blowRateType.{1,6}4.*retCode\":0");
        Activity rl = row(main, "日立空调");
        assertTrue(rl instanceof RLAirconActivity);
        tap(rl, R.id.rlaircon_iv_switch);
        tap(rl, R.id.rlaircon_iv_modelsun);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*airConditionMode.{1,6}1.*runStatus.{1,6}2.*retCode\":0");
    }
}
