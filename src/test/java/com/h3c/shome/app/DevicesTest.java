/*
 * Drives the Devices tab of the main screen under Robolectric against a Lan gateway and cloud.
 * Each test checks an action twice: by the request line the gateway logs, and by the rows the list
 * shows afterwards. Setup seeds a saved login and binds the account to the gateway on the cloud.
 * It then opens the Devices tab and waits for the device list. Helpers find a row by its exact
 * name, read the pull header's text, pick a top bar menu entry, and replay the lifecycle calls
 * that bring the main screen to the front after other screens close.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceGroupService;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceGroupEntity;
import com.h3c.shome.app.ui.devmgr.DeviceAddActivity;
import com.h3c.shome.app.ui.devmgr.DeviceAddListViewActivity;
import com.h3c.shome.app.ui.devmgr.DeviceDeleteActivity;
import com.h3c.shome.app.ui.devmgr.DeviceEditActivity;
import com.h3c.shome.app.ui.devmgr.SearchDevicesView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Devices tab: the list and its quick controls, pull to refresh, add, rename, delete; device groups. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * All three are set afresh for every test by devicesPage, and the two Lan objects are stopped
     * after every test by off.
     */
    Lan gateway;
    Lan cloud;
    Activity main;

    /** The main screen's Devices tab with the gateway's devices listed. */
    @Before
    public void devicesPage() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
        SavedLogin.seed(cloud);
        // The next line waits for the cloud's reply that starts with "bind ", so the binding is in
        // place before the saved login opens the main screen.
        cloud.type("bind " + SavedLogin.USER + " " + SavedLogin.GW_SN); // the account has this gateway
        cloud.await("^bind ");
        main = SavedLogin.mainScreen();
        tap(main, R.id.main_rbtn_devicepage);
        // The 25 s covers the first device list fetch after switching tabs; the test fails here if
        // 走廊灯 never appears.
        assertTrue(Phone.until(() -> row(main, "走廊灯") != null, 25));
    }

    /**
     * The user leaves the app: the main screen pauses and stops, which ends its LAN search, and its
     * refresh ends. The next test's app shares the gateway service (same process), so a refresh of
     * this screen that ended there would stop that app's search.
     */
    @After
    public void off() throws Exception {
        // main is null only if setup failed before the main screen opened; then only the Lan
        // objects are stopped.
        if (main != null) {
            new Instrumentation().callActivityOnPause(main);
            new Instrumentation().callActivityOnStop(main);
            // The header's hint going back to its idle text is the sign that the refresh is over;
            // the wait allows up to 10 s.
            assertTrue(Phone.until(() -> main.getString(R.string.pull_to_refresh_header_hint_normal).equals(hint()), 10));
        }
        gateway.stop();
        cloud.stop();
    }

    /** The list row showing the device name, or null. */
    static View row(Activity a, String name) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the name, so the id and
        // exact-text check below drop partial matches such as a longer name that contains it.
        ArrayList<View> names = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : names) {
            if (v.getId() == R.id.devgrp_tv_name && name.equals(((TextView) v).getText().toString())) {
                // The row is the name view's grandparent, so this depends on the item layout
                // nesting the name exactly two levels deep.
                return (View) v.getParent().getParent();
            }
        }
        return null;
    }

    /** The text of the device list's pull-to-refresh header. */
    String hint() {
        ViewGroup pull = (ViewGroup) main.findViewById(R.id.devicelist_ptrlv_content);
        // The header is child 0 of the pull view, and its hint is child 1 of the header; a layout
        // change here breaks every wait on hint().
        return ((TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    /** Taps the top bar's more button and the menu entry (0 add, 1 delete). */
    void menu(int entry) {
        tap(main, R.id.topbar_rl_right);
        // The menu lives in a popup window, so it is reached through the application's latest
        // popup and not through the activity's views.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.more_popup_rightlist);
        // entry is passed as both position and row id, with no view.
        items.performItemClick(null, entry, entry);
    }

    /**
     * The screens above the main screen close (those that the app finished, as the phone closes
     * them) and it comes to the front again, as the phone does.
     */
    void backToMain(Activity... above) throws Exception {
        Phone.until(() -> true, 1);
        Instrumentation phone = new Instrumentation();
        for (Activity a : above) {
            // Screens that the app already finished are skipped, so none is destroyed twice.
            if (!a.isDestroyed()) {
                phone.callActivityOnPause(a);
                phone.callActivityOnStop(a);
                phone.callActivityOnDestroy(a);
            }
        }
        // The main screen gets pause, stop, restart, start and resume in that order; restart
        // follows stop, as it does on a phone.
        phone.callActivityOnPause(main);
        phone.callActivityOnStop(main);
        phone.callActivityOnRestart(main);
        phone.callActivityOnStart(main);
        phone.callActivityOnResume(main);
    }

    @Test
    public void switchingALightOnInTheListSwitchesItOnAtTheGateway() throws Exception {
        // The switch starts unselected; the click must produce a ctrl request naming 客厅灯 and 走廊灯,
        // which the gateway answers with retCode 0.
        View button = row(main, "客厅灯").findViewById(R.id.devgrp_iv_opt);
        assertTrue(!button.isSelected());
        button.performClick();
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*\"portNum\":3.*\\{\"name\":\"客厅灯\",\"status\":2\\},"
                + "\\{\"name\":\"走廊灯\",\"status\":2\\}.* -> \\{\"retCode\":0");
        // The row is looked up again rather than reusing button, so the check holds even if the
        // list rebuilt its rows.
        assertTrue(row(main, "客厅灯").findViewById(R.id.devgrp_iv_opt).isSelected());
    }

    @Test
    public void aDeviceJoinsWhileTheAddScreenIsOpenAndIsNamedThere() throws Exception {
        menu(0);
        Activity add = Phone.next(5);
        assertTrue(add instanceof DeviceAddActivity);
        // Opening the add screen must enable joining on the gateway (isEnable "1"); only after
        // that is the join command sent.
        Fingers.await(gateway, "POST /ihomers/app/jionable .*\"isEnable\":\"1\".* -> \\{\"retCode\":0");
        gateway.type("join 5 窗帘");
        SearchDevicesView radar = (SearchDevicesView) add.findViewById(R.id.adddevice_view_search);
        // The radar's added count reaching 1 shows that the app picked up the joined device.
        assertTrue(Phone.until(() -> radar.getAddedDevNum() == 1, 10));

        tap(add, R.id.adddevice_view_search);
        Activity found = Phone.next(5);
        assertTrue(found instanceof DeviceAddListViewActivity);
        ListView list = (ListView) found.findViewById(R.id.adddevlist_lv_show);
        assertEquals("窗帘", ((TextView) list.getChildAt(0).findViewById(R.id.adddev_tv_name)).getText().toString());
        // The first row opens the edit screen, and saving there must send a modify request with
        // portNum 8 and the new name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity edit = Phone.next(5);
        type(edit, R.id.editdevice_et_upinput, "书房窗帘");
        tap(edit, R.id.topbar_rl_right);
        Fingers.await(gateway, "POST /ihomers/app/modify .*\"portNum\":8,\"eleName\":\"书房窗帘\".* -> \\{\"retCode\":0");

        // Leaving the add screen must turn joining off again (isEnable "0").
        add.onBackPressed();
        Fingers.await(gateway, "POST /ihomers/app/jionable .*\"isEnable\":\"0\".* -> \\{\"retCode\":0");
        // edit and found may already be finished by the app, and backToMain skips those.
        backToMain(edit, found, add);
        assertTrue(Phone.until(() -> row(main, "书房窗帘") != null, 10));
    }

    @Test
    public void renamingADeviceFromItsIconRenamesItOnTheGateway() throws Exception {
        // Tapping a row's icon, not its name, opens the edit screen.
        row(main, "客厅空调").findViewById(R.id.devgrp_iv_image).performClick();
        Activity edit = Phone.next(5);
        assertTrue(edit instanceof DeviceEditActivity);
        type(edit, R.id.editdevice_et_upinput, "书房空调");
        tap(edit, R.id.topbar_rl_right);
        Fingers.await(gateway, "POST /ihomers/app/modify .*\"portNum\":2,\"eleName\":\"书房空调\".* -> \\{\"retCode\":0");
        // One wait checks both conditions: the new name is shown and the old one is gone.
        assertTrue(Phone.until(() -> row(main, "书房空调") != null && row(main, "客厅空调") == null, 10));
    }

    @Test
    public void aBlankNameIsRefusedAndNothingIsRenamed() throws Exception {
        row(main, "客厅空调").findViewById(R.id.devgrp_iv_image).performClick();
        Activity edit = Phone.next(5);
        type(edit, R.id.editdevice_et_upinput, "");
        // tapForToast returns null when no toast appears within 10 s, which makes this comparison
        // fail.
        assertEquals(edit.getString(R.string.msg_device_name_empty), Fingers.tapForToast(edit, R.id.topbar_rl_right));
        assertFalse(edit.isFinishing());
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        // The cached device at port 2 keeps its old name, so nothing was renamed on the phone
        // either.
        assertEquals("客厅空调", devices.getDeviceFromCatche(2).getEleName());
    }

    @Test
    public void onlyAnOfflineDeviceIsOfferedForDeletionAndDeletingItRemovesIt() throws Exception {
        // Counting toasts before the tap lets the wait notice a new toast even if the same text
        // was shown before.
        int shown = ShadowToast.shownToastCount();
        menu(1);
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() > shown, 5));
        // With every device online, the delete entry shows this toast instead of opening a screen.
        assertEquals(main.getString(R.string.msg_no_device_delete), ShadowToast.getTextOfLatestToast());

        gateway.type("offline 7");
        // The wait uses the row's alpha of 0.5 as the sign that port 7 is shown offline.
        assertTrue(Phone.until(() -> row(main, "大门门磁").getAlpha() == 0.5f, 10));
        menu(1);
        Activity delete = Phone.next(5);
        assertTrue(delete instanceof DeviceDeleteActivity);
        ListView list = (ListView) delete.findViewById(R.id.delete_lv_gw);
        // Only the one offline device is listed.
        assertEquals(1, list.getCount());
        assertEquals(delete.getString(R.string.select_device_before_del), Fingers.tapForToast(delete, R.id.bottombar_rl_right));
        // The left bottom button selects the listed device, so the right one now deletes it.
        tap(delete, R.id.bottombar_rl_left);
        tap(delete, R.id.bottombar_rl_right);
        Fingers.await(gateway, "POST /ihomers/app/delete .*\"portNum\":7,\"eleType\":10.* -> \\{\"retCode\":0");
        assertTrue(Phone.until(() -> row(main, "大门门磁") == null, 10));
    }

    @Test
    public void pullingTheListDownFetchesTheDevicesAgain() throws Exception {
        ViewGroup pull = (ViewGroup) main.findViewById(R.id.devicelist_ptrlv_content);
        String idle = main.getString(R.string.pull_to_refresh_header_hint_normal);
        // This gives the tab's own refresh up to 3 s to start; the result is ignored, since that
        // refresh may already be over.
        Phone.until(() -> !idle.equals(hint()), 3);
        assertTrue(Phone.until(() -> idle.equals(hint()), 60)); // the tab's own refresh is over
        long t = SystemClock.uptimeMillis();
        // Each pair is an action code and a y value, all at x 100 with one timestamp: down at 10,
        // moves to 60 and 500, and up at 500. That is a 490 px drag.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        // The loading text must show right after the finger lifts, before any reply arrives.
        assertEquals(main.getString(R.string.pull_to_refresh_header_hint_loading1), hint());
        Fingers.await(gateway, "POST /ihomers/app/getlist .*\"eleType\":\"0\"");
        assertTrue(Phone.until(() -> idle.equals(hint()), 60));
    }

    @Test
    public void groupsAreKeptOnThePhoneAndListTheirDevices() throws Exception {
        // Groups are handled through the group service alone; no gateway request is awaited here.
        DeviceGroupService groups = (DeviceGroupService) ServiceFactory.getService(ServiceType.DEVICE_GROUP_SERVICE);
        groups.addNewGroup(new DeviceGroupEntity(1, "客厅"));
        groups.addNewGroup(new DeviceGroupEntity(2, "卧室"));
        groups.addDevices(1, Arrays.asList(2, 3, 9)); // 9: no such device
        groups.addDeviceToGroups(4, Arrays.asList(1, 2));
        // Port 9 is left out of the result, and port 4 joins through addDeviceToGroups; ports()
        // sorts, so the service's order doesn't matter.
        assertEquals(Arrays.asList(2, 3, 4), ports(groups.getDeviceListByGroupId(1)));

        groups.removeDevice(1, 3);
        groups.addDeviceToGroups(4, Arrays.asList(2)); // all of port 4's groups, now only 卧室
        assertEquals(Arrays.asList(2), ports(groups.getDeviceListByGroupId(1)));
        assertEquals(1, groups.getDeviceGroupList(4).size());
        // Port 4 is now in 卧室 only.
        assertEquals(Arrays.asList(4), ports(groups.getDeviceListByGroupId(2)));
        assertNotNull(groups.getGroupByName("卧室"));

        // Deleting 客厅 by name leaves 卧室 as the only group, and id 1 no longer resolves.
        groups.deleteGroupByName("客厅");
        assertEquals(1, groups.getAllGroup().size());
        assertNull(groups.getGroupById(1));
    }

    /**
     * Collects the port numbers of the devices and sorts them in ascending order, so comparisons
     * don't depend on the order the service returns; the input list is not changed.
     */
    static List<Integer> ports(List<Device> devices) {
        List<Integer> ports = new ArrayList<Integer>();
        for (Device d : devices) {
            ports.add(d.getPortNum());
        }
        Collections.sort(ports);
        return ports;
    }
}
