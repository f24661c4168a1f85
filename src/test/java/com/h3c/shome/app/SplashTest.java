package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.ui.fragment.HomeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash signs the saved user in to the saved gateway and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static Lan gateway;
    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
    }

    @AfterClass
    public static void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    @Test
    public void itSignsInWithTheSavedUserAndGatewayAndTheHomePageFetchesTheDevices() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onRefresh(); // the user pulls the home page down
            }
        }
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6, 20));
    }
}
