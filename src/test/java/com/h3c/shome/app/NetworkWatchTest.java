package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app watches the phone's network: the home page tells the user while it is gone, and the
 * app signs in again when it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkWatchTest {

    Lan gateway;
    Lan cloud;
    Activity main;

    /** The phone away from home on mobile data, on the main screen, signed in through the cloud. */
    @Before
    public void away() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
        main = SavedLogin.awayMainScreen(cloud);
    }

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /** The home page's "network unusable" bar, which the user taps to reconnect. */
    View bar() {
        return main.findViewById(R.id.home_rl_msg);
    }

    @Test
    public void whileTheNetworkIsGoneTheHomePageSaysSoAndBackHomeTheAppUsesTheGatewayOnTheLan() throws Exception {
        assertTrue(Phone.until(() -> bar().getVisibility() == View.GONE, 10));
        PhoneNetwork.none();
        assertTrue(Phone.until(() -> bar().getVisibility() == View.VISIBLE, 15));

        PhoneNetwork.homeWifi();
        Fingers.await(gateway, "^192\\.168\\.50\\.2 ws open");
        assertTrue(Phone.until(() -> bar().getVisibility() == View.GONE, 30));
    }

    @Test
    public void backOnMobileDataWithThePasswordChangedElsewhereTheUserIsToldToSignInAgain() throws Exception {
        PhoneNetwork.none();
        assertTrue(Phone.until(() -> bar().getVisibility() == View.VISIBLE, 15));
        cloud.type("user " + SavedLogin.USER + " changed1");
        cloud.await("^user ");
        PhoneNetwork.mobileData();
        assertTrue(Phone.until(() -> main.getString(R.string.msg_login_resume_failed).equals(
                ShadowToast.getTextOfLatestToast()), 40));
        assertEquals(View.VISIBLE, bar().getVisibility());
    }
}
