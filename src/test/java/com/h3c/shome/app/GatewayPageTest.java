/*
 * Follows one user from the main screen's gateway switch dialog to the gateway's own page. The
 * gateway reports version B1V100R009, offers B1V100R010 and is named router. The page is reached
 * by tapping the router row until an activity start is recorded, and is then opened from that
 * intent. On the page, a blank name is refused with a toast, and study is sent to the gateway and
 * shown. The upgrade is confirmed, and the test waits for the success text.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.setting.GateWayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The gateway's own page: its name changed, its system upgraded to the newer version on offer. */
@RunWith(RobolectricTestRunner.class)
public class GatewayPageTest extends OnTheHomeLan {

    @BeforeClass
    public static void lan() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009", "--best-version", "B1V100R010", "--name", "router");
        cloud = Lan.cloud();
    }

    /**
     * The visible text of the screen's text view with this id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theUserRenamesTheGatewayAndUpgradesItsSystem() throws Exception {
        SavedLogin.seed(cloud);
        Activity main = SavedLogin.mainScreen();
        tap(main, R.id.routersetting_rl_changerouter); // the router page's gateway switch
        Dialog gateways = Fingers.dialogWith(R.id.gwswitchdg_ptrlv_gw, 5);
        ListView list = ((PullToRefreshListView) gateways.findViewById(R.id.gwswitchdg_ptrlv_gw)).getRefreshableView();
        // opened carries the intent out of the lambda. Each getNextStartedActivity call takes an
        // intent off the recorded list, so the result is kept rather than read again.
        Intent[] opened = new Intent[1];
        // Taps the router row on each check and stops once an activity start is recorded, within
        // 40 s.
        Phone.until(() -> {
            View row = GatewayChoiceTest.row(list, "router"); // the gateway in use: its page, once the search ends
            if (row != null) {
                row.performClick();
            }
            return (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        }, 40);
        Activity page = Phone.open(opened[0]);
        assertTrue(page instanceof GateWayActivity);

        tap(page, R.id.gateway_rl_gwname);
        Dialog name = Fingers.dialogWith(R.id.dialog_btn_yes, 5);
        ((TextView) name.findViewById(R.id.dialog_editText)).setText("");
        int toasts = ShadowToast.shownToastCount();
        name.findViewById(R.id.dialog_btn_yes).performClick();
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() > toasts, 5));
        assertEquals(page.getString(R.string.msg_gateway_name_empty), ShadowToast.getTextOfLatestToast());
        ((TextView) name.findViewById(R.id.dialog_editText)).setText("study");
        name.findViewById(R.id.dialog_btn_yes).performClick();
        // The gateway must log a modgwname request with the new name, and both the page and the
        // current gateway info then show study.
        Fingers.await(gateway, "modgwname .*\"gwName\":\"study\"");
        assertTrue(Phone.until(() -> "study".equals(text(page, R.id.gateway_et_gwname)), 10));
        assertEquals("study", AbsSmartHomeHttp.curGwInfo.getGateWayName());

        // The newest version appears some time after the page opens, hence the wait; the installed
        // version is shown on the update label.
        assertTrue(Phone.until(() -> "B1V100R010".equals(text(page, R.id.gateway_tv_version_best)), 10));
        assertEquals("B1V100R009", text(page, R.id.gateway_tv_gwupdate));
        tap(page, R.id.gateway_btn_gwupdate);
        // Confirms the upgrade in the dialog that has no input field.
        Fingers.dialogWith(R.id.alert_noinput_btn_yes, 5).findViewById(R.id.alert_noinput_btn_yes).performClick();
        // Allows up to 20 s for the success text to replace the update info.
        assertTrue(Phone.until(() -> page.getString(R.string.msg_gateway_update_success_info)
                .equals(text(page, R.id.gateway_tv_undate_info)), 20));
    }
}
