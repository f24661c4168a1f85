package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.route.RouterSettingActivity;
import com.h3c.shome.app.ui.route.WifiSettingActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The router settings page, opened from the router tile on Home of a gateway with devices. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingPageTest extends OnTheHomeLan {

    /** The page that the router tile on Home opens. */
    static Activity routerPage() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        ArrayList<View> tiles = new ArrayList<View>();
        Phone.until(() -> { // and the app is ready: until its websocket is up, its requests fail at once
            main.getWindow().getDecorView().findViewsWithText(tiles, "routeManage", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !tiles.isEmpty() && NetWorkStateService.isAppNormal();
        }, 10);
        tiles.get(0).performClick();
        return Phone.next(5);
    }

    static Activity wifiPage(Activity page) throws Exception {
        GridView grid = (GridView) page.findViewById(R.id.routersetting_gl_setting);
        Phone.until(() -> grid.getChildCount() == 6, 5);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Phone.next(5);
    }

    @Test
    public void theRouterTileOpensItsSettingsWhereWifiAndTheLightAreSwitchedOff() throws Exception {
        Activity page = routerPage();
        assertTrue(page instanceof RouterSettingActivity);

        assertTrue(Phone.until(() -> page.findViewById(R.id.routersetting_iv_sc_wifi).isSelected(), 10));
        int shown = ShadowToast.shownToastCount();
        tap(page, R.id.routersetting_rl_sc_wifi);
        RouterWifiTest.confirm();
        Fingers.await(gateway, "/ctrl .*1001.*\"wifiStatusCtrl\":1.*\"retCode\":0");
        assertTrue(!page.findViewById(R.id.routersetting_iv_sc_wifi).isSelected());
        assertTrue(Phone.until(() -> page.findViewById(R.id.routersetting_iv_sc_light).isSelected(), 10));
        tap(page, R.id.routersetting_rl_sc_light);
        Fingers.await(gateway, "/ctrl .*1010.*\"ledMode\":1.*\"retCode\":0");
        // Both replies reach the page, a toast each, before the Wi-Fi page opens; one that came
        // later would go to that page before its fragments are attached.
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() == shown + 2, 10));
        assertEquals(page.getString(R.string.msg_route_cmd_successed), ShadowToast.getTextOfLatestToast());

        assertTrue(wifiPage(page) instanceof WifiSettingActivity);
    }

    @Test
    public void aSingleBandRouterSavesItsSignalWithTheChannelItReported() throws Exception {
        gateway.stop();
        gateway = Lan.gateway(); // with its Wi-Fi on
        Activity wifi = wifiPage(routerPage());
        tap(wifi, R.id.wifisetting_rbtn_advan);
        assertTrue(Phone.until(() -> "AUTO".equals(RouterWifiTest.text(wifi, R.id.advancedsetting_tv_subchannel)), 10));
        tap(wifi, R.id.advancedsetting_btn_save_shome);
        RouterWifiTest.confirm();
        Fingers.await(gateway, "/ctrl .*1005.*\"channelCtrl\\\\?\":\\\\?\"?0.*\"retCode\":0");
    }
}
