package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.setting.GesturePwdActivity;
import com.h3c.shome.app.ui.setting.GesturePwdSetActivity;
import com.h3c.shome.app.ui.setting.MoreSettingActivity;
import com.h3c.shome.app.ui.setting.SecurityPwdActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gesture password: set it in More settings, the lock on return, turning it off. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest extends OnTheHomeLan {

    @Before
    public void signedIn() throws Exception {
        SavedLogin.seed(cloud);
        // The lock tests depend on this flag: theUserSets... waits for it to turn false after the
        // screen-off broadcast before resuming a screen.
        MemoryDataManager.isActive = false; // a new process
    }

    /** The finger draws the points (1 to 9, row by row) on the screen's gesture pad. */
    static void draw(Activity a, int padId, String points) {
        // The drawing surface is taken as the first child of the padId container, and its position
        // and width set every point's coordinates.
        View pad = ((ViewGroup) a.findViewById(padId)).getChildAt(0);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        // The pad is treated as a square 3x3 grid of equal cells: a 300-pixel-wide pad gives cell
        // 100.
        int cell = pad.getWidth() / 3;
        View screen = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int x = 0, y = 0;
        for (int i = 0; i < points.length(); i++) {
            // Maps '1'..'9' to 0..8, read row by row.
            int n = points.charAt(i) - '1';
            // Column n % 3 and row n / 3, aimed at the cell's centre: '5' gives n = 4, so with
            // cell 100 the touch lands 150, 150 from the pad's corner.
            x = at[0] + n % 3 * cell + cell / 2;
            y = at[1] + n / 3 * cell + cell / 2;
            // The first point presses down and the rest move, each a millisecond later, so the pad
            // sees one continuous stroke.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts the finger at the last point to end the stroke; an empty string sends only this
        // UP, at 0, 0.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length(), MotionEvent.ACTION_UP, x, y, 0));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Main screen, Settings tab, More settings, its security row: the screen that opens. */
    static Activity security(Activity main) throws Exception {
        // The More settings row must be visible before it is tapped, so the test asserts that
        // first.
        tap(main, R.id.main_rbtn_settingpage);
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_ll_moreset).getVisibility());
        tap(main, R.id.setting_ll_moreset);
        Activity more = Phone.next(5);
        assertTrue(more instanceof MoreSettingActivity);
        tap(more, R.id.moresetting_ll_security);
        // Which screen opens depends on the store: SecurityPwdActivity with no gesture saved,
        // GesturePwdSetActivity to check the current one when one is saved.
        return Phone.next(5);
    }

    @Test
    public void theUserSetsAGestureAndDrawsItWhenComingBack() throws Exception {
        Activity main = SavedLogin.mainScreen();
        Activity sec = security(main);
        assertTrue(sec instanceof SecurityPwdActivity);
        // The warning row shows while no gesture is set.
        assertEquals(View.VISIBLE, sec.findViewById(R.id.securitypwd_ll_warn).getVisibility());
        tap(sec, R.id.securitypwd_ll_gestureset);
        Activity set = Phone.next(5);
        assertTrue(set instanceof GesturePwdSetActivity);
        draw(set, R.id.gestureset_fl_point, "1235");
        // A first valid drawing moves the title on to asking for the same pattern again.
        assertEquals(set.getString(R.string.msg_gesture_title_again), text(set, R.id.gestureset_iv_title));
        draw(set, R.id.gestureset_fl_point, "1235");
        assertTrue(set.isFinishing());
        assertEquals("1235", CommonUtils.getGestureEntity().getGestureString());
        // Hands set's result code and intent to sec, as the system does when set finishes, so sec
        // refreshes its rows.
        shadowOf(sec).receiveResult(new Intent(set, GesturePwdSetActivity.class), shadowOf(set).getResultCode(),
                shadowOf(set).getResultIntent());
        assertEquals(View.GONE, sec.findViewById(R.id.securitypwd_ll_warn).getVisibility());
        assertEquals(View.VISIBLE, sec.findViewById(R.id.securitypwd_ll_delgesture).getVisibility());

        // the screen goes off and on again: the lock asks for the gesture
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast clears isActive; Phone.until runs the main thread until that
        // happens.
        assertTrue(Phone.until(() -> !MemoryDataManager.isActive, 5));
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming sec stands for the user coming back; with isActive false the resume
        // starts the lock.
        phone.callActivityOnPause(sec);
        phone.callActivityOnResume(sec);
        Activity lock = Phone.next(5);
        assertTrue(lock instanceof GesturePwdActivity);
        draw(lock, R.id.gesture_fl_point, "1236");
        assertEquals(lock.getString(R.string.msg_gesture_wrong), text(lock, R.id.gesture_iv_title));
        // A wrong pattern only changes the title and keeps the lock open.
        assertTrue(!lock.isFinishing());
        draw(lock, R.id.gesture_fl_point, "1235");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aShortOrDifferentSecondDrawingIsRefusedAndAPointMidwayJoinsThePattern() throws Exception {
        tap(security(SavedLogin.mainScreen()), R.id.securitypwd_ll_gestureset);
        Activity set = Phone.next(5);
        // Three points are below the four-point minimum, so this drawing does not count as the
        // first one.
        draw(set, R.id.gestureset_fl_point, "125");
        assertEquals(set.getString(R.string.msg_gesture_pwd_fourpoint), ShadowToast.getTextOfLatestToast());
        assertEquals(set.getString(R.string.msg_gesture_title), text(set, R.id.gestureset_iv_title));
        draw(set, R.id.gestureset_fl_point, "1379");
        draw(set, R.id.gestureset_fl_point, "1235");
        // A mismatched second drawing keeps the first pattern, so the next drawing is compared
        // with 1379 again.
        assertEquals(set.getString(R.string.msg_gesture_pwd_notsame), text(set, R.id.gestureset_iv_title));
        assertNull(CommonUtils.getGestureEntity());
        draw(set, R.id.gestureset_fl_point, "1379");
        // Each stroke picks up the points it passes over: 1 to 3 crosses 2, 3 to 7 crosses 5, and
        // 7 to 9 crosses 8.
        assertEquals("1235789", CommonUtils.getGestureEntity().getGestureString());
    }

    @Test
    public void theLockAsksAtStartAndTheUserTurnsTheGestureOffWithTheCurrentOne() throws Exception {
        GesturePwdEntity saved = new GesturePwdEntity();
        saved.setGestureString("14789");
        // Saved straight to the store before the app starts, so the lock appears at start.
        AbsSmartHomeDB.getInstance().save(saved);
        Activity main = SavedLogin.mainScreen();
        Activity lock = Phone.next(5);
        assertTrue(lock instanceof GesturePwdActivity);
        // Back does not dismiss the lock.
        lock.onBackPressed();
        assertTrue(!lock.isFinishing());
        draw(lock, R.id.gesture_fl_point, "14789");
        assertTrue(lock.isFinishing());

        Activity check = security(main);
        assertTrue(check instanceof GesturePwdSetActivity);
        // 1478 has four points, so it passes the length rule and is refused only for not matching
        // the stored pattern.
        draw(check, R.id.gestureset_fl_point, "1478");
        assertEquals(check.getString(R.string.msg_gesture_wrong), ShadowToast.getTextOfLatestToast());
        draw(check, R.id.gestureset_fl_point, "14789");
        assertTrue(check.isFinishing());
        // After a correct check, the app goes on to the security screen.
        Activity sec = Phone.next(5);
        assertTrue(sec instanceof SecurityPwdActivity);
        // Tapping the delete row removes the stored gesture and closes the screen.
        tap(sec, R.id.securitypwd_ll_delgesture);
        assertTrue(sec.isFinishing());
        assertNull(CommonUtils.getGestureEntity());
    }
}
