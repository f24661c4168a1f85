package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.h3c.shome.app.common.colorblock.ColorBlockLinearLayout;
import com.h3c.shome.app.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen of a smart-home gateway: its Home, Devices and Settings tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    Lan gateway;
    Lan cloud;

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /** The main screen once the splash has signed in to a gateway started with these options. */
    MainActivity mainScreen(String... gatewayOptions) throws Exception {
        gateway = Lan.gateway(gatewayOptions);
        cloud = Lan.cloud();
        SavedLogin.seed(cloud);
        return (MainActivity) SavedLogin.mainScreen();
    }

    /** Whether page is the pager's page index and the one that the user sees. */
    static boolean shows(MainActivity main, int index, Fragment page) throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return Phone.until(() -> pager.getCurrentItem() == index && page.isResumed()
                && page.getUserVisibleHint(), 5);
    }

    @Test
    public void eachTabShowsItsPage() throws Exception {
        MainActivity main = mainScreen();
        assertTrue(shows(main, 0, main.getHomeFragment()));
        assertTrue(ColorBlockLinearLayout.colorBlockMap.size() > 0);

        tap(main, R.id.main_rbtn_devicepage);
        assertTrue(shows(main, 1, main.getDeviceFragment()));
        assertTrue(Phone.until(() -> DevicesTest.row(main, "客厅空调") != null, 25));

        tap(main, R.id.main_rbtn_settingpage);
        assertTrue(shows(main, 2, main.getSettingFragment()));
        assertTrue(main.findViewById(R.id.setting_ll_usermgr).isShown());

        tap(main, R.id.main_rbtn_homepage);
        assertTrue(shows(main, 0, main.getHomeFragment()));
    }
}
