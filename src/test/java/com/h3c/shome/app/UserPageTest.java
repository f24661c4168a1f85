/*
 * Checks the Settings user page with the account that SavedLogin seeds before each test. It covers
 * changing the password, the two ways a change is refused, and logging out. userPage drives the
 * main screen to that page; Fingers' tap, type and tapForToast act for the user.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.tapForToast;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.setting.ModifyPwdActivity;
import com.h3c.shome.app.ui.setting.UserManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The user page in Settings: change the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest extends OnTheHomeLan {

    @Before
    public void signedIn() throws Exception {
        SavedLogin.seed(cloud);
    }

    /** The main screen's Settings tab, its user entry: the user page. */
    static Activity userPage() throws Exception {
        // Taps the Settings tab, then its user entry. Phone.next(5) waits for the screen that
        // entry starts, which must be the user page showing the seeded user name.
        Activity main = SavedLogin.mainScreen();
        tap(main, R.id.main_rbtn_settingpage);
        tap(main, R.id.setting_ll_usermgr);
        Activity page = Phone.next(5);
        assertTrue(page instanceof UserManageActivity);
        assertEquals(SavedLogin.USER, ((TextView) page.findViewById(R.id.usermanage_tv_username)).getText().toString());
        return page;
    }

    @Test
    public void theUserChangesThePasswordAndIsSignedInAgainWithTheNewOne() throws Exception {
        Activity page = userPage();
        tap(page, R.id.usermanager_ll_modpwd);
        Activity mod = Phone.next(5);
        assertTrue(mod instanceof ModifyPwdActivity);
        // secret1 must match the seeded password, since the refusal test finds its hash still
        // saved.
        type(mod, R.id.modifypwd_et_useroldpwd, "secret1");
        type(mod, R.id.modifypwd_et_usernewpwd, "secret2");
        tap(mod, R.id.modifypwd_btn_ok);

        // On success the screen closes and a success toast shows. The app then signs in again with
        // the new password, so the latest toast is the sign-in message and the saved user holds
        // the MD5 of secret2.
        assertTrue(Phone.until(mod::isFinishing, 10));
        assertTrue(ShadowToast.showedToast(mod.getString(R.string.msg_modifypwd_suc)));
        assertEquals(mod.getString(R.string.msg_login_suc), ShadowToast.getTextOfLatestToast());
        assertEquals(CommonUtils.encryptMD5("secret2"), CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void aWrongOldPasswordOrTheSameNewOneChangesNothing() throws Exception {
        Activity page = userPage();
        tap(page, R.id.usermanager_ll_modpwd);
        Activity mod = Phone.next(5);
        type(mod, R.id.modifypwd_et_useroldpwd, "secret9");
        type(mod, R.id.modifypwd_et_usernewpwd, "secret2");
        // A wrong old password (secret9) is refused with RET_OLDPWD_ERROR's message, read from the
        // toast the tap shows.
        assertEquals(RetCodeEnum.RET_OLDPWD_ERROR.getErrMsg(), tapForToast(mod, R.id.modifypwd_btn_ok));
        type(mod, R.id.modifypwd_et_useroldpwd, "secret1");
        // Equal old and new passwords are refused with the same-password message, and the
        // new-password field is emptied.
        type(mod, R.id.modifypwd_et_usernewpwd, "secret1");
        assertEquals(mod.getString(R.string.msg_mod_pwd_same), tapForToast(mod, R.id.modifypwd_btn_ok));
        assertEquals("", ((EditText) mod.findViewById(R.id.modifypwd_et_usernewpwd)).getText().toString());
        assertTrue(!mod.isFinishing());
        // After both refusals the screen stays open and the saved hash is still the MD5 of
        // secret1.
        assertEquals(CommonUtils.encryptMD5("secret1"), CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void loggingOutForgetsTheAccountAndTheNextStartAsksToSignIn() throws Exception {
        Activity page = userPage();
        tap(page, R.id.usermanager_tv_logout);
        Dialog ask = Fingers.dialogWith(R.id.alert_noinput_btn_yes, 5);
        assertEquals(page.getString(R.string.are_you_sure_logout),
                ((TextView) ask.findViewById(R.id.alert_noinput_tv_content)).getText().toString());
        ask.findViewById(R.id.alert_noinput_btn_yes).performClick();
        // Confirming opens the sign-in screen and clears the saved user's name, so the next start
        // lands on the sign-in screen again.
        assertTrue(Phone.next(5) instanceof LoginActivity);
        UserEntity saved = CommonUtils.getLastLoginUser();
        assertNull(saved.getUserName());

        assertTrue(LoginTest.loginScreen() instanceof LoginActivity);
    }
}
