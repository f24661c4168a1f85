/*
 * Robolectric tests of alarm handling, with a simulated gateway and cloud started before each test
 * and stopped after it. home signs in through the logo screen and waits for six devices and an
 * open websocket, since pushed alarms arrive over that connection. Alarms are typed into the
 * gateway, and the tests check the notice, the alarm list screen and the per-sensor switch in the
 * settings. Two tests fill the alarm table directly and open the list screen, to test its 50-row
 * limit and deleting after a search.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.alarmmgr.AlarmActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.AlarmSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Alarms that the gateway pushes: the notice, the alarm list, and the alarm settings. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    Lan gateway;
    Lan cloud;
    Activity main;

    /**
     * Each test gets fresh gateway and cloud instances; off stops both, so a later test never sees
     * an earlier test's servers.
     */
    @Before
    public void lan() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
    }

    /** The main screen at home, once the app has the devices and its websocket open to the gateway. */
    void home() throws Exception {
        SavedLogin.seed(cloud);
        Robolectric.buildActivity(LogoActivity.class).setup();
        main = Phone.next(40);
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        // The websocket check matters because an alarm typed into the gateway reaches the app only
        // over that connection.
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6
                && WebsocketService.mConnection != null && WebsocketService.mConnection.isConnected(), 30));
    }

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /**
     * The shadow records every notification posted through the app's NotificationManager, so size
     * counts the notices shown.
     */
    static ShadowNotificationManager notices() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Counts the alarms saved in the database, whether or not any notice was shown for them.
     */
    static int alarmsKept() {
        return AbsSmartHomeDB.getInstance().findAll(AlarmEntity.class).size();
    }

    @Test
    public void anAlarmFromTheGatewayIsNotifiedAndTheNoticeOpensTheListWithItMarkedNew() throws Exception {
        home();
        // Alarm 6 is the sound and light alarm, which the notice's text below names.
        gateway.type("alarm 6");
        assertTrue(Phone.until(() -> notices().size() == 1, 15));
        Notification notice = notices().getAllNotifications().get(0);

        // Opens the Intent held in the notice's PendingIntent, as a tap on the notice would.
        Activity list = Phone.open(shadowOf(notice.contentIntent).getSavedIntent());
        assertTrue(list instanceof AlarmActivity);
        ListView rows = (ListView) list.findViewById(R.id.alarmmsg_lv_show);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("家庭网关:声光报警器监测到有报警",
                ((TextView) row.findViewById(R.id.alarmmsg_tv_msg)).getText().toString());
        // The tag icon marks an alarm that has not been seen yet.
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarmmsg_iv_tag).getVisibility());
    }

    @Test
    public void aSensorSwitchedOffInTheSettingsStillListsItsAlarmButGivesNoNotice() throws Exception {
        home();
        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_alarmsetting);
        Activity settings = Phone.next(5);
        assertTrue(settings instanceof AlarmSettingActivity);
        ListView rows = (ListView) settings.findViewById(R.id.alarmsetting_lv_show);
        // Two sensors are listed, and the first is the door sensor; its option starts selected,
        // meaning notices are on.
        assertEquals(2, rows.getChildCount());
        View door = rows.getChildAt(0);
        assertEquals("大门门磁", ((TextView) door.findViewById(R.id.alarmlist_tv_name)).getText().toString());
        View sound = door.findViewById(R.id.alarmlist_iv_opt);
        assertTrue(sound.isSelected());
        sound.performClick();
        // Unselecting the option turns notices off for that sensor only.
        assertTrue(!sound.isSelected());

        gateway.type("alarm 7");
        assertTrue(Phone.until(() -> alarmsKept() == 1, 15));
        // The alarm is saved to the table, yet no notice is posted for it.
        assertEquals(0, notices().size());
    }

    @Test
    public void theListShowsTheNewestFiftyAlarmsAndForgetsTheOlderOnes() throws Exception {
        // 52 alarms are saved so that two more than the list's 50 exist. The minute is 10 + i %
        // 50, always two digits: alarm 1 is 10:11, alarm 49 is 10:59, and alarms 50, 51 and 52
        // wrap to 10:10, 10:11 and 10:12.
        for (int i = 1; i <= 52; i++) {
            AlarmEntity kept = new AlarmEntity();
            kept.setAlarmMsg("alarm " + i);
            kept.setCurTime("2026-01-01 10:" + (10 + i % 50));
            AbsSmartHomeDB.getInstance().save(kept);
        }
        Activity list = Phone.open(new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class));
        ListView rows = (ListView) list.findViewById(R.id.alarmmsg_lv_show);
        // Alarm 52 is expected first and alarm 3 last, although 52's time text is earlier than
        // 49's, so the order follows the order of saving; alarms 1 and 2 are dropped from the
        // table as well.
        assertEquals(50, rows.getAdapter().getCount());
        assertEquals("alarm 52", ((AlarmEntity) rows.getAdapter().getItem(0)).getAlarmMsg());
        assertEquals("alarm 3", ((AlarmEntity) rows.getAdapter().getItem(49)).getAlarmMsg());
        assertEquals(50, alarmsKept());
    }

    @Test
    public void deletingAfterASearchThatFoundNothingKeepsEveryAlarm() throws Exception {
        for (int i = 1; i <= 2; i++) {
            AlarmEntity kept = new AlarmEntity();
            kept.setAlarmMsg("alarm " + i);
            kept.setCurTime("2026-01-01 10:1" + i);
            AbsSmartHomeDB.getInstance().save(kept);
        }
        Activity list = Phone.open(new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class));
        // the times as the date picker leaves them: a day in 2025 holds no alarm
        ((TextView) list.findViewById(R.id.alarmmsg_tv_begin)).setText("10:00\n2025-01-01");
        ((TextView) list.findViewById(R.id.alarmmsg_tv_end)).setText("11:00\n2025-01-01");
        tap(list, R.id.alarmmsg_btn_search);
        assertEquals(0, ((ListView) list.findViewById(R.id.alarmmsg_lv_show)).getAdapter().getCount());
        // Deleting right after a search that found no rows has to leave both saved alarms in
        // place.
        tap(list, R.id.topbar_rl_right);
        assertEquals(2, alarmsKept());
    }
}
