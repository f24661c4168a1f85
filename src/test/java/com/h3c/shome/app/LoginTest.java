package com.h3c.shome.app;

import static com.h3c.shome.app.Fingers.tap;
import static com.h3c.shome.app.Fingers.tapForToast;
import static com.h3c.shome.app.Fingers.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.login.LogoActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in with an account that the cloud holds. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    Lan cloud;

    @Before
    public void lan() throws Exception {
        cloud = Lan.cloud();
        cloud.type("user 13800138000 secret1");
        cloud.await("^user 13800138000");
    }

    @After
    public void off() throws Exception {
        cloud.stop();
    }

    /** A new phone's splash leads to the sign-in screen. */
    static Activity loginScreen() throws Exception {
        // setup runs the splash through create, start and resume; the sign-in screen it starts is
        // picked up within 10 s.
        Robolectric.buildActivity(LogoActivity.class).setup();
        Activity login = Phone.next(10);
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void aNewPhoneSignsInAndGoesOnToChooseTheGateway() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.login_et_username, "13800138000");
        type(login, R.id.login_et_userpwd, "secret1");
        tap(login, R.id.login_btn_login);

        assertTrue(Phone.next(20) instanceof GwManagerActivity);
        assertEquals("13800138000", CommonUtils.getLastLoginUser().getUserName());
        // The stored password is the MD5 of what was typed, not the text itself.
        assertEquals(CommonUtils.encryptMD5("secret1"), CommonUtils.getLastLoginUser().getUserPassword());
    }

    @Test
    public void wrongPasswordsAreRefusedCountingDownTheAttemptsLeftUntilTheAccountIsLocked() throws Exception {
        Activity login = loginScreen();
        // Ten digits fail the local number check before anything is sent.
        type(login, R.id.login_et_username, "1380013800");
        type(login, R.id.login_et_userpwd, "secret1");
        assertEquals(login.getString(R.string.msg_pn_format_wrong), tapForToast(login, R.id.login_btn_login));
        type(login, R.id.login_et_username, "13600136000");
        // A well-formed number that the cloud does not hold gets the cloud's not-exist message.
        assertEquals(RetCodeEnum.RET_USER_NOT_EXIST.getErrMsg(), tapForToast(login, R.id.login_btn_login));

        type(login, R.id.login_et_username, "13800138000");
        type(login, R.id.login_et_userpwd, "secret2");
        // The first four wrong passwords give the plain failure message, the next five count down
        // from 5 to 1, and the tenth gets the lockout message.
        for (int i = 1; i <= 4; i++) {
            assertEquals(RetCodeEnum.RET_LOGIN_FAILED.getErrMsg(), tapForToast(login, R.id.login_btn_login));
        }
        for (int left = 5; left >= 1; left--) {
            assertEquals("登录次数还剩" + left + "次", tapForToast(login, R.id.login_btn_login));
        }
        assertEquals("超出所限次数，请重置密码或等24小时后再重试", tapForToast(login, R.id.login_btn_login));
        // None of the refusals started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withTheCloudOutOfReachItOffersToGoOnOnTheHomeNetwork() throws Exception {
        Activity login = loginScreen();
        // Stopped after the sign-in screen is up, so only the sign-in request finds the cloud
        // gone.
        cloud.stop();
        type(login, R.id.login_et_username, "13800138000");
        type(login, R.id.login_et_userpwd, "secret1");
        tap(login, R.id.login_btn_login);
        // Waits up to 15 s for a dialog that holds the yes button.
        Dialog alert = Fingers.dialogWith(R.id.alert_noinput_btn_yes, 15);
        assertEquals(login.getString(R.string.msg_gateway_local_login),
                ((TextView) alert.findViewById(R.id.alert_noinput_tv_content)).getText().toString());
        alert.findViewById(R.id.alert_noinput_btn_yes).performClick();
        assertTrue(Phone.next(5) instanceof GwManagerActivity);
    }
}
