/*
 * Checks the Settings tab on the home LAN with a seeded login: which switch key Home shows first,
 * and opening and closing help. shown walks a view tree depth-first and collects the texts of
 * TextViews whose text is in a given list, in layout order, so a test can compare the order in
 * which Home and the chooser show the keys.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.setting.Dev4HomeActivity;
import com.h3c.shome.app.ui.setting.MoreHelpActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings tab: the devices shown on Home, and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends OnTheHomeLan {

    @Before
    public void signedIn() throws Exception {
        // Each test starts at the splash, which needs the saved login to reach MainActivity.
        SavedLogin.seed(cloud);
    }

    /** The texts among names that the view shows, in the order it shows them. */
    static List<String> shown(View v, List<String> names, List<String> found) {
        // Pre-order: a view's own text is added before its children are visited, and a text shown
        // twice is added twice, so an equals check fails on duplicates.
        if (v instanceof TextView && names.contains(((TextView) v).getText().toString())) {
            found.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), names, found);
            }
        }
        // Returns the list it was given, so each poll passes a fresh one; reusing a list would
        // keep texts from earlier polls.
        return found;
    }

    @Test
    public void theSwitchKeyChosenForHomeComesFirstOnTheHomePage() throws Exception {
        MainActivity main = (MainActivity) SavedLogin.mainScreen();
        List<String> keys = Arrays.asList("客厅灯", "走廊灯");
        View home = main.getHomeFragment().getView();
        // Home first shows exactly these two keys, in this order.
        assertTrue(Phone.until(() -> keys.equals(shown(home, keys, new ArrayList<String>())), 20));
        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_dev4home);
        Activity choose = Phone.next(5);
        assertTrue(choose instanceof Dev4HomeActivity);
        ListView switches = (ListView) choose.findViewById(R.id.dev4home_lv_iswitch);
        assertEquals(keys, shown(switches, keys, new ArrayList<String>()));
        View second = switches.getChildAt(1).findViewById(R.id.alarmlist_iv_opt);
        // Selecting the second row's option stores true under the preference key 257-3 at once,
        // before the page is left.
        second.performClick();
        assertTrue(second.isSelected());
        assertTrue(CommonUtils.getBoolPrefer("257-3"));
        tap(choose, R.id.topbar_rl_left);
        assertTrue(choose.isFinishing());

        // Pausing and resuming the main screen makes Home rebuild, and the chosen key then moves
        // first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        List<String> chosenFirst = Arrays.asList("走廊灯", "客厅灯");
        assertTrue(Phone.until(() -> chosenFirst.equals(shown(home, keys, new ArrayList<String>())), 5));
    }

    @Test
    public void helpOpensFromTheSettingsTabAndItsBackButtonClosesIt() throws Exception {
        Activity main = SavedLogin.mainScreen();
        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_morehelp);
        Activity help = Phone.next(5);
        assertTrue(help instanceof MoreHelpActivity);
        // The page opened is help, judged by its top bar title.
        assertEquals(help.getString(R.string.msg_morehelp_title),
                ((TextView) help.findViewById(R.id.topbar_tv_title)).getText().toString());
        tap(help, R.id.topbar_rl_left);
        assertTrue(help.isFinishing());
    }
}
