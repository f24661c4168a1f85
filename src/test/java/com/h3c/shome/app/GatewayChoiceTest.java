package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gateway manager: gateways found on the LAN, chosen with the control password, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GatewayChoiceTest {

    static final String SN = "219801A0TY9C00000001";
    static Lan gateway;
    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009", "--name", "router");
        cloud = Lan.cloud();
    }

    @AfterClass
    public static void off() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /** The account signed in before, no gateway chosen yet: the splash opens the manager. */
    static Activity manager() throws Exception {
        cloud.type("user " + SavedLogin.USER + " secret1");
        cloud.await("^user " + SavedLogin.USER);
        UserEntity u = new UserEntity();
        u.setUserName(SavedLogin.USER);
        u.setUserPassword(CommonUtils.encryptMD5("secret1"));
        CommonUtils.updateByNameAndGw(u);
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity mgr = Phone.next(20);
        assertTrue(mgr instanceof GwManagerActivity);
        return mgr;
    }

    /** The row of the list that names the gateway, once the search ended (its spinner gone). */
    static View row(Activity mgr, String name) throws Exception {
        PullToRefreshListView ptr = mgr.findViewById(R.id.gwlist_ptrlv_gw);
        ListView list = ptr.getRefreshableView();
        Phone.until(() -> false, 1);
        ViewGroup header = (ViewGroup) ptr.getChildAt(0);
        assertTrue(Phone.until(() -> header.getChildAt(0).getVisibility() == View.GONE, 40));
        View[] found = new View[1];
        Phone.until(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.itemgwlist_tv_name);
                if (t != null && name.equals(t.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 20);
        assertTrue("no row " + name, found[0] != null);
        return found[0];
    }

    @Test
    public void theGatewayFoundOnTheLanIsChosenWithItsControlPasswordAndBound() throws Exception {
        Activity mgr = manager();
        row(mgr, "router").performClick();
        Dialog ask = Fingers.dialogWith(R.id.inputgwpwd_btn_yes, 20);
        ((TextView) ask.findViewById(R.id.inputgwpwd_et_ctrlpwd)).setText("admin");
        ask.findViewById(R.id.inputgwpwd_btn_yes).performClick();

        assertTrue(Phone.next(20) instanceof MainActivity);
        assertEquals(SN, CommonUtils.getLastLoginGwInfo().getGateWaySn());
        assertEquals(SN, CommonUtils.getLastLoginUser().getGwSn());
        Fingers.await(cloud, "bindGw " + SavedLogin.USER + " -> .*\"retCode\":0");
    }
}
