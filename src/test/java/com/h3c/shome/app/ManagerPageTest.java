package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.fragment.ManagerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A router without smart home (a B1) gets the Manager page in place of Home. */
@RunWith(RobolectricTestRunner.class)
public class ManagerPageTest {

    Lan gateway;
    Lan cloud;

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    @Test
    public void aRouterWithoutSmartHomeOpensOnTheManagerPage() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009");
        cloud = Lan.cloud();
        SavedLogin.seed(cloud);
        MainActivity main = (MainActivity) SavedLogin.mainScreen();
        // The fragment manager's first fragment is the page in the Home slot.
        Fragment first = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof ManagerFragment);
        assertTrue(MainScreenTest.shows(main, 0, first));

        tap(main, R.id.main_rbtn_devicepage);
        assertTrue(MainScreenTest.shows(main, 1, main.getDeviceFragment()));
        tap(main, R.id.main_rbtn_homepage);
        assertTrue(MainScreenTest.shows(main, 0, first));
    }
}
