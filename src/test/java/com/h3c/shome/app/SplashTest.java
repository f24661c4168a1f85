package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.fragment.HomeFragment;
import com.h3c.shome.app.ui.login.LogoActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /**
     * An account made earlier, and what the phone keeps from signing in with it: the user and the
     * gateway with its control password.
     */
    static void signedInBefore() throws Exception {
        cloud.type("user 13800138000 secret1");
        cloud.await("^user 13800138000");
        GWInfoEntity gw = new GWInfoEntity();
        gw.setGateWaySn("219801A0TY9C00000001");
        gw.setGateWayName("home");
        gw.setIpAddress(Lan.GATEWAY_IP);
        gw.setGateWayVer("MC1A0V100R004");
        gw.setPasswd(CommonUtils.encryptMD5("admin"));
        CommonUtils.updateGwInfo(gw);
        UserEntity u = new UserEntity();
        u.setUserName("13800138000");
        u.setUserPassword(CommonUtils.encryptMD5("secret1"));
        u.setGwSn(gw.getGateWaySn());
        CommonUtils.updateByNameAndGw(u);
    }

    @Test
    public void itSignsInWithTheSavedUserAndGatewayAndTheHomePageFetchesTheDevices() throws Exception {
        signedInBefore();
        Robolectric.buildActivity(LogoActivity.class).setup();

        Activity main = Phone.next(30);
        assertTrue(main instanceof MainActivity);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onRefresh(); // the user pulls the home page down
            }
        }
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6, 20));
    }
}
