/*
 * Shows the remote account name and lets a signed-in user change the password or log out; a
 * signed-out user tapping the login row is sent to the login screen. initData derives username and
 * isLogin from the remote HTTP client's authentication string, and initWidget displays the name.
 * widgetClick gates the password and logout rows on isLogin. Logout passes through a confirmation
 * dialog, then logOut blanks the saved password, resets in-memory flags, device and gateway lists
 * and the credential. It then starts the login screen and finishes every activity on the KJ stack.
 */
package com.h3c.shome.app.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.UserEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.RemoteModeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

public class UserManageActivity extends AsyncActivity {

    @BindView(id = R.id.usermanage_tb_topbar, click = false)
    RelativeLayout       mRlTopbar;
    @BindView(id = R.id.usermanage_tv_username, click = false)
    TextView      mTvUserName;
    @BindView(id = R.id.usermanager_ll_modpwd, click = true)
    LinearLayout       mLlModpwd;
    @BindView(id = R.id.usermanager_tv_logout, click = true)
    TextView      mTvLogout;
    @BindView(id = R.id.usermanager_ll_login, click = true)
    LinearLayout  mLlManagerLogin;
    /**
     * Both are set only by initData; username stays null whenever isLogin is false.
     */
    private String       username = null;
    private boolean      isLogin  = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_usermanage);

    }

    @Override
    public void initData() {
        String auth = ((RemoteModeHttp) AbsSmartHomeHttp
                .getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE))
                .getAuthentication();
        // The credential must split on ":" into exactly two parts. For example, "u1:abc" gives
        // username "u1" and isLogin true, while null, "u1" or "a:b:c" leave the user signed out.
        if (auth != null && auth.split(":") != null
                && auth.split(":").length == 2) {
            username = auth.split(":")[0];
            isLogin = true;

        }

        super.initData();
    }

    @Override
    public void initWidget() {
        initTopbar();
        // When initData found no usable credential, the name view keeps its layout text and color.
        if (username != null) {
            mTvUserName.setText(username);
            mTvUserName.setTextColor(getResources().getColor(R.color.color_main_top_blue));
        }

        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.usermanager_ll_login:
            if (!isLogin) {
                // The login screen is started by action string with isUserMan set to true; when
                // already logged in, this click does nothing.
                Intent loginIntent = new Intent("LoginActivity");
                loginIntent.putExtra("isUserMan", true);
                startActivity(loginIntent);
            }
            break;
        case R.id.usermanager_ll_modpwd:
            // Without a login, both the password row and the logout row only show a toast.
            if (isLogin) {
                Intent intent = new Intent();
                intent.setClass(this, ModifyPwdActivity.class);
                startActivity(intent);
            } else {
                ViewInject.toast(getString(R.string.msg_not_login));
            }
            break;
        case R.id.usermanager_tv_logout:
            if (isLogin) {
                showAlartDialog();
            } else {
                ViewInject.toast(getString(R.string.msg_not_login));
            }
            break;
        default:
            break;
        }

        super.widgetClick(v);
    }

    private void initTopbar() {
        int layoutId = R.id.usermanage_tb_topbar;
        mRlTopbar.setBackgroundResource(R.color.color_main_top_blue);
        // The title view is looked up inside the top bar and recolored white on the blue
        // background; the listener finishes the activity for topbar_rl_left.
        TextView mTvTitle = (TextView) mRlTopbar
                .findViewById(R.id.topbar_tv_title);
        mTvTitle.setTextColor(getResources().getColor(R.color.white));
        String Title = getResources().getString(R.string.usermanage);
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
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }

    // 注销
    private void logOut() {
        // 转义单引号，避免拼接的查询语句出错
        List<UserEntity> users = AbsSmartHomeDB.getInstance().findByWhere(UserEntity.class,
                "userName" + " = '" + username.replace("'", "''") + "'");
        // logOut is reached only from the confirmation dialog, which opens only when isLogin is
        // true, so username is non-null in the query above. A name such as a'b is queried as
        // userName = 'a''b'. Each matching row keeps its place in the database but has its stored
        // password set to an empty string.
        if (users != null && users.size() > 0) {
            for (UserEntity ue : users) {
                ue.setUserPassword("");
                AbsSmartHomeDB.getInstance().update(ue);
            }
        }
        //清数据
        MemoryDataManager.isActive = false;
        // Clears both new-version flags along with the active flag. The empty credential set next
        // splits into one part, so initData finds no login on the next visit.
        AppContext.hasAppNewVer = false;
        AppContext.hasGwNewVer=false;
        ((RemoteModeHttp) AbsSmartHomeHttp
                .getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE)).setAuthentication("");
        MemoryDataManager.clearAllDevices();
        CommonUtils.clearUserAndGwAll();
        
        /** 清除网关切换模块相关数据 */
        GwSwitchDeal.offLineGwList.clear();
        GwSwitchDeal.onLineGwList.clear();
        
        // The login screen is started with exit set to "logout" and FLAG_ACTIVITY_NEW_TASK. Only
        // after that does the websocket service stop and every activity on the KJ stack finish.
        Intent exitIntent = new Intent("LoginActivity");
        exitIntent.putExtra("exit", "logout");
        exitIntent
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exitIntent);
        WebsocketService.stopService();
        KJActivityStack.create().finishAllActivity();

    }

    private void showAlartDialog() {
        // CommonDialog is subclassed so that show can find the layout's buttons and wire them
        // before super.show displays the dialog. Confirm runs logOut and then dismisses; cancel
        // only dismisses.
        Dialog dialog = new CommonDialog(this, false,
                R.layout.dialog_alert_noinput, true, true) {

            @Override
            public void show() {
                final Button yesBtn = (Button) findViewById(R.id.alert_noinput_btn_yes);
                final Button cancelBtn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
                final TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);
                content.setText(UserManageActivity.this
                        .getString(R.string.are_you_sure_logout));
                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        logOut();
                        dismiss();

                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {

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

}
