/*
 * Tests the router's smaller Manager pages: tile 2 for the Wi-Fi timer, 3 for access users, 4 for
 * lights and 5 for advanced. Each test gets a fresh gateway Lan reporting B1V100R009 and a fresh
 * cloud Lan, both started before it and stopped after it. Most tests change a setting on a page
 * and wait for the gateway to log a /ctrl request with the expected element, values and retCode 0.
 * pickTime sets a row's time through its picker dialog. One test swaps in an F1 gateway, and the
 * last puts the phone on mobile data.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.RouterWifiTest.managerTile;
import static com.h3c.shome.app.RouterWifiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.ui.route.AccessUserActivity;
import com.h3c.shome.app.ui.route.AdvancedSetActivity;
import com.h3c.shome.app.ui.route.ApLightActivity;
import com.h3c.shome.app.ui.route.RouterMgrWv;
import com.h3c.shome.app.ui.route.TimeSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The router's small pages from the Manager page: Wi-Fi timer, access users, lights, advanced. */
@RunWith(RobolectricTestRunner.class)
public class RouterPagesTest {

    static Lan gateway;
    static Lan cloud;

    @Before
    public void lan() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009");
        cloud = Lan.cloud();
    }

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /** Picks hour:minute on the time row's picker and confirms it. */
    static void pickTime(Activity page, int row, int hour, int minute) throws Exception {
        // Tapping the row must open an AlertDialog holding time_picker, because the latest dialog
        // is taken as the picker. The wait of up to 2 for it to close keeps the next tap off the
        // dialog.
        tap(page, row);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.until(() -> !picker.isShowing(), 2);
    }

    @Test
    public void theWifiTimerIsSwitchedOnForTheNight() throws Exception {
        Activity page = managerTile(cloud, 2);
        assertTrue(page instanceof TimeSettingActivity);
        // Once loaded, the start reads 23:00 and the start row stays disabled until the switch is
        // tapped.
        assertTrue(Phone.until(() -> "23:00".equals(text(page, R.id.timesetting_tv_starttime)), 10));
        assertTrue(!page.findViewById(R.id.timersetting_rl_starttime).isEnabled());
        tap(page, R.id.timesetting_iv_setting);
        // A start of 07:00 equals the end, which the request below carries as endHour 7, so
        // applying is refused with msg_timesetting_start_and_end_issame.
        pickTime(page, R.id.timersetting_rl_starttime, 7, 0);
        assertEquals(page.getString(R.string.msg_timesetting_start_and_end_issame),
                Fingers.tapForToast(page, R.id.timesetting_iv_apply));
        pickTime(page, R.id.timersetting_rl_starttime, 22, 30);
        tap(page, R.id.timesetting_iv_apply);
        Fingers.await(gateway, "/ctrl .*1007.*\"ctrlMode\":2,\"startHour\":22,\"startMin\":30,\"endHour\":7.*\"retCode\":0");
    }

    @Test
    public void anotherDeviceIsDeniedButThePhoneCannotDenyItself() throws Exception {
        // Adds a second client to the gateway's list, so the page should show two rows: the phone
        // first, then 192.168.50.7.
        gateway.type("client 192.168.50.7 02:00:00:00:00:07");
        gateway.await("^client ");
        Activity page = managerTile(cloud, 3);
        assertTrue(page instanceof AccessUserActivity);
        ListView users = (ListView) page.findViewById(R.id.userconnect_lv_show);
        assertTrue(Phone.until(() -> users.getChildCount() == 2, 10));
        assertEquals("192.168.50.2(本机)", ((android.widget.TextView) users.getChildAt(0)
                .findViewById(R.id.userconnect_tv_devip)).getText().toString());
        users.getChildAt(0).findViewById(R.id.userconnect_iv_opt).performClick();
        assertEquals(page.getString(R.string.msg_access_can_set_self), ShadowToast.getTextOfLatestToast());
        users.getChildAt(1).findViewById(R.id.userconnect_iv_opt).performClick();
        // The other device's tap must send element 1006 with accessCtrl 1 for 192.168.50.7.
        Fingers.await(gateway, "/ctrl .*1006.*\"ip\":\"192\\.168\\.50\\.7\".*\"accessCtrl\":1.*\"retCode\":0");
    }

    @Test
    public void theIndicatorLightIsTurnedOffAtOnce() throws Exception {
        Activity page = managerTile(cloud, 4);
        assertTrue(page instanceof ApLightActivity);
        // The switch is selected once the page has loaded, and tapping it then sends ledMode 1
        // under element 1010.
        assertTrue(Phone.until(() -> page.findViewById(R.id.indicator_iv_setting).isSelected(), 10));
        tap(page, R.id.indicator_iv_setting);
        Fingers.await(gateway, "/ctrl .*1010.*\"ledMode\":1.*\"retCode\":0");
        tap(page, R.id.indicator_iv_timesetting);
        pickTime(page, R.id.indicator_rl_finishtime, 6, 15);
        tap(page, R.id.aplight_btn_save);
        // Only the finish time was picked, 06:15, so the request carries the start the page
        // already had, 22:00.
        Fingers.await(gateway, "/ctrl .*1008.*\"ctrlMode\":2,\"startHour\":22,\"startMin\":0,\"endHour\":6,\"endMin\":15.*\"retCode\":0");
    }

    @Test
    public void anF1NightLightIsSwitchedOffAndOnAndItsTimesAreReadBack() throws Exception {
        // Replaces this test's gateway with one reporting F1V100R004. Because the field is
        // reassigned, @After stops the new gateway.
        gateway.stop();
        gateway = Lan.gateway("--version", "F1V100R004");
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        Activity page = managerTile(main, 4);
        assertTrue(page instanceof ApLightActivity);
        assertTrue(Phone.until(() -> "22:00".equals(text(page, R.id.nightlight_tv_starttime))
                && page.getString(R.string.nightlight_forbi_notes).equals(text(page, R.id.nightlight_tv_notes)), 10)); // both replies in
        assertTrue(page.findViewById(R.id.nightlight_ll_part).isShown());
        // Each tap flips ledMode in turn (2, then 1, then 2), and each request is awaited before
        // the next tap.
        tap(page, R.id.nightlight_iv_setting);
        Fingers.await(gateway, "/ctrl .*1013.*\"ledMode\":2.*\"retCode\":0");
        tap(page, R.id.nightlight_iv_setting);
        Fingers.await(gateway, "/ctrl .*1013.*\"ledMode\":1.*\"retCode\":0");
        tap(page, R.id.nightlight_iv_setting);
        Fingers.await(gateway, "/ctrl .*1013.*\"ledMode\":2.*\"retCode\":0");
        tap(page, R.id.nightlight_iv_timesetting); // the timer, kept on, goes off
        tap(page, R.id.nightlight_iv_timesetting); // and on again with its rows
        pickTime(page, R.id.nightlight_rl_starttime, 21, 30);
        pickTime(page, R.id.nightlight_rl_finishtime, 6, 0);
        tap(page, R.id.aplight_btn_save);
        Fingers.await(gateway, "/ctrl .*1014.*\"ctrlMode\":2,\"startHour\":21,\"startMin\":30,\"endHour\":6,\"endMin\":0.*\"retCode\":0");
        page.finish();
        Activity again = managerTile(main, 4);
        // The reopened page must show the times just saved, 21:30 and 06:00, and then its switch
        // selected.
        assertTrue(Phone.until(() -> "21:30".equals(text(again, R.id.nightlight_tv_starttime)), 10));
        assertEquals("06:00", text(again, R.id.nightlight_tv_finishtime));
        assertTrue(Phone.until(() -> again.findViewById(R.id.nightlight_iv_setting).isSelected(), 10)); // its own reply
    }

    @Test
    public void advancedShowsTheGatewayAndOpensItsWebManagement() throws Exception {
        Activity page = managerTile(cloud, 5);
        assertTrue(page instanceof AdvancedSetActivity);
        assertEquals(SavedLogin.GW_SN, text(page, R.id.advancedset_tv_gwsn_details));
        assertEquals("B1V100R009", text(page, R.id.advancedset_tv_gwversion_details));
        // Reboot only toasts func_not_support here, and the web entry below opens the router's web
        // view.
        assertEquals(page.getString(R.string.func_not_support), Fingers.tapForToast(page, R.id.advancedset_ll_gwreboot));
        tap(page, R.id.advancedset_ll_gwtoweb);
        Activity web = Phone.next(5);
        assertTrue(web instanceof RouterMgrWv);
        assertEquals("http://" + Lan.GATEWAY_IP, shadowOf((WebView) web.findViewById(R.id.routermgr_context)).getLastLoadedUrl());
    }

    @Test
    public void awayFromHomeTheInternetAndWebPagesStayShut() throws Exception {
        // the phone kept the router's own version when it last used it at home
        SavedLogin.seed(cloud);
        // Writes version B1V100R009 into the gateway record the seed created, then binds the user
        // to that gateway on the cloud.
        GWInfoEntity router = CommonUtils.getGwInfo(SavedLogin.GW_SN);
        router.setGateWayVer("B1V100R009");
        CommonUtils.updateGwInfo(router);
        cloud.type("bind " + SavedLogin.USER + " " + SavedLogin.GW_SN);
        cloud.await("^bind ");
        // Switches to mobile data before the main screen opens, so the app starts away from the
        // home Wi-Fi.
        PhoneNetwork.mobileData();
        Activity main = SavedLogin.mainScreen();
        GridView grid = (GridView) main.findViewById(R.id.routersetting_gl_setting);
        assertTrue(Phone.until(() -> grid.getChildCount() == 6, 5));
        // Tile 1 (internet) only toasts msg_gw_only_local_internetset. Advanced (tile 5) still
        // opens, but its web entry is refused.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(main.getString(R.string.msg_gw_only_local_internetset), ShadowToast.getTextOfLatestToast());
        Activity advanced = RouterWifiTest.managerTile(main, 5);
        assertEquals(main.getString(R.string.msg_gw_only_local_canuse), Fingers.tapForToast(advanced, R.id.advancedset_ll_gwtoweb));
        // No activity may follow the refused web tap within a limit of 1.
        assertNull(Phone.next(1));
    }
}
