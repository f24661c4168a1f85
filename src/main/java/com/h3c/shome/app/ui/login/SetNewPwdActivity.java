/*
 * Lets the user set a new password for the username passed in the "username" intent extra. The OK
 * button stays disabled and half transparent until both the username label and the password field
 * hold text. On OK the password is validated, hashed with MD5 and sent through
 * UserService.resetPassword. When a REST_USER_PW success arrives, the login screen opens with the
 * plain name and password as extras, the stored password is replaced by the hash, and the remote
 * HTTP instance gets "name:hash" as its authentication. PWD_TAG records whether the field shows
 * the password or masks it.
 */
package com.h3c.shome.app.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.ui.AsyncActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class SetNewPwdActivity extends AsyncActivity{
    /**
     * 0 means the password is masked and 1 means it is shown; pwdVisibility switches between the
     * two.
     */
    int PWD_TAG=0; //密码显/隐
    /**
     * MD5 hash of the new password. resetPwd sets it before the request, and success reads it
     * again to store the password and build the credential.
     */
    String addencryption;
    /**
     * The plain username and password are kept here until success passes them to the login screen;
     * both stay empty until a valid reset is sent.
     */
    private String intentuser = "";
    private String intentpwd = "";

    @BindView(id = R.id.setnewpwd_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.setnewpwd_tv_username)
    TextView mtvUsername;

    @BindView(id = R.id.setnewpwd_et_usernewpwd, click = true)
    EditText mEtNewPwd;
    @BindView(id = R.id.setnewpwd_rl_newpwdvi, click = true)
    RelativeLayout mRlPwdvi;
    @BindView(id = R.id.setnewpwd_iv_newpwdvi)
    ImageView mIvPwdvi;
    @BindView(id = R.id.setnewpwd_btn_ok, click = true)
    Button mBtnOk;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_setnewpwd);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent=getIntent();
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with a bundle. A blank username leaves the label as the layout defines it.
        String username = intent.getExtras().getString("username");
        if(CommonUtils.isNotBlank(username)){
            mtvUsername.setText(username);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        // The button is disabled at first; only the text watcher below enables it.
        mBtnOk.setClickable(false);
        mBtnOk.setAlpha(0.5f);
        mEtNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtNewPwd.setTypeface(Typeface.DEFAULT);
        mEtNewPwd.setTransformationMethod(new PasswordTransformationMethod());
        mEtNewPwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, mEtNewPwd));
        mEtNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: with the label set to "admin", typing "a" enables the button and
                // deleting it disables the button again. With a blank label the button never
                // becomes enabled.
                if (!(mtvUsername.getText().toString().equals("")) && !(mEtNewPwd.getText().toString().equals(""))) {
                    mBtnOk.setClickable(true);
                    mBtnOk.setAlpha(1.0f);
                } else {
                    mBtnOk.setClickable(false);
                    mBtnOk.setAlpha(0.5f);
                }
            }
        });
    }

    private void initTopbar(){
        int layoutId = R.id.setnewpwd_tb_topbar;

        TextView mTvTitle = (TextView)mRlTopbar.findViewById(R.id.topbar_tv_title);
        String Title = getResources().getString(R.string.set_pwd);
        mTvTitle.setTextColor(getResources().getColor(R.color.black));

        ImageView mIvTvLeft = (ImageView)mRlTopbar.findViewById(R.id.topbar_iv_left);
        mIvTvLeft.setImageResource(R.drawable.back_black);

        android.view.View.OnClickListener listener = new android.view.View.OnClickListener()
        {
            public void onClick(View v)
            {
                switch(v.getId())
                {
                    case R.id.topbar_rl_left:
                        finish(); // 左键表示退出
                        break;

                    default:
                        break;
                }

            }
        };
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.setnewpwd_et_usernewpwd: {
                // Clicking the field puts the cursor back at its place and shows it again after
                // pwdVisibility has hidden it.
                int index = mEtNewPwd.getSelectionStart();
                mEtNewPwd.setSelection(index);
                mEtNewPwd.setCursorVisible(true);
            }break;
            case R.id.setnewpwd_rl_newpwdvi:
                pwdVisibility();
                break;
            case R.id.setnewpwd_btn_ok:
                resetPwd();
                break;
        }
    }

    private void resetPwd(){
        String pwdString = mEtNewPwd.getText().toString();
        // A blank password only shows a toast. A password that fails validation clears the field,
        // and the watcher then disables the button.
        if (CommonUtils.isBlank(pwdString)) {
            ViewInject.toast(getString(R.string.msg_pwd_empry));
        } else {
            if (!CommonUtils.validUserPwd(getApplicationContext(), pwdString)) {
                mEtNewPwd.setText("");
            } else {
            	// The hash and the plain values are saved before the request, because success
            	// needs them when the reply comes back.
            	addencryption = CommonUtils.encryptMD5(pwdString);
            	intentuser = mtvUsername.getText().toString();
            	intentpwd = pwdString;
                UserService us = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
                // An exception from the request call is only printed: no toast appears and the
                // form stays as it is.
                try {
                	us.resetPassword(mtvUsername.getText().toString(), addencryption);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void pwdVisibility() {
        // 密码的文本可视处理
        if(PWD_TAG == 0)//设置为可视
        {
            mIvPwdvi.setImageResource(R.drawable.pwd_visibility);
            // HideReturnsTransformationMethod shows the characters as plain text, and
            // PasswordTransformationMethod masks them.
            mEtNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            PWD_TAG=1;
        }
        else {
            mIvPwdvi.setImageResource(R.drawable.pwd_invisibility);
            mEtNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            PWD_TAG = 0;
        }
        // The cursor is hidden after each switch; clicking the field shows it again.
        mEtNewPwd.setCursorVisible(false);
    }

    @Override
    public void success(BusinessRequestType reqType, Object resultObj) {
        // Only REST_USER_PW is handled here; every other request type is ignored.
        switch(reqType) {
            case REST_USER_PW:{
                ViewInject.toast(getString(R.string.msg_setnewpwd_suc));
                Intent intent = new Intent("LoginActivity");
		        // Unlike the stored credential, these extras carry the plain password, not the
		        // hash.
		        intent.putExtra("name", intentuser);
		        intent.putExtra("pwd", intentpwd);
		        startActivity(intent);
                UserEntity ue = new UserEntity();
                ue.setUserName(mtvUsername.getText().toString());
                ue.setUserPassword(addencryption);
                // The credential has the form "username:md5hash", for example "admin:" followed by
                // the hex hash, and it is set on the remote-mode HTTP instance.
                CommonUtils.updatePwdByName(ue);
                ((RemoteModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).
                	setAuthentication(ue.getUserName()+":"+ue.getUserPassword());
            }break;
        }
    }

    @Override
    public void failed(BusinessRequestType reqType, int errorNo, String strMsg) {
    	// Every failure is logged with its type and message, but only a failed password reset
    	// shows a toast.
    	KJLoger.debug("SetNewPwdActivity[failed]:RequessType "+reqType+" ,"+strMsg);
        switch(reqType) {
            case REST_USER_PW:{
                ViewInject.toast(getString(R.string.msg_resetpwd_failed));
            }break;
        }
    }
}
