/*
 * Checks the forgotten-password flow, reached from the sign-in screen's link, against a Lan cloud.
 * The cloud holds the account 13800138000 with password secret1, created once for the class. One
 * test reads the SMS code from the cloud, sets secret2 and signs in with it. The other covers an
 * unknown number, a wrong code and a new password that is too short.
 */
package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.tapForToast;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.ui.login.ForgetPwdActivity;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.SetNewPwdActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A user who forgot the password sets a new one with a code sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    /**
     * Shared by both tests. The first test changes the password to secret2; the second never signs
     * in, so it doesn't depend on which password is current.
     */
    static Lan cloud;

    @BeforeClass
    public static void lan() throws Exception {
        cloud = Lan.cloud();
        cloud.type("user 13800138000 secret1");
        // The tests start only once the cloud reports that the account exists.
        cloud.await("^user 13800138000");
    }

    @AfterClass
    public static void off() throws Exception {
        cloud.stop();
    }

    /** The sign-in screen's "forgot password" link. */
    static Activity forgetScreen() throws Exception {
        Activity login = LoginTest.loginScreen();
        tap(login, R.id.login_tv_forgetpwd);
        Activity forget = Phone.next(5);
        assertTrue(forget instanceof ForgetPwdActivity);
        return forget;
    }

    @Test
    public void aCodeBySmsLetsTheUserSetANewPasswordWhichThenSignsIn() throws Exception {
        Activity forget = forgetScreen();
        type(forget, R.id.forgetpwd_et_username, "13800138000");
        // smsCode waits for the button to stop taking taps, then reads the six-digit code the
        // cloud logged for this number.
        String code = Fingers.smsCode(cloud, forget, R.id.forgetpwd_btn_authcode, "13800138000");
        type(forget, R.id.forgetpwd_et_authcode, code);
        tap(forget, R.id.forgetpwd_btn_ok);
        Activity set = Phone.next(5);
        assertTrue(set instanceof SetNewPwdActivity);
        // The new-password screen carries over the number typed on the previous screen.
        assertEquals("13800138000", ((TextView) set.findViewById(R.id.setnewpwd_tv_username)).getText().toString());

        type(set, R.id.setnewpwd_et_usernewpwd, "secret2");
        tap(set, R.id.setnewpwd_btn_ok);
        // After saving, the app must return to sign-in with the success toast and the number
        // already filled in.
        Activity login = Phone.next(10);
        assertTrue(login instanceof LoginActivity);
        assertEquals(set.getString(R.string.msg_setnewpwd_suc), ShadowToast.getTextOfLatestToast());
        assertEquals("13800138000", ((EditText) login.findViewById(R.id.login_et_username)).getText().toString());
        tap(login, R.id.login_btn_login);
        assertTrue(Phone.next(10) instanceof GwManagerActivity);
        // Signing in reaches the gateway manager, and the stored password is the encrypted
        // secret2, not secret1.
        assertEquals(CommonUtils.encryptMD5("secret2"), CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void noCodeForAnUnknownNumberAWrongCodeIsRefusedAndTheNewPasswordMustBeLongEnough() throws Exception {
        Activity forget = forgetScreen();
        type(forget, R.id.forgetpwd_et_username, "13600136000");
        // An unknown number gets the user-not-exist message, and no code is sent.
        assertEquals(RetMsgCodeEnum.RET_MSG_USER_NOT_EXIST.getMessage(),
                tapForToast(forget, R.id.forgetpwd_btn_authcode));

        type(forget, R.id.forgetpwd_et_username, "13800138000");
        String code = Fingers.smsCode(cloud, forget, R.id.forgetpwd_btn_authcode, "13800138000");
        // Picks a six-digit code that surely differs from the real one: 000000, or 000001 if the
        // real code is 000000.
        type(forget, R.id.forgetpwd_et_authcode, code.equals("000000") ? "000001" : "000000");
        assertEquals(forget.getString(R.string.msg_code_is_wrong), tapForToast(forget, R.id.forgetpwd_btn_ok));
        type(forget, R.id.forgetpwd_et_authcode, code);
        tap(forget, R.id.forgetpwd_btn_ok);
        Activity set = Phone.next(5);

        type(set, R.id.setnewpwd_et_usernewpwd, "abc12");
        // abc12 has five characters and is refused, and the field is cleared so the user must type
        // it again.
        assertEquals(set.getString(R.string.msg_pwd_length_less), tapForToast(set, R.id.setnewpwd_btn_ok));
        assertEquals("", ((EditText) set.findViewById(R.id.setnewpwd_et_usernewpwd)).getText().toString());
    }
}
