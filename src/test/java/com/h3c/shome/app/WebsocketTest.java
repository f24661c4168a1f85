/*
 * Checks the app's device traffic when it reaches the gateway only through the cloud's websocket.
 * Each test starts the gateway and the cloud, signs the phone in away from home on the main
 * screen, and stops both afterwards. Commands are checked in the gateway's and cloud's logged
 * lines through Fingers.await, and reports by polling the device service's cache.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.entity.AlarmPostEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.LedColorLightEntity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Away from home the app reaches the gateway through the cloud's websocket: its device calls are
 * forwarded and answered there, and the gateway's reports are relayed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsocketTest {

    Lan gateway;
    Lan cloud;
    /**
     * Taken from ServiceFactory whenever a test instance is made; the tests read and change its
     * cached devices.
     */
    DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    /** The phone away from home on the main screen, signed in through the cloud. */
    @Before
    public void away() throws Exception {
        gateway = Lan.gateway();
        cloud = Lan.cloud();
        SavedLogin.awayMainScreen(cloud);
    }

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCommandGoesToTheGatewayThroughTheCloudAndItsReportsComeBack() throws Exception {
        Device<LedColorLightEntity> light = devices.getDeviceFromCatche(5);
        light.getAttributeStatus().setWorkStatus(LedColorLightEntity.WorkStatus.OPEN.getIndex());
        light.getAttributeStatus().setControlmode(9);
        // Port 5 is set to OPEN with control mode 9. The gateway must log a control POST for
        // portNum 5 with workStatus 2 that is answered with retCode 0, so OPEN's index goes out as
        // 2. The cloud must log the forward with retCode 0.
        devices.sendCtlCommand(light);
        // from the cloud's host (the phone is 192.168.50.2)
        Fingers.await(gateway, "^" + Lan.GATEWAY_IP + " POST /ihomers/app/ctrl .*\"portNum\":5.*\"workStatus\":2.* -> \\{\"retCode\":0");
        Fingers.await(cloud, "^ws forward 2 .* -> \\{\"retCode\":0");

        // A line typed into the gateway raises an alarm on device 7. The relayed report must set
        // that device's alarm value to 2 and store exactly one AlarmEntity whose message holds the
        // expected text.
        gateway.type("alarm 7");
        assertTrue(Phone.until(() -> ((AlarmPostEntity) devices.getDeviceFromCatche(7).getAttributeStatus()).getAlarm() == 2, 10));
        List<AlarmEntity> alarms = AbsSmartHomeDB.getInstance().findAll(AlarmEntity.class);
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).getAlarmMsg(), alarms.get(0).getAlarmMsg().contains("大门门磁"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withTheGatewayOffTheCloudsRefusalReachesTheWaitingCallAndTheUserIsTold() throws Exception {
        // With the gateway stopped, the cloud answers the forward with retCode 9. The toast count
        // taken before sending means only a new toast counts, and that toast must be the
        // send-failed message.
        gateway.stop();
        Device<LedColorLightEntity> light = devices.getDeviceFromCatche(5);
        light.getAttributeStatus().setWorkStatus(LedColorLightEntity.WorkStatus.OPEN.getIndex());
        int shown = ShadowToast.shownToastCount();
        devices.sendCtlCommand(light);
        Fingers.await(cloud, "^ws forward 2 .* -> \\{\"retCode\":9\\}");
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() > shown, 5));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_send_command_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
