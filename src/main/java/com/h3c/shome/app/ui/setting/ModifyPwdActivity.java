/*
 * Lets the remotely logged-in user change their password and then logs in again with it. The user
 * name comes from the stored remote authentication string, and the OK button is enabled only while
 * the name and both password fields are non-empty. modifyPwd checks the input, MD5-hashes both
 * passwords and sends the change request. The hashes are kept in fields so that success can store
 * the new one locally, put it into the authentication string and log in with it. The screen closes
 * only after that second login succeeds; a failure of either request hides the dialog and shows
 * the mapped error.
 */
package com.h3c.shome.app.ui.setting;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.ui.AsyncActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 修改密码activity
 */
public class ModifyPwdActivity extends AsyncActivity {
    @BindView(id = R.id.modifypwd_tb_topbar, click = false)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.modifypwd_tv_username, click = false)
    TextView mTvUsername;
    @BindView(id = R.id.modifypwd_et_useroldpwd, click = true)
    EditText mEtOldpwd;
    @BindView(id = R.id.modifypwd_et_usernewpwd, click = true)
    EditText mEtNewpwd;
    @BindView(id = R.id.modifypwd_rl_oldpwdvi, click = true)
    RelativeLayout mRlOldPwdvi;
    @BindView(id = R.id.modifypwd_rl_newpwdvi, click = true)
    RelativeLayout mRlNewPwdvi;
    @BindView(id = R.id.modifypwd_iv_oldpwdvi, click = false)
    ImageView mIvOldPwdvi;
    @BindView(id = R.id.modifypwd_iv_newpwdvi, click = false)
    ImageView mIvNewPwdvi;
    @BindView(id = R.id.modifypwd_btn_ok, click = true)
    Button mBtnOk;

    /**
     * One visibility flag used by both eye toggles: 0 means the next tap reveals, 1 means it
     * hides.
     */
    private int PWD_TAG = 0;

    private UserService userServ = (UserService) ServiceFactory
            .getService(ServiceType.USER_SERVICE);
    private String userName = "";
    /**
     * MD5 hashes of the last submitted passwords, written by modifyPwd and read back in success
     * after the asynchronous reply.
     */
    private String addOldpwdEncryption = "";
    private String addNewpwdEncryption = "";

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_modpwd);
    }

    @Override
    public void initData() {
        super.initData();
        // The authentication string has the form name:hash, so the text before the first colon is
        // the name; for example "name:hash" shows "name".
        String username = ((RemoteModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).getAuthentication().split(":")[0];
        mTvUsername.setText(username);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        // The button starts disabled and dimmed until ModPwdTextWatcher sees all three fields
        // filled.
        mBtnOk.setClickable(false);
        mBtnOk.setAlpha(0.5f);

        mEtOldpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // A password input type can switch the field to a monospace font, so the default typeface
        // is set again afterwards.
        mEtOldpwd.setTypeface(Typeface.DEFAULT);
        mEtOldpwd.setTransformationMethod(new PasswordTransformationMethod());
        mEtNewpwd.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        mEtNewpwd.setTypeface(Typeface.DEFAULT);
        mEtNewpwd.setTransformationMethod(new PasswordTransformationMethod());
        // Each field gets a MaxLengthWatcher with 16 before the enable-check watcher, so the
        // length watcher is registered first.
        mEtOldpwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, mEtOldpwd));
        mEtNewpwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, mEtNewpwd));
        mEtOldpwd.addTextChangedListener(new ModPwdTextWatcher());
        mEtNewpwd.addTextChangedListener(new ModPwdTextWatcher());
    }

    private void initTopbar() {
        int layoutId = R.id.modifypwd_tb_topbar;

        TextView mTvTitle = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_title);
        mTvTitle.setTextColor(getResources().getColor(
                R.color.forget_pwd_txtcolor));

        String Title = getResources().getString(R.string.mod_pwd);
        ((ImageView) mRlTopbar.findViewById(R.id.topbar_iv_left)).setImageResource(R.drawable.back_black);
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
        // Only the left icon is shown, and tapping its container closes the screen without sending
        // anything.
        setTopBar(layoutId, Title, listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.modifypwd_et_useroldpwd:
                // Re-applying the current selection and showing the cursor undoes the
                // setCursorVisible(false) left by a visibility toggle.
                int oldIndex = mEtOldpwd.getSelectionStart();
                mEtOldpwd.setSelection(oldIndex);
                mEtOldpwd.setCursorVisible(true);
                break;
            case R.id.modifypwd_rl_oldpwdvi:
                pwdVisibility(mIvOldPwdvi, mEtOldpwd);
                break;
            case R.id.modifypwd_et_usernewpwd:
                int newIndex = mEtNewpwd.getSelectionStart();
                mEtNewpwd.setSelection(newIndex);
                mEtNewpwd.setCursorVisible(true);
                break;
            case R.id.modifypwd_rl_newpwdvi:
                pwdVisibility(mIvNewPwdvi, mEtNewpwd);
                break;
            case R.id.modifypwd_btn_ok:
                modifyPwd();
                break;
            default:
                break;
        }
    }

    private void pwdVisibility(ImageView pwdvi, EditText userpwd) {
        // Because the flag is shared, taps on the two toggles alternate it. For example, revealing
        // the old password sets it to 1, and a following tap on the new toggle takes the hide
        // branch for the new field and resets it to 0.
        if (PWD_TAG == 0) {
            pwdvi.setImageResource(R.drawable.pwd_visibility);
            userpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            PWD_TAG = 1;
        } else {
            pwdvi.setImageResource(R.drawable.pwd_invisibility);
            userpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            PWD_TAG = 0;
        }
        // The cursor is hidden after the toggle and becomes visible again only when the field
        // itself is tapped.
        userpwd.setCursorVisible(false);
    }

    private void modifyPwd() {
        // The name is read back from the label that initData filled from the authentication
        // string.
        userName = mTvUsername.getText().toString();
        String oldPwd = mEtOldpwd.getText().toString();
        String newPwd = mEtNewpwd.getText().toString();
        if (CommonUtils.isBlank(oldPwd) || CommonUtils.isBlank(newPwd)) {
            ViewInject.toast(getString(R.string.msg_pwd_empry));
            return;
        } else if (CommonUtils.validUserPwd(getApplicationContext(), newPwd)) {
            if (oldPwd.equals(newPwd)) {
                ViewInject.toast(getString(R.string.msg_mod_pwd_same));
                // Only the new field is cleared, so the user keeps the old password and types a
                // different one.
                mEtNewpwd.setText("");
            } else {
                addOldpwdEncryption = CommonUtils.encryptMD5(oldPwd);
                addNewpwdEncryption = CommonUtils.encryptMD5(newPwd);
                // The dialog stays open until success or failed runs for this request. If the call
                // throws, the exception is only printed and the dialog is not hidden here.
                showProgressDialog("正在修改密码");
                try {
                    userServ.modifiUserPassword(userName, addOldpwdEncryption, addNewpwdEncryption);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        switch (type) {
            case REMOTE_LOGIN:
                ViewInject.toast(getString(R.string.msg_login_suc));
                hideProgressDialog();
                finish();
                break;
            // The server has accepted the new hash. It is saved to the local user record and
            // written into the remote authentication string as name:newhash before logging in
            // again with it.
            case MOD_USER_PW: {
                ViewInject.toast(getString(R.string.msg_modifypwd_suc));
                UserEntity ue = new UserEntity();
                ue.setUserName(userName);
                ue.setUserPassword(addNewpwdEncryption);
                CommonUtils.updatePwdByName(ue);
                ((RemoteModeHttp) AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication(userName + ":" + addNewpwdEncryption);
                hideProgressDialog();
                // The dialog is swapped rather than closed, and the REMOTE_LOGIN branch hides it.
                showProgressDialog("正在重新登录");
                userServ.userLogin(userName, addNewpwdEncryption);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        KJLoger.debug("ModifyPwdActivity[failed]:RequessType " + type + " ,"
                + strMsg);
        // errorNo is mapped to a RetCodeEnum, whose message is shown for both request types.
        RetCodeEnum ret = CommonUtils.switchInteger(errorNo);
        switch (type) {
            case REMOTE_LOGIN:
                hideProgressDialog();
                ViewInject.toast(ret.getErrMsg());
                break;
            case MOD_USER_PW:
                // The screen stays open after either failure, so the user can edit the fields and
                // retry.
                hideProgressDialog();
                ViewInject.toast(ret.getErrMsg());
                break;
            default:
                break;
        }
    }

    class ModPwdTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The label is re-checked on every password edit, but changes to the label alone do
            // not trigger this check.
            if (!mTvUsername.getText().toString().equals("") &&
                    !mEtOldpwd.getText().toString().equals("") &&
                    !mEtNewpwd.getText().toString().equals("")) {
                mBtnOk.setClickable(true);
                mBtnOk.setAlpha(1.0f);
            } else {
                mBtnOk.setClickable(false);
                mBtnOk.setAlpha(0.5f);
            }
        }
    }
}
