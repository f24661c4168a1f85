/*
 * Drives account registration on the register screen against a cloud Lan started once for the
 * whole class. The user enters a phone number, an SMS code read back through Fingers.smsCode, and
 * a password. One test completes a registration and checks that the saved login holds the
 * password's MD5. The other test works through the refusals in order on a single screen: a number
 * already taken, a wrong code, a code sent for a different number, and an aged code.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.login.RegisterActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering an account with a code sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        cloud = Lan.cloud();
    }

    @AfterClass
    public static void off() throws Exception {
        cloud.stop();
    }

    /** A new phone's splash, the sign-in screen, its register button: the register screen. */
    static Activity registerScreen() throws Exception {
        // setup() takes the splash through create, start and resume. The assertion then requires
        // that the next started activity is the sign-in screen.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity login = Phone.next(10);
        assertTrue(login instanceof LoginActivity);
        tap(login, R.id.login_btn_register);
        Activity reg = Phone.next(5);
        assertTrue(reg instanceof RegisterActivity);
        return reg;
    }

    @Test
    public void aNewUserRegistersWithTheCodeSentBySmsAndIsSignedIn() throws Exception {
        Activity reg = registerScreen();
        type(reg, R.id.userregister_et_username, "13900139000");
        String code = Fingers.smsCode(cloud, reg, R.id.userregister_btn_authcode, "13900139000");
        type(reg, R.id.userregister_et_authcode, code);
        type(reg, R.id.userregister_et_userpwd, "newpass1");
        tap(reg, R.id.userregister_btn_ok);

        assertTrue(Phone.next(20) instanceof GwManagerActivity);
        assertEquals(reg.getString(R.string.msg_reg_suc), ShadowToast.getTextOfLatestToast());
        // The saved password is compared with encryptMD5 of the same text, because the login
        // record keeps the hash and not the plain password.
        assertEquals(CommonUtils.encryptMD5("newpass1"), CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void noCodeForANumberAlreadyRegisteredAndAWrongCodeACodeForAnotherNumberOrAnExpiredOneIsRefused() throws Exception {
        // Puts 13700137000 on the cloud and waits for the cloud to echo the command, so the code
        // request below meets an existing user.
        cloud.type("user 13700137000 secret1");
        cloud.await("^user 13700137000");
        Activity reg = registerScreen();
        type(reg, R.id.userregister_et_username, "13700137000");
        tap(reg, R.id.userregister_btn_authcode);
        assertTrue(Phone.until(() -> RetMsgCodeEnum.RET_MSG_USER_EXIST.getMessage().equals(
                ShadowToast.getTextOfLatestToast()), 10));

        type(reg, R.id.userregister_et_username, "13900139001");
        String code = Fingers.smsCode(cloud, reg, R.id.userregister_btn_authcode, "13900139001");
        type(reg, R.id.userregister_et_userpwd, "newpass1");
        // Always picks a different six-digit code from the one sent: 000001 if the real code is
        // 000000, and 000000 otherwise.
        type(reg, R.id.userregister_et_authcode, code.equals("000000") ? "000001" : "000000");
        tap(reg, R.id.userregister_btn_ok);
        assertEquals(reg.getString(R.string.msg_code_is_wrong), ShadowToast.getTextOfLatestToast());

        // The right code, but now under a number other than the one it was sent to; the app
        // refuses it with msg_user_changed.
        type(reg, R.id.userregister_et_authcode, code);
        type(reg, R.id.userregister_et_username, "13900139002");
        tap(reg, R.id.userregister_btn_ok);
        assertEquals(reg.getString(R.string.msg_user_changed), ShadowToast.getTextOfLatestToast());

        type(reg, R.id.userregister_et_username, "13900139001");
        // Moves the main looper's clock on by five minutes without waiting in real time, so the
        // code for 13900139001 is aged when it is submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        tap(reg, R.id.userregister_btn_ok);
        assertEquals(reg.getString(R.string.msg_code_is_aged), ShadowToast.getTextOfLatestToast());

        // The condition never holds, so the call only spends its limit of 2. After that, no
        // refused attempt may have started an activity.
        Phone.until(() -> false, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
