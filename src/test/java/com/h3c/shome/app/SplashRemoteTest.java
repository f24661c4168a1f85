/*
 * Starts the app at its splash with the saved login while the phone is on mobile data, and checks
 * where the splash leads through the cloud. The gateway is shared by the whole class; each test
 * gets a new cloud, seeded with the saved user. The first test binds the gateway to the account
 * and expects the device list through the cloud; the second leaves it unbound, then changes the
 * password.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Away from home (on mobile data, no home gateway on the LAN) the splash signs the saved user in
 * through the cloud and reaches the saved gateway through it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRemoteTest {

    static Lan gateway;
    Lan cloud;

    @BeforeClass
    public static void home() throws Exception {
        // Static because @BeforeClass runs once, before any instance exists.
        gateway = Lan.gateway();
    }

    @AfterClass
    public static void homeOff() throws Exception {
        gateway.stop();
    }

    @Before
    public void awayOnMobileData() throws Exception {
        cloud = Lan.cloud();
        SavedLogin.seed(cloud);
        PhoneNetwork.mobileData();
    }

    @After
    public void cloudOff() throws Exception {
        cloud.stop();
    }


    @Test
    public void itSignsInThroughTheCloudAndGetsTheDevicesThroughIt() throws Exception {
        // The bind must be in place before the splash starts.
        cloud.type("bind " + SavedLogin.USER + " " + SavedLogin.GW_SN);
        cloud.await("^bind ");
        SavedLogin.mainScreen();
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6, 20));
        // The getlist request shows up as forwarded on the cloud's websocket, so the devices came
        // through the cloud.
        cloud.await("^ws forward 0 " + SavedLogin.USER + " " + SavedLogin.GW_SN + " /ihomers/app/getlist -> \\{\"retCode\":0");
    }

    @Test
    public void aGatewayNoLongerOnTheAccountLeadsToTheGatewayListAndAChangedPasswordToTheSignIn() throws Exception {
        // Without a bind the saved gateway is not on the account, so the splash opens the gateway
        // list.
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertTrue(Phone.next(20) instanceof GwManagerActivity);

        // The cloud's password now differs from the saved one, so the next splash falls back to
        // sign-in.
        cloud.type("user " + SavedLogin.USER + " changed1");
        cloud.await("^user ");
        Robolectric.buildActivity(LogoActivity.class).setup();
        assertTrue(Phone.next(20) instanceof LoginActivity);
    }
}
