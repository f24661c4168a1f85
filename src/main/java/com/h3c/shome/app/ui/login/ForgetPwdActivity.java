/*
 * Drives a password-reset screen in which the phone number is checked first and a verification
 * code is then requested for it. Tapping the code button validates the number and sends a user
 * query; a USER_EXIST reply in success triggers getAuthCode, and a six-character code reply is
 * stored in authCode and starts both the 60-second resend timer and the five-minute expiry timer.
 * When the expiry timer ends it overwrites authCode with the marker "codeAged". Tapping OK checks
 * the number, the typed code and the stored code in that order before opening SetNewPwdActivity
 * with the username.
 */
package com.h3c.shome.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CodeCountDownTimer;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.EditForBtnWatcher;
import com.h3c.shome.app.common.GetcodeBtnTextWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.RetMsgCodeEnum;
import com.h3c.shome.app.ui.AsyncActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * CLassNmae:ForgetPwdActivity
 * 
 * @TODO: 忘记密码?界面
 */
public class ForgetPwdActivity extends AsyncActivity {

    @BindView(id = R.id.forgetpwd_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.forgetpwd_et_username, click = false)
    EditText mEtUserName;
    @BindView(id = R.id.forgetpwd_et_authcode, click = false)
    EditText mEtAuthCode;
    @BindView(id = R.id.forgetpwd_btn_authcode, click = true)
    Button mBtnAuthCode;
    @BindView(id = R.id.forgetpwd_btn_ok, click = true)
    Button mBtnOk;

    private GetcodeBtnTextWatcher watcher;
    /* 获取验证码间隔时间 */
    private static final int AUTHCODE_TIME_INTERVAL = 1000;
    /* 重新获取验证码间隔时间 */
    private static final int AUTHCODE_GETAGAIN_TIME = 60 * 1000;
    /* 验证码有效时间 */
    private static final int AUTHCODE_AGING_TIME = 5 * 60 * 1000;
    // 验证码
    private String authCode = null;
    private CodeAgedTimer agedTimer;
    private CodeCountDownTimer timer;
    // 用户服务
    private UserService us;

