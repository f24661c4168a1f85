/*
 * Drives the router gateway's Wi-Fi settings through the app under Robolectric and checks each
 * change by waiting for the matching control request, with retCode 0, in the simulated gateway's
 * log. Each test gets a new gateway, started with a version argument, and a new cloud, and both
 * are stopped after it. The static helpers open the main screen from a seeded login, pick a tile
 * from the settings grid, press yes in the confirmation dialog and read a text view;
 * RouterSettingPageTest reuses confirm and text.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.ui.route.WifiSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The router's Wi-Fi page, reached from the Manager page of a router gateway: names and signal. */
@RunWith(RobolectricTestRunner.class)
public class RouterWifiTest {

    /**
     * Set anew by lan() before each test and stopped by off() after it.
     */
    static Lan gateway;
    static Lan cloud;

    @Before
    public void lan() throws Exception {
        // Unlike RouterSettingPageTest's plain Lan.gateway(), started with a version argument; the
        // tests below expect 5 GHz fields and the magicb1 save button from this gateway.
        gateway = Lan.gateway("--version", "B1V100R009");
        cloud = Lan.cloud();
    }

    @After
    public void off() throws Exception {
        // Stopping both lets the next test's @Before start new ones.
        gateway.stop();
        cloud.stop();
    }

    /** The main screen of the router gateway (its Manager page), then the tile at position. */
    static Activity managerTile(Lan cloud, int position) throws Exception {
        // The login is seeded first because mainScreen starts at the splash, which needs the saved
        // user and gateway.
        SavedLogin.seed(cloud);
        return managerTile(SavedLogin.mainScreen(), position);
    }

    static Activity managerTile(Activity main, int position) throws Exception {
        GridView grid = (GridView) main.findViewById(R.id.routersetting_gl_setting);
        // Waits for all six tiles, since getChildAt gives null for a child that is not yet laid
        // out; the position doubles as the item id.
        Phone.until(() -> grid.getChildCount() == 6, 5);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Phone.next(5);
    }

    static void confirm() throws Exception {
        // Waits up to 5 for a dialog holding the yes button, then presses it; each save and the
        // Wi-Fi switch ask before sending.
        Fingers.dialogWith(R.id.alert_noinput_btn_yes, 5).findViewById(R.id.alert_noinput_btn_yes).performClick();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void theManagerPageSwitchesWifiOffAfterAWarning() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        View wifiSwitch = main.findViewById(R.id.routersetting_iv_sc_wifi);
        assertTrue(Phone.until(wifiSwitch::isSelected, 10));
        tap(main, R.id.routersetting_rl_sc_wifi);
        Dialog ask = Fingers.dialogWith(R.id.alert_noinput_btn_yes, 5);
        assertEquals(main.getString(R.string.wifi_setting_alarm_content), text(ask, R.id.alert_noinput_tv_content));
        ask.findViewById(R.id.alert_noinput_btn_yes).performClick();
        // One request sets both the 2.4 GHz and 5 GHz status to 1, and afterwards the switch is
        // unselected.
        Fingers.await(gateway, "/ctrl .*1001.*\"wifiStatusCtrl\":1,\"wifi5GStatusCtrl\":1.*\"retCode\":0");
        assertTrue(!wifiSwitch.isSelected());
    }

    @Test
    public void the5GhzNetworkIsRenamedAndReadBack() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        Activity wifi = managerTile(main, 0);
        // Waits for the name the gateway reported, so the field holds it before the new name is
        // typed.
        assertTrue(Phone.until(() -> "Home_5G".equals(text(wifi, R.id.ssidsetting_et_5gwifiname)), 10));
        type(wifi, R.id.ssidsetting_et_5gwifiname, "Attic_5G");
        tap(wifi, R.id.ssidsetting_btn_save_magicb1);
        confirm();
        // In the regex, \\? is an optional backslash, so the name matches in plain JSON and in
        // JSON escaped inside a string.
        Fingers.await(gateway, "/ctrl .*1012.*\"wifiName5G\\\\?\":\\\\?\"Attic_5G.*\"retCode\":0");
        assertTrue(Phone.until(() -> wifi.getString(R.string.msg_route_cmd_successed).equals(ShadowToast.getTextOfLatestToast()), 5));
        // Finishing and reopening the tile shows that the new name is read back from the gateway.
        wifi.finish();
        Activity again = managerTile(main, 0);
        assertTrue(Phone.until(() -> "Attic_5G".equals(text(again, R.id.ssidsetting_et_5gwifiname)), 10));
    }

    @Test
    public void theUserRenamesTheWifiAndWeakensItsSignal() throws Exception {
        // This overload seeds the login itself.
        Activity wifi = managerTile(cloud, 0);
        assertTrue(wifi instanceof WifiSettingActivity);
        assertTrue(Phone.until(() -> "Home".equals(text(wifi, R.id.ssidsetting_et_24wifiname)), 10));
        type(wifi, R.id.ssidsetting_et_24wifiname, "Attic");
        type(wifi, R.id.ssidsetting_et_24wifipwd, "abcdefgh");
        tap(wifi, R.id.ssidsetting_btn_save_magicb1);
        confirm();
        Fingers.await(gateway, "/ctrl .*1012.*\"wifiName\\\\?\":\\\\?\"Attic.*\"retCode\":0");
        assertTrue(Phone.until(() -> wifi.getString(R.string.msg_route_cmd_successed).equals(ShadowToast.getTextOfLatestToast()), 5));

        tap(wifi, R.id.wifisetting_rbtn_advan);
        assertTrue(Phone.until(() -> "较强".equals(text(wifi, R.id.advancedsetting_tv_24wifidegree)), 10));
        tap(wifi, R.id.advancedsetting_rl_24wifidegree);
        Dialog list = Fingers.dialogWith(R.id.alert_lv_content, 5);
        ListView rows = (ListView) list.findViewById(R.id.alert_lv_content);
        // A null view with position 0 picks the first row, which sets the shown level; saving
        // sends it as radioCtrl 4.
        rows.performItemClick(null, 0, 0);
        assertEquals("较弱", text(wifi, R.id.advancedsetting_tv_24wifidegree));
        tap(wifi, R.id.advancedsetting_btn_save_magicb1);
        confirm();
        Fingers.await(gateway, "/ctrl .*1005.*\"radioCtrl\\\\?\":\\\\?\"?4.*\"retCode\":0");
    }
}
