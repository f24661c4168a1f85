/*
 * Starts the cloud once with its upgrade flag set to 1. The sign-in screen must then show the
 * not-supported dialog, and its yes button must open a view intent for the download page and close
 * the screen.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cloud's upgrade flag: an app version that it no longer serves must be replaced. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFlagTest {

    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        cloud = Lan.cloud("--upgrade-flag", "1");
    }

    @AfterClass
    public static void off() throws Exception {
        cloud.stop();
    }

    @Test
    public void theSignInScreenSendsTheUserToTheDownloadPageAndCloses() throws Exception {
        Activity login = LoginTest.loginScreen();
        Dialog must = Fingers.dialogWith(R.id.alert_btn_yes, 10);
        assertEquals(login.getString(R.string.msg_notsupport_appv1),
                ((TextView) must.findViewById(R.id.alert_tv_content)).getText().toString());
        must.findViewById(R.id.alert_btn_yes).performClick();

        // The download page arrives as an ACTION_VIEW intent, read from the application's shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://192.168.50.3/rest/magic/getApp", page.getDataString());
        assertTrue(login.isFinishing());
    }
}
