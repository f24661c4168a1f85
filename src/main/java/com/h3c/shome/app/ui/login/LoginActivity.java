/*
 * Runs the phone-number and password login screen: it sends the credentials through the user
 * service and routes the reply. initData reads the last saved user and the intent extras, and
 * initWidget fills the fields from them. The login button runs remoteLogin. If the field still
 * holds the placeholder, it reuses the stored password; otherwise it passes the typed password
 * through CommonUtils.encryptMD5. The reply arrives later in success or failed, so remoteLogin
 * stores userName and passWord in fields for successRemoteLogin to read. Skip, local login and a
 * non-user-manager success all end in startGwMgr.
 */
package com.h3c.shome.app.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.business.upgrade.UpgradeService;
import com.h3c.shome.app.business.user.UserService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.EditForBtnWatcher;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp.LoginModeEnum;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.http.SHomeHttpCallBack;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.MainActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * desc: 登录界面
 * 
 */
public class LoginActivity extends AsyncActivity {

    boolean isLogin = false;
    AbsSmartHomeDB kgdbAdapter;

    @BindView(id = R.id.login_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(click = true, id = R.id.login_iv_logo)
    ImageView mIvBackDoor;
    @BindView(id = R.id.backinfo)
    TextView mTvVersionInfo;
    @BindView(id = R.id.login_et_username)
    EditText mEtUsername;
    @BindView(id = R.id.login_et_userpwd)
    EditText mEtUserpwd;
    @BindView(click = true, id = R.id.login_btn_login)
    Button mBtnYes;
    @BindView(click = true, id = R.id.login_tv_forgetpwd)
    TextView mTvForgetPwd;
    @BindView(click = true, id = R.id.login_btn_register)
    Button mBtnRegister;
    @BindView(click = true, id = R.id.login_tv_skip)
    TextView mTvSkip;

    RemoteModeHttp rmhttp;
    private boolean noBack = false;
    private boolean isUserMan = false;

    /**
     * Placeholder shown in the password field when a saved password exists; remoteLogin swaps it
     * for the stored password before sending, and focusing the field clears it.
     */
    private final String defaultPwd = "~!@#$%^&*()_+$%$";
    /**
     * Written by remoteLogin and read by successRemoteLogin after the asynchronous reply, so
     * passWord holds the value actually sent, not the typed text.
     */
    private String userName = "";
    private String passWord = "";

    GatewayService gwService = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
    UserService userService = (UserService) ServiceFactory.getService(ServiceType.USER_SERVICE);
    DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    UpgradeService upgradeService = (UpgradeService) ServiceFactory.getService(ServiceType.UPGRADE_SERVER);
    Dialog upgradeDialog;
    /**
     * Never null after initData; successRemoteLogin replaces it with a fresh entity when a
     * different user logs in.
     */
    UserEntity lastLoginUser = null;
    private boolean isUserLogout = false;
    /**
     * Filled from the "name" and "pwd" extras; when non-empty they take priority over the saved
     * user in initWidget.
     */
    private String restuser = "";
    private String restpwd = "";

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is false only while this screen is resumed; onDestroy sets it back to
        // true.
        SHomeHttpCallBack.isAlertUsrPwdDialog = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SHomeHttpCallBack.isAlertUsrPwdDialog = true;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_login);
    }

    @Override
    public void initData() {
        super.initData();

        upgradeService.getUpgradeFlag("1");

        kgdbAdapter = AbsSmartHomeDB.getInstance();
        // Kept as RemoteModeHttp so successRemoteLogin can set its authentication string.
        rmhttp = (RemoteModeHttp) AbsSmartHomeHttp.getInstance(LoginModeEnum.CTRL_MODEL_REMOTE);
        lastLoginUser = CommonUtils.getLastLoginUser();
        if (lastLoginUser == null) {
            lastLoginUser = new UserEntity();
        }
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            // Bundle.getBoolean returns false for a missing key, so both flags default to off.
            noBack = b.getBoolean("noBack");
            isUserMan = b.getBoolean("isUserMan");
        }
        String msg = intent.getStringExtra("exit");
        // Only the exact "logout" value sets the flag, which swaps the top-bar back icon for a
        // logout icon.
        if (msg != null && msg.equals("logout")) {
            isUserLogout = true;
        }
        // getStringExtra returns null when absent; initWidget checks for null before use.
        restuser = intent.getStringExtra("name");
        restpwd = intent.getStringExtra("pwd");
        
    }

    @Override
    public void initWidget() {
        super.initWidget();

        mTvForgetPwd.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        mTvForgetPwd.getPaint().setAntiAlias(true);

        mTvSkip.getPaint().setFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        mTvSkip.getPaint().setAntiAlias(true);

        // The button starts unclickable and dimmed; both text fields get an EditForBtnWatcher
        // built with the same arguments and this button.
        mBtnYes.setClickable(false);
        mBtnYes.setAlpha(0.5f);
        // Usernames are capped at 11 characters here; remoteLogin further requires
        // CommonUtils.isPhoneNum to accept them.
        mEtUsername.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        mEtUsername.addTextChangedListener(new EditForBtnWatcher(2,
                mEtUsername, mEtUserpwd, null, mBtnYes));
        mEtUserpwd.addTextChangedListener(new MaxLengthWatcher(16, false, true, mEtUserpwd));
        mEtUserpwd.addTextChangedListener(new EditForBtnWatcher(2,
                mEtUsername, mEtUserpwd, null, mBtnYes));
        mEtUserpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // A password input type can switch the field to a monospace font, so the default typeface
        // is set again after it.
        mEtUserpwd.setTypeface(Typeface.DEFAULT);
        mEtUserpwd.setTransformationMethod(new PasswordTransformationMethod());
        mEtUserpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	 public void onFocusChange(View v, boolean hasFocus) {
                 if (hasFocus) {
                 	 // Without this, typed characters would be appended to the placeholder, and
                 	 // the combined text would be encrypted and sent as the password.
                 	 if(defaultPwd.equals(mEtUserpwd.getText().toString()) ){
                 		 mEtUserpwd.setText(null);
                 	 }
                 }
        	 }
        });
        // Extras win over the saved user; the saved name is used only when no "name" extra was
        // passed.
        if (restuser != null && !restuser.equals("")) {
            mEtUsername.setText(restuser);
        } else if (lastLoginUser != null && !"".equals(lastLoginUser.getUserName())) {
            // the last login user had been saved in system.
            mEtUsername.setText(lastLoginUser.getUserName());
        }
        if (restpwd != null && !restpwd.equals("")) {
            mEtUserpwd.setText(restpwd);
        }else if (lastLoginUser != null && lastLoginUser.getUserPassword()!=null && !"".equals(lastLoginUser.getUserPassword()) && lastLoginUser.getUserPassword().length() == 32) {
        	mEtUserpwd.setText(defaultPwd);
        }

        if (isUserMan) {
            mTvSkip.setVisibility(View.GONE);
        }

        String title = "";

        ImageView mIvLeft = (ImageView) mRlTopbar.findViewById(R.id.topbar_iv_left);
        mIvLeft.setImageResource(R.drawable.back_black);
        // The logout icon is sized to a length_16 square and centred vertically.
        if (isUserLogout) {
            mIvLeft.setImageResource(R.drawable.logout);
            RelativeLayout.LayoutParams ivLeftp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.length_16), (int) getResources()
                    .getDimension(R.dimen.length_16));
            ivLeftp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mIvLeft.setLayoutParams(ivLeftp);
        }

        // Only the left area of the top bar reacts, and it closes this screen.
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
        setTopBar(R.id.login_tb_topbar, title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    protected void onResumeself() {

    }

    @Override
    protected void onStopSelf() {

    }

    @Override
    public void widgetClick(View v) {
        // Dispatches by view id; the superclass handler still runs for every click, including
        // unmatched ones.
        switch (v.getId()) {
        case R.id.login_iv_logo:// backdoor
        	backDoor();
            break;
        case R.id.login_tv_skip:
            startGwMgr();
            break;
        case R.id.login_tv_forgetpwd:
            forgetPwd();
            break;

        case R.id.login_btn_login:
            remoteLogin();
            break;

        case R.id.login_btn_register:
            regUser();
            break;

        default:
            break;
        }
        super.widgetClick(v);
    }

    /**
     * Tap window start and tap count shared by backDoor.
     */
    private long clickTime = 0L;
    private int times = 0;
    /**
     * 后门，查询当前程序版本
     */
    private void backDoor() {
    	// The window starts at the first tap and later taps do not extend it. Five taps within
    	// 2000 ms count times up to 4, which shows the version and turns logging on. Any tap after
    	// the window has expired hides the version and turns logging off again.
    	if(System.currentTimeMillis() - clickTime > 2000) {
        	clickTime = System.currentTimeMillis();
        	mTvVersionInfo.setVisibility(View.GONE);
            KJLoger.IS_SAVE_TO_FILE = false;
            KJLoger.IS_DEBUG = false;
            times = 0;
    	}else {
    		times++;
    		if (times >= 4) {
    			mTvVersionInfo.setVisibility(View.VISIBLE);
                KJLoger.IS_SAVE_TO_FILE = true;
                KJLoger.IS_DEBUG = true;
    		}
    	}
    }
    
    /**
     * Clears the cached online and offline gateway lists so the next screen rebuilds them.
     */
    private void successRemoteLogin() {
        GwSwitchDeal.onLineGwList.clear();
        GwSwitchDeal.offLineGwList.clear();
        // Logging in again as the saved user only updates the password. A different number wipes
        // all stored user and gateway data and starts a new entity.
        if (userName != null && !"".equals(userName) && userName.equals(lastLoginUser.getUserName())) {
            lastLoginUser.setUserPassword(passWord);
        } else {
            CommonUtils.clearUserAndGwAll();
            lastLoginUser = new UserEntity();
            lastLoginUser.setUserName(userName);
            lastLoginUser.setUserPassword(passWord);
        }
        // Save this login user for local login.
        rmhttp.setAuthentication(lastLoginUser.getUserName() + ":" + lastLoginUser.getUserPassword());
        lastLoginUser.setUserLoginTime(Calendar.getInstance().getTimeInMillis());
        // Persists the user with the current login time so the next launch can prefill it.
        CommonUtils.updateByNameAndGw(lastLoginUser);

        // User-manager entry goes straight to the main screen; otherwise the gateway manager
        // opens.
        if (isUserMan) {
            showActivity(this, MainActivity.class);
        } else {
            startGwMgr();
        }
    }
    /**
     * desc: 平台远程登录
     * @param:
     * @return:
     */
    private void remoteLogin() {
        userName = mEtUsername.getText().toString();
        passWord = mEtUserpwd.getText().toString();
        // A rejected number stops here, before any state or cache is touched.
        if (CommonUtils.isPhoneNum(userName)==false){
        	ViewInject.toast(getString(R.string.msg_pn_format_wrong));
        	return;
        }
        // The stored password is sent as is, without being encrypted a second time.
        if(defaultPwd.equals(passWord)){
        	// use password in the last login , no the password in edit component
         	 passWord =lastLoginUser.getUserPassword();
        }
        else{
        	passWord = CommonUtils.encryptMD5(passWord);
        }
        
        // Gateway caches are emptied before the request, so nothing from a previous account
        // survives a new login.
        MemoryDataManager.clearGwMap();
        GwSwitchDeal.onLineGwList.clear();
        GwSwitchDeal.offLineGwList.clear();
        KJLoger.debug("LoginActivity[remoteLogin]："+"userName="+userName);
        showProgressDialog(getString(R.string.msg_logining));
        // The outcome arrives asynchronously in success or failed, which hide the progress dialog.
        userService.userLogin(userName, passWord);
    }

    private void regUser() {
    	// 注册界面
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        // Forwards the user-manager flag so registration can route the same way.
        intent.putExtra("isUserMan", isUserMan);
        startActivity(intent);
    }

    private void forgetPwd() {
        // 忘记密码界面
        showActivity(this, ForgetPwdActivity.class);
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

        switch (type) {
        // Only the login request is handled; other request types are ignored.
        case REMOTE_LOGIN:
            hideProgressDialog();
            successRemoteLogin();
            break;
        default:
            break;
        }

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // The dialog is hidden for every request type before the error is examined.
        hideProgressDialog();
        RetCodeEnum retCode = CommonUtils.switchInteger(errorNo);

        KJLoger.debug("LoginActivity[failed]:RequessType" + type + ",failed ," + strMsg);

        switch (type) {
        case REMOTE_LOGIN:
            // A generic failure or a timeout offers local login instead of an error. For other
            // codes, the attempt count is parsed from the message: below 5 shows the mapped error,
            // 5 to 9 shows the remaining attempts (7 gives 3 left), and 10 or more says to reset
            // the password or wait 24 hours. An empty message shows nothing.
            if (errorNo == RetCodeEnum.RET_FAILED.getRetCode() || errorNo == RetCodeEnum.RET_TIME_OUT.getRetCode()) {
                showLocalLoginAlert();
            } else if (strMsg != null && !"".equals(strMsg)) {
                int errNum = CommonUtils.getPwdErrNum(strMsg);
                if (errNum < 5) {
                    ViewInject.toast(retCode.getErrMsg());
                } else if (errNum < 10) {
                    ViewInject.toast("登录次数还剩" + (10 - errNum) + "次");
                } else {
                    ViewInject.toast("超出所限次数，请重置密码或等24小时后再重试");
                }
            }
            break;
        default:
            break;
        }

    }

    private void showLocalLoginAlert() {
        // Button texts and handlers are set inside the overridden show, before super.show displays
        // the dialog.
        Dialog dialog = new CommonDialog(LoginActivity.this, false, R.layout.dialog_alert_noinput, true, true) {

            @Override
            public void show() {
                Button local = (Button) findViewById(R.id.alert_noinput_btn_yes);
                Button cancel = (Button) findViewById(R.id.alert_noinput_btn_cancel);
                TextView mTvContent = (TextView) findViewById(R.id.alert_noinput_tv_content);

                local.setText(context.getResources().getString(R.string.local_login));
                cancel.setText(context.getResources().getString(R.string.cancel));
                mTvContent.setText(context.getResources().getString(R.string.msg_gateway_local_login));

                local.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Local login takes the same path as skip: into the gateway manager.
                        startGwMgr();
                        dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                super.show();
            }
        };

        dialog.show();
    }

    private void startGwMgr() {

        // Sets remote mode and a new, empty current gateway in shared static state, starts the
        // websocket service, then opens the gateway manager.
        AbsSmartHomeHttp.loginMode = LoginModeEnum.CTRL_MODEL_REMOTE;
        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();

        WebsocketService.startWebscocketSS(this);

        showActivity(this, GwManagerActivity.class);
    }
}
