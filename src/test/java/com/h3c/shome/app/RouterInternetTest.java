/*
 * Tests the router's internet settings page, reached from tile 1 of the Manager page. The tests
 * run against a gateway Lan that reports version B1V100R009 and a cloud Lan, both started before
 * each test and stopped after it. internetPage waits until the page has loaded and then opens a
 * tab: 0 for PPPoE, 1 for DHCP, 2 for static, 3 for repeater. Each test acts on the page and waits
 * for the gateway to log a /ctrl request with the expected fields and retCode 0. The repeater
 * tests also go through the stop path: the cloud's deleteGw, a success note, and the hand-off to
 * the system Wi-Fi picker and the gateway list.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.type;
import static com.h3c.shome.app.RouterWifiTest.managerTile;
import static com.h3c.shome.app.RouterWifiTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.route.InputWifiActivity;
import com.h3c.shome.app.ui.route.InternetSettingActivity;
import com.h3c.shome.app.ui.route.RepeaterManuInputActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The router's internet page (PPPoE, DHCP, static, repeater), from the Manager page. */
@RunWith(RobolectricTestRunner.class)
public class RouterInternetTest {

    static Lan gateway;
    static Lan cloud;

    @Before
    public void lan() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009");
        cloud = Lan.cloud();
    }

    @After
    public void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /**
     * Starts from the cloud Lan through managerTile and passes the resulting activity to the
     * overload below.
     */
    static Activity internetPage(int tab) throws Exception {
        return internetPage(managerTile(cloud, 1), tab);
    }

    static Activity internetPage(Activity page, int tab) throws Exception {
        assertTrue(page instanceof InternetSettingActivity);
        // The page counts as ready only when the cover is GONE and the status line starts with
        // wifirepeater_connect_info. The callers then read the mode suffix, such as (DHCP), after
        // that prefix.
        View cover = page.findViewById(R.id.internetsetting_view_onpager);
        assertTrue(Phone.until(() -> cover.getVisibility() == View.GONE && text(page, R.id.wifirepeater_tv_info).startsWith(
                page.getString(R.string.wifirepeater_connect_info)), 10));
        ((TabWidget) page.findViewById(R.id.internetsetting_tw_table)).getChildAt(tab).performClick();
        // The condition never holds, so this spends the limit of 1 and gives the tab switch time
        // before the caller reads its views.
        Phone.until(() -> false, 1);
        return page;
    }

    @Test
    public void thePppoeAccountIsDialledThenDhcpIsBack() throws Exception {
        Activity page = internetPage(0);
        String connected = page.getString(R.string.wifirepeater_connect_info);
        // The status reads as the connected prefix plus the current mode in brackets, and DHCP is
        // the mode shown first here.
        assertEquals(connected + "(DHCP)", text(page, R.id.wifirepeater_tv_info));
        type(page, R.id.pppoe_et_pppoename, "alice");
        type(page, R.id.pppoe_et_pppoepwd, "dialup1");
        tap(page, R.id.pppoe_btn_save_pppoe);
        // In the requests these tests match, netPlayMode is 1 with broadBandId for PPPoE, 2 for
        // DHCP and 3 with ipAdress for static.
        Fingers.await(gateway, "/ctrl .*netPlayMode.*1.*broadBandId.*alice.*\"retCode\":0");
        assertTrue(Phone.until(() -> (connected + "(PPPOE)").equals(text(page, R.id.wifirepeater_tv_info)), 15));

        ((TabWidget) page.findViewById(R.id.internetsetting_tw_table)).getChildAt(1).performClick();
        tap(page, R.id.wifirepeater_btn_save_dhcp);
        Fingers.await(gateway, "/ctrl .*\"netPlayMode\":2.*\"retCode\":0");
        assertTrue(Phone.until(() -> (connected + "(DHCP)").equals(text(page, R.id.wifirepeater_tv_info)), 15));
    }

    @Test
    public void aStaticAddressOutsideTheGatewaySubnetIsRefusedThenAGoodOneIsSet() throws Exception {
        Activity page = internetPage(2);
        type(page, R.id.wifirepeaterice_et_ipaddress, "10.0.0.9");
        type(page, R.id.wifirepeaterice_et_static_mask, "255.255.255.0");
        type(page, R.id.wifirepeaterice_et_static_gateway, "10.0.1.1");
        type(page, R.id.wifirepeaterice_et_static_dns1, "10.0.0.1");
        assertEquals(page.getString(R.string.wifirepeater_static_notsamesegment),
                Fingers.tapForToast(page, R.id.wifirepeater_btn_save_staticip));
        type(page, R.id.wifirepeaterice_et_static_gateway, "10.0.0.1");
        tap(page, R.id.wifirepeater_btn_save_staticip);
        Fingers.await(gateway, "/ctrl .*netPlayMode.*3.*ipAdress.*10\\.0\\.0\\.9.*\"retCode\":0");
        String connected = page.getString(R.string.wifirepeater_connect_info);
        assertTrue(Phone.until(() -> (connected + "(静态IP)").equals(text(page, R.id.wifirepeater_tv_info)), 15));
    }

    @Test
    public void theRouterRepeatsANeighboursWifiThenStopsAndLeavesTheAccount() throws Exception {
        // Binds the saved user to the gateway on the cloud, so the later stop has a binding for
        // the awaited deleteGw to remove.
        cloud.type("bind " + SavedLogin.USER + " " + SavedLogin.GW_SN); // bound on its first use
        cloud.await("^bind ");
        Activity page = internetPage(3);
        ListView nets = (ListView) page.findViewById(R.id.routersetting_lv_repterlist);
        // Three rows are expected. Index 0 is the neighbour's network, and index 2 opens manual
        // entry, as anotherNetworkIsTypedByHand shows.
        assertTrue(Phone.until(() -> nets.getChildCount() == 3, 5));
        assertEquals("Neighbour", ((TextView) nets.getChildAt(0).findViewById(R.id.repeatersetting_tv_repter)).getText().toString());
        nets.getChildAt(0).performClick();
        Activity pwd = Phone.next(5);
        assertTrue(pwd instanceof InputWifiActivity);
        type(pwd, R.id.repterwifipwd_et_wifipwd, "short");
        assertEquals(pwd.getString(R.string.msg_wifi_pwdless), Fingers.tapForToast(pwd, R.id.topbar_rl_right));
        type(pwd, R.id.repterwifipwd_et_wifipwd, "neighbour1");
        tap(pwd, R.id.topbar_rl_right);
        // Element 1009 with repeaterCtrl 1 starts wireless repeating of Neighbour, and
        // repeaterCtrl 2 below stops it. The cable test matches element 1016 instead.
        Fingers.await(gateway, "/ctrl .*1009.*repeaterCtrl.*1.*Neighbour.*\"retCode\":0");
        Intent gwList = joinedThenOffToTheGatewayList();
        Phone.until(() -> false, 6); // the user joins the network in the system's picker
        Activity list = Phone.open(gwList); // and comes back
        ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        // Taps the home gateway's row each time the row is shown and no activity has started yet,
        // and ends as soon as one has started, for up to 40. A single early tap would not be
        // enough, as the comment below explains.
        assertTrue(Phone.until(() -> {
            View row = GatewayChoiceTest.row(list, "家庭网关");
            if (phone.peekNextStartedActivity() == null && row != null) {
                row.performClick(); // does nothing while the list searches the LAN; its control password is kept
            }
            return phone.peekNextStartedActivity() != null;
        }, 40));
        Activity main = Phone.next(20);
        assertTrue(main instanceof MainActivity);
        GridView tiles = (GridView) main.findViewById(R.id.routersetting_gl_setting);
        assertTrue(Phone.until(() -> tiles.getChildCount() == 6, 10));
        Fingers.await(gateway, "getlist \\{\"gwSn\":\"" + SavedLogin.GW_SN + "\".*\"eleType\":\"1001\""); // the Wi-Fi switch's state

        // The Manager page is reached again, this time from the main screen rather than the cloud
        // Lan. It now reports the wireless-repeater mode with Neighbour as the current network.
        page = internetPage(managerTile(main, 1), 3);
        assertEquals(page.getString(R.string.wifirepeater_connect_info) + "(无线中继)", text(page, R.id.wifirepeater_tv_info));
        assertEquals("Neighbour", text(page, R.id.repeatersetting_tv_currepter));
        tap(page, R.id.wifirepeater_btn_save_stop);
        RouterWifiTest.confirm();
        // Both results must be seen: the cloud's deleteGw reply and the gateway's 1009 request
        // with repeaterCtrl 2.
        Fingers.await(cloud, "deleteGw -> .*\"retCode\":0");
        Fingers.await(gateway, "/ctrl .*1009.*repeaterCtrl.*2.*\"retCode\":0");
        Dialog note = Fingers.dialogWith(R.id.alert_btn_yes, 10);
        // msg_stop_repeater_success_b1 is formatted with the name of a network; here that name is
        // Home.
        assertEquals(String.format(page.getString(R.string.msg_stop_repeater_success_b1), "Home"), text(note, R.id.alert_tv_content));
        // OK on the stop note must lead to the same picker and gateway list as after starting.
        joinedThenOffToTheGatewayList();
    }

    /**
     * The success note's OK: the phone leaves for the system Wi-Fi picker over the gateway list; the
     * gateway list's intent.
     */
    static Intent joinedThenOffToTheGatewayList() throws Exception {
        // Requires two started activities in this order: first the picker, found by its action,
        // then the gateway list. The list's intent is returned so that the caller can open it
        // later, after its wait.
        Fingers.dialogWith(R.id.alert_btn_yes, 10).findViewById(R.id.alert_btn_yes).performClick();
        ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", phone.getNextStartedActivity().getAction());
        Intent list = phone.getNextStartedActivity();
        assertEquals(GwManagerActivity.class.getName(), list.getComponent().getClassName());
        return list;
    }

    @Test
    public void anotherNetworkIsTypedByHand() throws Exception {
        Activity page = internetPage(3);
        ListView nets = (ListView) page.findViewById(R.id.routersetting_lv_repterlist);
        assertTrue(Phone.until(() -> nets.getChildCount() == 3, 5));
        nets.getChildAt(2).performClick();
        Activity manual = Phone.next(5);
        assertTrue(manual instanceof RepeaterManuInputActivity);
        // An empty network name is refused with msg_wifi_name_empry before any field has been
        // filled in.
        assertEquals(manual.getString(R.string.msg_wifi_name_empry), Fingers.tapForToast(manual, R.id.topbar_rl_right));
        type(manual, R.id.reptermgr_et_wifiname, "Hidden");
        type(manual, R.id.reptermgr_et_wifipwd, "hidden123");
        tap(manual, R.id.topbar_rl_right);
        // The request must carry the name and password as typed, together with encryptMode 5.
        Fingers.await(gateway, "/ctrl .*1009.*repeaterCtrl.*1.*Hidden.*hidden123.*\"encryptMode\":5.*\"retCode\":0");
        joinedThenOffToTheGatewayList();
    }

    @Test
    public void aRouterThatCanRepeatByCableStartsThenStopsAndLeavesTheAccount() throws Exception {
        // what the phone kept when it last switched to this gateway: its capabilities
        CapabilityRouterEntity cap = new CapabilityRouterEntity();
        // Saved before internetPage opens the page. The record has repeater and wireRepeater both
        // set to 1, and the version matches the one the gateway Lan reports.
        cap.setGwSn(SavedLogin.GW_SN);
        cap.setGwVersion("B1V100R009");
        cap.setRepeater(1);
        cap.setWireRepeater(1);
        CommonUtils.saveGwCapability(cap);
        Activity page = internetPage(3);
        tap(page, R.id.routersetting_rl_wired_repeater);
        tap(page, R.id.routersetting_bn_wired_repeater);
        // Element 1016 with repeaterCtrl 1 is the wired start that this test waits for, as opposed
        // to 1009 for the wireless one.
        Fingers.await(gateway, "/ctrl .*1016.*repeaterCtrl.*1.*\"retCode\":0");
        Dialog note = Fingers.dialogWith(R.id.alert_btn_yes, 10);
        assertEquals(page.getString(R.string.msg_start_repeater_success_default), text(note, R.id.alert_tv_content));

        // Reopened through internetPage, the status now shows the wired-repeater mode.
        page = internetPage(3);
        assertEquals(page.getString(R.string.wifirepeater_connect_info) + "(有线中继)", text(page, R.id.wifirepeater_tv_info));
        tap(page, R.id.wifirepeater_btn_save_stop);
        RouterWifiTest.confirm();
        Fingers.await(cloud, "deleteGw -> .*\"retCode\":0");
        Fingers.await(gateway, "/ctrl .*1016.*repeaterCtrl.*2.*\"retCode\":0");
        String stopped = page.getString(R.string.msg_stop_repeater_success_default); // over the start note
        // Fingers.dialogWith is called afresh on every check, so the text comes from whichever
        // dialog it returns at that moment; the check repeats until the stop text appears, for up
        // to 10.
        assertTrue(Phone.until(() -> stopped.equals(text(Fingers.dialogWith(R.id.alert_btn_yes, 10), R.id.alert_tv_content)), 10));
    }
}
