/*
 * Robolectric tests of the other device screens, built on the AirConScreensTest helpers and the
 * home LAN of OnTheHomeLan. Devices join the simulated gateway, or get a state or a controller
 * role through DeviceService.sendCtlCommand. Each test then opens the matching screen, through a
 * list row or through its intent action, and works it. A test passes when the gateway log shows
 * the expected accepted control request, or when the opened screens show what the gateway holds
 * and none of them has closed itself.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.AirConScreensTest.deviceList;
import static com.h3c.shome.app.AirConScreensTest.join;
import static com.h3c.shome.app.AirConScreensTest.row;
import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.AutoCurtainEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.ui.devmgr.FloorHeatingActivity;
import com.h3c.shome.app.ui.devmgr.FreshAirActivity;
import com.h3c.shome.app.ui.devmgr.LedColorLightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other device screens: LED colour light, floor heating, fresh air, curtain panel, heater, scale, blood-pressure meter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends OnTheHomeLan {

    /**
     * Set when JUnit builds the test instance, before each test method runs; all helpers below
     * share this service.
     */
    DeviceService devices = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    @Test
    public void theLedLightTurnsOnAndTakesAColourAndBrightnessThatTheGatewayKeeps() throws Exception {
        Activity led = row(deviceList(cloud), "餐厅彩灯");
        assertTrue(led instanceof LedColorLightActivity);
        tap(led, R.id.ledlight_iv_switch);
        // controlmode 1 marks the command as a change of on/off state, as in
        // LedColorLightEntity.ControlMode.WORKSTATUS_SET.
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*workStatus.{1,6}2.*controlmode.{1,6}1.*retCode\":0");
        View picker = led.findViewById(R.id.ledlight_colorp_view);
        assertTrue(Phone.until(picker::isEnabled, 5));
        float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
        AirConScreensTest.touch(picker, cx, cy);
        // A touch at the picker's centre has to send controlmode 3 (colour), with a colour list of
        // exactly three entries, each 255.
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*controlmode.{1,6}3.*\\[(\\{.color.:255\\},?){3}\\].*retCode\":0");
        Phone.until(() -> false, 1); // the reply and the gateway's report are in, as before a user's next touch
        // The second touch is 120 dp above the centre, converted to pixels by the screen density;
        // the test expects it to send controlmode 4 with dimmer 127.
        AirConScreensTest.touch(picker, cx, cy - 120 * led.getResources().getDisplayMetrics().density);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*controlmode.{1,6}4.*dimmer.{1,6}127.*retCode\":0");
    }

    /** Gives the joined controller port its role, as DeviceEditActivity sends it. */
    @SuppressWarnings("unchecked")
    void role(String name, AirConEntity.ContrlRole role) throws Exception {
        Device<AirConEntity> d = devices.getDevicesFromCache().stream()
                .filter(x -> name.equals(x.getEleName())).findFirst().get();
        // The role is set on the cached device's own status object, then sent as a control
        // command; the await makes sure the gateway took it before the screen opens.
        d.getAttributeStatus().setControlRole(role.getIndex());
        devices.sendCtlCommand(d);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*controlRole.{1,6}" + role.getIndex() + ".*retCode\":0");
    }

    @Test
    public void floorHeatingAndFreshAirOpenByTheirRoleAndKeepWhatTheyAreSet() throws Exception {
        Activity main = deviceList(cloud);
        // Both devices join with element type 1; only the role given below decides which screen
        // their row opens.
        join(gateway, 1, "地暖");
        join(gateway, 1, "新风");
        role("地暖", AirConEntity.ContrlRole.FLOORHEATING);
        role("新风", AirConEntity.ContrlRole.FRESHAIR);
        Activity fh = row(main, "地暖");
        assertTrue(fh instanceof FloorHeatingActivity);
        tap(fh, R.id.floorheating_iv_iswitch);
        AirConScreensTest.dialTo29(fh, R.id.floorheating_sc_temp);
        // Floor heating has to send setTemp 29, workStatus 2 and controlRole 3 in one accepted
        // request.
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*setTemp.{1,6}29.*workStatus.{1,6}2.*controlRole.{1,6}3.*retCode\":0");
        Activity fa = row(main, "新风");
        assertTrue(fa instanceof FreshAirActivity);
        tap(fa, R.id.freshair_iv_switch);
        tap(fa, R.id.freshair_iv_big);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*workStatus.{1,6}2.*controlRole.{1,6}2.*windSpeMode.{1,6}4.*retCode\":0");
    }

    /**
     * The screen of a joined device that no list row opens, started by its action with the
     * extras that AdapterDeviceListView.showAtyByIndex gives.
     */
    Activity screen(AppDevTypeEnum type, String name) throws Exception {
        Device d = devices.getDevicesFromCache().stream().filter(x -> name.equals(x.getEleName())).findFirst().get();
        // The action name ends with the enum constant's string form, so the intent reaches the
        // screen registered for that device type.
        Intent intent = new Intent("com.h3c.shome.app.action." + type);
        intent.putExtra("portNum", d.getPortNum());
        intent.putExtra("eleType", type.getDteIndex());
        intent.putExtra("eleName", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Phone.open(intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theCurtainPanelHeaterScaleAndMeterOpenOnWhatTheGatewayHolds() throws Exception {
        deviceList(cloud);
        join(gateway, 12, "窗帘面板");
        join(gateway, 2, "热水器");
        join(gateway, 26, "体重秤");
        join(gateway, 22, "血压计");
        Device<AutoCurtainEntity> panel = (Device<AutoCurtainEntity>) devices.getDevicesFromCache().stream()
                .filter(x -> "窗帘面板".equals(x.getEleName())).findFirst().get();
        // The ratio is changed on the cached device and sent to the gateway, so the curtain screen
        // should read 40% back when it asks.
        panel.getAttributeStatus().setOpenRatio(40);
        devices.sendCtlCommand(panel);
        Fingers.await(gateway, "POST /ihomers/app/ctrl .*openRatio.{1,6}40.*retCode\":0");

        // The app hands a reply to the screen on top: each screen gets its replies before the next opens.
        Activity curtain = screen(AppDevTypeEnum.WACURCONTR, "窗帘面板");
        assertTrue(Phone.until(() -> text(curtain, R.id.autocurt_tv_desc).equals("Curtain open: 40%"), 10));
        Phone.until(() -> false, 1);
        // Matches the getlist request for the panel's port whose next field is readDevCapability.
        String panelAsked = "getlist [^>]*\"portNum\":\"" + panel.getPortNum() + "\",\"readDevCapability\"";
        Fingers.await(gateway, panelAsked);
        // The gateway does not know this line, so it only logs it as an unknown control line; that
        // entry is a marker in its log.
        gateway.type("asked once");
        // Awaiting either a second getlist for the panel or the marker, and expecting the marker,
        // checks that the panel was asked only once.
        assertEquals("unknown control line: asked once", Fingers.await(gateway, panelAsked + "|unknown control line: asked once"));
        Activity heater = screen(AppDevTypeEnum.HEATER, "热水器");
        Fingers.await(gateway, "POST /ihomers/app/getlist .*-> .*\"eleName\":\"热水器\"");
        Phone.until(() -> false, 1);
        Activity scale = screen(AppDevTypeEnum.ELECTROSCALE, "体重秤");
        Phone.until(() -> false, 1);
        Activity meter = screen(AppDevTypeEnum.ESPHYGMON, "血压计");
        Phone.until(() -> false, 2);
        // The latest toast text is the failure message, so a screen that closes itself shows why;
        // all four screens have to stay open.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), "[false, false, false, false]", java.util.Arrays.toString(new boolean[] {
                curtain.isFinishing(), heater.isFinishing(), scale.isFinishing(), meter.isFinishing()}));
        assertEquals("Water heater", text(heater, R.id.topbar_tv_title));
        assertEquals("Body scale", text(scale, R.id.topbar_tv_title));
        // The meter's power toggle has to come up checked from the state the gateway sent.
        assertTrue(((ToggleButton) meter.findViewById(R.id.esphygmon_tbtn_power)).isChecked());
    }
}