    /**
     * Looks up the user service once per instance; userQuery and getAuthCode send their requests
     * through it.
     */
    public ForgetPwdActivity() {
        us = (UserService) ServiceFactory
                .getService(ServiceType.USER_SERVICE);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_forgetpwd);
    }

    @Override
    public void initWidget() {
        initTopbar();
        // 创建重新获取验证码计时器
        timer = new CodeCountDownTimer(this, AUTHCODE_GETAGAIN_TIME,
                AUTHCODE_TIME_INTERVAL, mBtnAuthCode) {

            // Runs when the 60-second resend countdown ends and tells the watcher no countdown is
            // running. The timer is only started from success, after initWidget has assigned
            // watcher, so watcher is set by then.
            @Override
            public void onFinish() {
                super.onFinish();
                watcher.setCountDown(false);
            }
        };
        // 创建验证码过期计时器
        agedTimer = new CodeAgedTimer(AUTHCODE_AGING_TIME,
                AUTHCODE_TIME_INTERVAL);

        super.initWidget();

        // 初始不可点击
        mBtnAuthCode.setClickable(false);
        // 初始不可点击
        mBtnOk.setClickable(false);
        // 初始透明度修改为半透明
        mBtnOk.setAlpha(0.5f);
        // 设置数量输入最大长度
        mEtUserName
                .setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(
                        11) });
        // 给获取验证码按钮添加输入监听
        watcher = new GetcodeBtnTextWatcher(this, mEtUserName, mBtnAuthCode);
        // The countdown flag starts false before the watcher is registered. success sets it true
        // when a code arrives, and the resend timer's onFinish sets it back to false.
        watcher.setCountDown(false);
        mEtUserName.addTextChangedListener(watcher);
        // 给EditText添加输入监听
        mEtUserName.addTextChangedListener(new EditForBtnWatcher(2,
                mEtUserName, mEtAuthCode, null, mBtnOk));
        // Each field gets its own EditForBtnWatcher with the same views and count 2, so typing in
        // either field re-evaluates the OK button.
        mEtAuthCode.addTextChangedListener(new EditForBtnWatcher(2,
                mEtUserName, mEtAuthCode, null, mBtnOk));
    }

    /**
     * 
     * 函数介绍 Topbar设置
     * 
     * @return void
     */
    private void initTopbar() {
        int layoutId = R.id.forgetpwd_tb_topbar;
        TextView mTvTitle = (TextView) mRlTopbar
                .findViewById(R.id.topbar_tv_title);
        mTvTitle.setTextColor(getResources().getColor(
                R.color.forget_pwd_txtcolor));
        String Title = getResources().getString(R.string.fgt_pw);
        ImageView mIvLeft = (ImageView) mRlTopbar
                .findViewById(R.id.topbar_iv_left);
        mIvLeft.setImageResource(R.drawable.back_black);
        // Only a click on the view with id topbar_rl_left closes the screen; any other id falls
        // through to default and does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.topbar_rl_left:
                    finish();
                    break;
                default:
                    break;
                }
            }
        };
        setTopBar(layoutId, Title, listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // The username is read once here and used by both buttons.
        String username = mEtUserName.getText().toString();
        switch (v.getId()) {
        case R.id.forgetpwd_btn_authcode:
            userQuery(username);
            break;
        // The checks run in order: phone format, then a non-empty typed code, then a received
        // code. Only after all three pass does checkAuthCode compare the codes, toasting on expiry
        // or mismatch.
        case R.id.forgetpwd_btn_ok:
            String code = mEtAuthCode.getText().toString();
            if (!CommonUtils.isPhoneNum(username)) {
                ViewInject.toast(getString(R.string.msg_pn_format_wrong));
                break;
            }
            if (code == null || code.equals("")) {
                ViewInject.toast(getString(R.string.msg_setcode_first));
                break;
            }
            // authCode stays null until a GET_AUTHCODE reply carries a six-character code, and
            // onDestroy resets it to null.
            if (authCode == null || authCode.equals("")) {
                ViewInject.toast(getString(R.string.msg_not_get_authcode));
                break;
            }
            boolean codeIsRight = checkAuthCode(code, authCode);
            if (codeIsRight) {
                Intent intent = new Intent(this, SetNewPwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                intent.putExtras(bundle);
                skipActivity(this, intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 用户查询函数
     * 
     * @param userName
     */
    private void userQuery(String userName) {
        // 手机号合法性检验
        if (!CommonUtils.isPhoneNum(userName)) {
            ViewInject.toast(getString(R.string.msg_pn_format_wrong));
        } else {
            // Exceptions from sending the query are only printed, with no toast. The reply arrives
            // later in success or failed as USER_QUERY.
            try {
                us.userQuery(userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取验证码函数
     * 
     * @param userName
     */
    private void getAuthCode(String userName) {
        // The device id from the telephony service is both sent as is and folded into the MD5
        // input. For username U and id I, the hashed text is U + I + U.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        String encode = CommonUtils.encryptMD5(userName + imei + userName);
        try {
            us.getAuthCode(userName, encode, imei);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 函数介绍 验证验证码是否正确，不正确toast提示
     * 
     * @param codeString
     *            用户输入的验证码
     * @param authCode
     *            获取到的正确验证码
     * @return boolean
     */
    private boolean checkAuthCode(String codeString, String authCode) {
        boolean retRight = false;
        // The "codeAged" marker set by CodeAgedTimer is checked first, so after five minutes even
        // a matching typed code is refused until a new code is fetched.
        if (authCode.equals("codeAged")) {
            ViewInject.toast(getString(R.string.msg_code_is_aged));
        } else {
            if (codeString == null || "".equals(codeString)) {
                ViewInject.toast(getString(R.string.msg_setcode_first));
            } else {
                // The comparison is an exact String.equals, so a code is accepted only if it
                // matches the stored value character for character.
                if (!codeString.equals(authCode)) {
                    ViewInject.toast(getString(R.string.msg_code_is_wrong));
                } else {
                    retRight = true;
                }
            }
        }
        return retRight;
    }

    /**
     * authCode is cleared when the screen is destroyed, so a code is never carried into a new
     * instance of this activity.
     */
    @Override
    protected void onDestroy() {
        // 销毁时将验证码清空
        authCode = null;
        super.onDestroy();
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        // The username is re-read from the field when the reply arrives, so getAuthCode uses
        // whatever text is present at that moment.
        String username = mEtUserName.getText().toString();
        switch (type) {
        case USER_QUERY:
            // 查询用户返回
            RetMsgCodeEnum msgCode = CommonUtils.getMsgCode(o.toString());
            // Any message code other than RET_MSG_USER_EXIST, including an unrecognised one,
            // produces the "user does not exist" toast.
            if (msgCode == RetMsgCodeEnum.RET_MSG_USER_EXIST) {
                // 用户存在，获取验证码
                getAuthCode(username);
            } else {
                // 用户不存在,给出提示
                ViewInject.toast(RetMsgCodeEnum.RET_MSG_USER_NOT_EXIST
                        .getMessage());
            }
            break;
        case GET_AUTHCODE:
            // 获取验证码返回
            String getCode = CommonUtils.getAuthCode(o.toString());
            // Only a non-null code exactly six characters long is accepted. Any other reply leaves
            // authCode and both timers untouched and shows no message.
            if (getCode != null && getCode.length() == 6) {
                // 验证码获取成功
                authCode = getCode;
                // Both timers start together with one-second ticks. Resending becomes possible
                // after 60 seconds, while the code stays valid until 300 seconds.
                timer.start();
                agedTimer.start();
                if (watcher != null) {
                    watcher.setCountDown(true);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // The numeric error is mapped to a RetCodeEnum, and both request types show its message;
        // failures of other request types are only logged.
        RetCodeEnum ret = CommonUtils.switchInteger(errorNo);
        KJLoger.debug("ForgetPwdActivity[failed]:RequessType " + type + " ,"
                + strMsg);
        switch (type) {
        case USER_QUERY:
            ViewInject.toast(ret.getErrMsg());
            break;
        case GET_AUTHCODE:
            ViewInject.toast(ret.getErrMsg());
            break;
        default:
            break;
        }
    }

    /**
     * CLassNmae:CodeAgedTimer
     * 
     * @TODO: 验证码过期计时器类
     */
    private class CodeAgedTimer extends CountDownTimer {
        /**
         * onTick does nothing; only the final onFinish matters, which marks the stored code as
         * expired.
         */
        public CodeAgedTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            authCode = "codeAged";
        }
    }
}
