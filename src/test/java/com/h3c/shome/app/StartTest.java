/*
 * Checks the launch screens one Activity at a time under Robolectric: the guide pages on a first
 * run, the skip to the splash once the versionCode preference is set, and the sign-in screen's
 * fields. resolve turns each started intent into the class of the activity it would open.
 */
package com.h3c.shome.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.login.GuidePageActivity;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher's guide pages, the splash, the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Asks the package manager which activity the intent opens and returns its class name, or null
     * when none matches, so assertEquals reports a mismatch instead of throwing.
     */
    private static String resolve(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void firstRunShowsTheGuidePagesAndTheirButtonOpensTheSplash() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guidepg_vp_content);
        assertEquals(4, pages.getAdapter().getCount());

        guide.findViewById(R.id.guidepg_btn_login).performClick();
        // The intent the guide started, read from its shadow; it is null if the click started
        // nothing.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), resolve(next));
        // the guide is shown once per app version
        assertEquals(1, AppContext.applicationContext.getSharedPreferences("versionCode", Context.MODE_PRIVATE)
                .getInt("versionCode", 0));
    }

    @Test
    public void laterRunsGoStraightToTheSplash() {
        // Writes 1, the value the first-run test sees stored after the button click, so the guide
        // treats itself as already shown.
        AppContext.applicationContext.getSharedPreferences("versionCode", Context.MODE_PRIVATE).edit()
                .putInt("versionCode", 1).commit();
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        assertEquals(LogoActivity.class.getName(), resolve(shadowOf(guide).getNextStartedActivity()));
        // During setup the guide both starts the splash and finishes itself.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void signInScreenShowsItsFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.login_et_username));
        assertNotNull((EditText) login.findViewById(R.id.login_et_userpwd));
        assertNotNull((Button) login.findViewById(R.id.login_btn_login));
        // An intent carrying only the action "LoginActivity" must resolve to this screen through
        // an intent filter.
        assertEquals(LoginActivity.class.getName(), resolve(new Intent("LoginActivity")));
    }
}
