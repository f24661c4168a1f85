/*
 * Tests the gateway manager against a Lan gateway that reports version B1V100R009 and the name
 * router, plus a cloud; both are inherited static fields set once for the class. manager() stores
 * an account that chose an old gateway serial, with a local record for it. It then launches the
 * splash screen, which must land on the manager. The single test deletes the old gateway, then
 * chooses router with a wrong and then the right control password. Last, it checks that the
 * gateway in use is refused for deletion.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.tapForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.GwDeleteActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gateway manager: gateways found on the LAN, chosen with the control password, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GatewayChoiceTest extends OnTheHomeLan {

    /**
     * SN is the serial that the chosen gateway must end up stored under; OLD_SN is bound on the
     * cloud and stored on the phone only.
     */
    static final String SN = "219801A0TY9C00000001";
    static final String OLD_SN = "219801A0TY9C00000009";
    @BeforeClass
    public static void lan() throws Exception {
        gateway = Lan.gateway("--version", "B1V100R009", "--name", "router");
        cloud = Lan.cloud();
    }

    /**
     * The account signed in before and chose an old gateway, now gone from the LAN (a new router
     * took its place): the splash finds it offline and opens the gateway manager.
     */
    static Activity manager() throws Exception {
        cloud.type("user " + SavedLogin.USER + " secret1");
        cloud.await("^user " + SavedLogin.USER);
        cloud.type("bind " + SavedLogin.USER + " " + OLD_SN);
        cloud.await("^bind ");
        // The old gateway's record points at the LAN gateway's IP, with control password admin.
        GWInfoEntity old = new GWInfoEntity();
        old.setGateWaySn(OLD_SN);
        old.setGateWayName("old");
        old.setIpAddress(Lan.GATEWAY_IP);
        old.setGateWayVer("B1V100R009");
        old.setPasswd(CommonUtils.encryptMD5("admin"));
        CommonUtils.updateGwInfo(old);
        UserEntity u = new UserEntity();
        u.setUserName(SavedLogin.USER);
        u.setUserPassword(CommonUtils.encryptMD5("secret1"));
        // Saving the user twice records a sign-in first, then the choice of OLD_SN.
        CommonUtils.updateByNameAndGw(u); // signed in
        u.setGwSn(OLD_SN);
        CommonUtils.updateByNameAndGw(u); // then chose the old gateway
        // setup() takes the splash screen through create, start and resume; the manager it opens
        // must appear within 20 s.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity mgr = Phone.next(20);
        assertTrue(mgr instanceof GwManagerActivity);
        return mgr;
    }

    /** A finger pulls the list down and lets go. */
    static void pullDown(View list) {
        // One down at y 100, twelve moves in 50 px steps from 150 to 700, and an up at 700, all at
        // x 100 with one timestamp.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** The row of the manager's list that names the gateway, or null. */
    static View row(Activity mgr, String name) {
        // The pull view wraps a ListView, and the search goes through that inner list.
        return row(((PullToRefreshListView) mgr.findViewById(R.id.gwlist_ptrlv_gw)).getRefreshableView(), name);
    }

    static View row(ListView list, String name) {
        // populateItems lays out the adapter's rows, so getChildAt can see them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows that lack the name view are skipped rather than failing.
            TextView t = list.getChildAt(i).findViewById(R.id.itemgwlist_tv_name);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the gateway's row until the app asks for its control password (it waits while searching). */
    static Dialog choose(Activity mgr, String name) throws Exception {
        // On each check the row is found again and tapped if shown; the wait ends, within 40 s,
        // once any dialog is showing.
        Phone.until(() -> {
            View r = row(mgr, name);
            if (r != null) {
                r.performClick();
            }
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        }, 40);
        // The shown dialog must be the password one, with its OK button.
        return Fingers.dialogWith(R.id.inputgwpwd_btn_yes, 20);
    }

    @Test
    public void theOldGatewayIsDeletedAndTheOneFoundOnTheLanChosenWithItsControlPasswordAskedAgainWhenWrong() throws Exception {
        Activity mgr = manager();
        pullDown(mgr.findViewById(R.id.gwlist_ptrlv_gw));
        assertTrue(Phone.until(() -> row(mgr, "router") != null, 20));
        tap(mgr, R.id.topbar_rl_right);
        Activity del = Phone.next(5);
        assertTrue(del instanceof GwDeleteActivity);
        // Exactly one gateway can be deleted; after it is deleted, the old serial's IP lookup
        // returns an empty string.
        assertEquals(1, ((ListView) del.findViewById(R.id.gwdelete_lv_gw)).getAdapter().getCount());
        assertEquals(del.getString(R.string.select_gw_before_del), tapForToast(del, R.id.bottombar_rl_right));
        tap(del, R.id.bottombar_rl_left); // all
        tap(del, R.id.bottombar_rl_right);
        // The cloud must log a deleteGw request that was answered with retCode 0.
        Fingers.await(cloud, "deleteGw .*-> .*\"retCode\":0");
        assertEquals("", CommonUtils.getGwIpBySn(OLD_SN));
        // Only the delete screen closes; the manager stays open for choosing.
        assertTrue(del.isFinishing() && !mgr.isFinishing());

        Dialog ask = choose(mgr, "router");
        ((TextView) ask.findViewById(R.id.inputgwpwd_et_ctrlpwd)).setText("wrong");
        int toasts = ShadowToast.shownToastCount();
        ask.findViewById(R.id.inputgwpwd_btn_yes).performClick();
        assertTrue(Phone.until(() -> ShadowToast.shownToastCount() > toasts, 10));
        // A wrong control password gives the control-password error toast, and the dialog then
        // shows again.
        assertEquals(RetCodeEnum.RET_CTRLPASSWORD_ERR.getErrMsg(), ShadowToast.getTextOfLatestToast());
        ask = Fingers.dialogWith(R.id.inputgwpwd_btn_yes, 5); // asked again
        ((TextView) ask.findViewById(R.id.inputgwpwd_et_ctrlpwd)).setText("admin");
        ask.findViewById(R.id.inputgwpwd_btn_yes).performClick();

        Activity main = Phone.next(20);
        assertTrue(main instanceof MainActivity);
        // The chosen gateway is saved both as the last gateway and as the user's gateway, and the
        // cloud must log the binding.
        assertEquals(SN, CommonUtils.getLastLoginGwInfo().getGateWaySn());
        assertEquals(SN, CommonUtils.getLastLoginUser().getGwSn());
        Fingers.await(cloud, "bindGw " + SavedLogin.USER + " -> .*\"retCode\":0");

        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_gwmgr);
        Activity again = Phone.next(5); // the one gateway left is the one in use: not to be deleted
        assertEquals(again.getString(R.string.msg_not_gw_to_delete_noself), tapForToast(again, R.id.topbar_rl_right));
    }
}
