/*
 * Checks a start with a saved sign-in: SavedLogin seeds the account into the inherited cloud and
 * opens the main screen. The home page is then refreshed, and the device service's cache must end
 * up holding six devices.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash signs the saved user in to the saved gateway and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends OnTheHomeLan {

    @Test
    public void itSignsInWithTheSavedUserAndGatewayAndTheHomePageFetchesTheDevices() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        // Only HomeFragment instances get the refresh; with none attached no fetch starts and the
        // wait below runs out.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onRefresh(); // the user pulls the home page down
            }
        }
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        // Polls until the cache holds exactly 6 devices or the limit of 20 passes; a false result
        // fails the test.
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6, 20));
    }
}
