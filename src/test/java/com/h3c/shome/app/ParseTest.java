/*
 * Feeds fixed JSON strings to DeviceUtils.getDeviceList, CommonUtils.getScene and
 * CommonUtils.getGateWay and checks the objects they build. As the casts show, each appliance's
 * attributeStatus is read into a class chosen by its eleType.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.Gateway;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;
import com.h3c.shome.app.data.entity.scene.SceneEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON that the gateway sends, as the app's own parsers read it. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {

    @Test
    public void aDeviceListGivesEachDeviceItsOwnStatusAndDropsTheUnreadable() {
        // Four appliances go in; the entries for ports 6 and 7 are left out, and the other two
        // keep their order.
        DeviceList list = DeviceUtils.getDeviceList("{\"retCode\":0,\"forwardType\":0,\"appliances\":["
                + "{\"portNum\":1,\"eleName\":\"AC\",\"eleType\":1,\"onlineStatus\":1,"
                + "\"attributeStatus\":{\"currTemp\":27,\"setTemp\":24,\"workStatus\":1}},"
                + "{\"portNum\":5,\"eleType\":9,\"attributeStatus\":{\"needAlarm\":1,\"alarm\":2}},"
                + "{\"portNum\":6,\"eleType\":27,\"attributeStatus\":{}},"
                + "{\"portNum\":7,\"eleType\":8}]}");

        assertEquals(0, list.getRetCode());
        assertEquals(2, list.getAppliances().size());
        Device ac = list.getAppliances().get(0);
        // onlineStatus 1 reads as online.
        assertTrue(ac.isDevOnline());
        // getSetTemplate holds setTemp, 24, not currTemp, 27.
        assertEquals(24, ((AirConEntity) ac.getAttributeStatus()).getSetTemplate());
        // The eleType 9 entry is read as an alarm status with its alarm value.
        assertEquals(2, ((WirelessSLAlarm) list.getAppliances().get(1).getAttributeStatus()).getAlarm());
        // Null input gives null rather than an exception.
        assertNull(DeviceUtils.getDeviceList(null));
    }

    @Test
    public void aSceneGivesItsDevicesWithTheirStatus() {
        // The scene's nested deviceList is parsed like a device list: eleType 1 gives an
        // AirConEntity.
        SceneEntity scene = CommonUtils.getScene("{\"sceneId\":3,\"deviceInfo\":{\"deviceNum\":1,\"deviceList\":["
                + "{\"portNum\":1,\"eleType\":1,\"attributeStatus\":{\"setTemp\":20}}]}}");

        assertEquals(1, scene.getDeviceInfo().getDeviceNum());
        Device ac = scene.getDeviceInfo().getDeviceList().get(0);
        assertEquals(20, ((AirConEntity) ac.getAttributeStatus()).getSetTemplate());
    }

    @Test
    public void aGatewaysAnswerToDiscoveryGivesItsIdentity() {
        // The answer's gwSn and gwLanIp fields fill the gateway's serial and LAN address.
        Gateway gw = CommonUtils.getGateWay("{\"gwSn\":\"219801A0TY0001\",\"gwName\":\"home\",\"gwLanIp\":\"192.168.50.1\"}");
        assertEquals("219801A0TY0001", gw.getGwSn());
        assertEquals("192.168.50.1", gw.getGwLanIp());
    }
}
