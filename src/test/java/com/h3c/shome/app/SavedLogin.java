package com.h3c.shome.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.login.LogoActivity;

import org.robolectric.Robolectric;

/**
 * A phone that signed in before: the account 13800138000 / secret1 on the cloud, and what the
 * phone kept from using it with the home gateway (as SplashTest seeds it).
 */
final class SavedLogin {

    static final String USER = "13800138000";
    static final String GW_SN = "219801A0TY9C00000001";

    private SavedLogin() {
    }

    /** Makes the account on the cloud and saves the user and gateway on the phone. */
    static void seed(Lan cloud) throws Exception {
        cloud.type("user " + USER + " secret1");
        cloud.await("^user " + USER);
        GWInfoEntity gw = new GWInfoEntity();
        gw.setGateWaySn(GW_SN);
        gw.setGateWayName("home");
        gw.setIpAddress(Lan.GATEWAY_IP);
        gw.setGateWayVer("MC1A0V100R004");
        gw.setPasswd(CommonUtils.encryptMD5("admin"));
        CommonUtils.updateGwInfo(gw);
        UserEntity u = new UserEntity();
        u.setUserName(USER);
        u.setUserPassword(CommonUtils.encryptMD5("secret1"));
        u.setGwSn(GW_SN);
        CommonUtils.updateByNameAndGw(u);
    }

    /** Starts the app at its splash and returns the main screen that it opens. */
    static Activity mainScreen() throws Exception {
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity main = Phone.next(40);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /**
     * The account with the home gateway bound to it, the phone away on mobile data: the splash
     * signs in through the cloud; returns the main screen once the devices are in.
     */
    static Activity awayMainScreen(Lan cloud) throws Exception {
        seed(cloud);
        cloud.type("bind " + USER + " " + GW_SN);
        cloud.await("^bind ");
        PhoneNetwork.mobileData();
        Activity main = mainScreen();
        DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
        assertTrue(Phone.until(() -> devices.getDevicesFromCache().size() == 6, 20));
        return main;
    }
}
