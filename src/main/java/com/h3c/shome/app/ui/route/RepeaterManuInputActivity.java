/*
 * Lets the user type a Wi-Fi name and password by hand and sends a start-repeater command to the
 * cached Wi-Fi repeater device. initData loads the repeater from the device cache, and the top
 * bar's right button calls startRepeater. That method validates the input, fills the single reused
 * WifiStatus, saves the name to shared preferences, sends the command and shows a progress dialog
 * chosen by gateway type. success and failed hide that dialog and may open a notes dialog. Its
 * confirm button resets the current gateway state, then opens the gateway manager and the system
 * Wi-Fi picker.
 */
package com.h3c.shome.app.ui.route;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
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
import com.h3c.shome.app.common.AutoWrapInputFilter;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.entity.WifiRepeaterEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.setting.GwManagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class RepeaterManuInputActivity extends AsyncActivity {

    /**
     * With click = true, taps on the password field reach widgetClick, which restores the cursor
     * that pwdVisibility hides.
     */
    @BindView(click = true, id = R.id.reptermgr_et_wifipwd)
    EditText mEtWifiPwd;

    @BindView(id = R.id.reptermgr_et_wifiname)
    EditText mEtWifiName;

    @BindView(click = true, id = R.id.reptermgr_iv_visibility)
    ImageView mIvVisibility;

    @BindView(id = R.id.reptermgr_tb_topbar)
    RelativeLayout mRlTopbar;

    /**
     * Password visibility state: 0 means masked, 1 means plain text. Only pwdVisibility changes
     * it.
     */
    int PWD_TAG = 0;

    /**
     * One progress dialog shared by both show methods and by hideProgressDialog. It is created
     * once, so the type built first is the one kept for later joins.
     */
    public Dialog dialog;

    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);;

    /**
     * Repeater device read from the cache in initData. When it is null, startRepeater does nothing
     * at all, with no toast.
     */
    private Device<WifiRepeaterEntity> wrEntity;

    /**
     * One status object reused across join attempts. Each attempt overwrites its password and
     * encryption mode, and its name once validation passes.
     */
    private WifiRepeaterEntity.WifiStatus wfStatus = new WifiRepeaterEntity.WifiStatus();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_repeatermanualinput);
    }

    @Override
    public void initData() {
        // Caps the name at 31 characters and the password at 63.
        mEtWifiName.addTextChangedListener(new MaxLengthWatcher(31,
                false, true, mEtWifiName));
        mEtWifiPwd.addTextChangedListener(new MaxLengthWatcher(63,
                false, true, mEtWifiPwd));

        // Must be loaded before the user can press join, because startRepeater reads wrEntity.
        wrEntity = dservice.getRouteFromCache(DeviceTypeEnum.WIFI_REPEATER);
        super.initData();
    }

    @Override
    public void initWidget() {
        initTopBar();
        // Starts masked to match PWD_TAG 0. Resetting the typeface undoes the monospace font that
        // the password input type would otherwise apply.
        mEtWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEtWifiPwd.setTypeface(Typeface.DEFAULT);
        mEtWifiPwd.setTransformationMethod(new PasswordTransformationMethod());
        super.initWidget();

    }

    private void initTopBar()
    {
        int layoutId = R.id.reptermgr_tb_topbar;
        mRlTopbar.setBackground(getResources().getDrawable(R.drawable.draw_main_top_blue));
        String Title = getString(R.string.titile_other_net);
        TextView mTvLeft = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_left);
        mTvLeft.setText(getResources().getString(R.string.cancel));


        TextView mTvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
        mTvRight.setText(getResources().getString(R.string.join));


        // Dispatches on the top bar's container ids, not on the text views set above. Left
        // finishes the activity and right starts the join.
        View.OnClickListener listener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    case R.id.topbar_rl_right:
                        startRepeater();
                        break;
                    default:
                        break;
                }
            }
        };

        setTopBar(layoutId, Title, listener, TopBarVisiEnum.LEFT_RIGHT_TV_VISIBILITY);
    }

    String wifiname;
    String wifipwd;
    /**
     * Validates and sends the request. An empty password gives mode 0 and is allowed, "abc" is
     * rejected as shorter than 8, and "abcdefgh" is sent with mode 5.
     */
    private void startRepeater() {
        List<WifiRepeaterEntity.WifiStatus> list = new ArrayList<WifiRepeaterEntity.WifiStatus>();

        wifiname = mEtWifiName.getText().toString();
        wifipwd = mEtWifiPwd.getText().toString();
        if (wrEntity != null) {
            String wifiPwd = mEtWifiPwd.getText().toString();
            if (wifiPwd != null) {
                wfStatus.setWifiPwd(wifiPwd);
                // Encryption mode 0 is sent for an empty password and 5 for any other.
                if (wifiPwd.equals("")) {
                    wfStatus.setEncrptMode(0);
                } else {
                    wfStatus.setEncrptMode(5);
                }
            }

            // A blank name is rejected first, then a non-empty password under 8 characters. Either
            // case only shows a toast and sends nothing.
            if (CommonUtils.isBlank(wifiname)) {
                ViewInject.toast(getString(R.string.msg_wifi_name_empry));
            } else if (!wifiPwd.equals("")
                    && wifiPwd.length() < 8) {
                ViewInject.toast(getString(R.string.msg_wifi_pwdless));
            } else {
                // The name is saved to preferences only when the request is actually sent.
                if (wifiname != null && !wifiname.equals("")) {
                    wfStatus.setWifiName(wifiname);
                    savePre(wifiname);
                }
                // Replaces the device's Wi-Fi list with just this one entry before issuing the
                // start command.
                list.add(wfStatus);
                wrEntity.getAttributeStatus().setWifiList(list);
                wrEntity.getAttributeStatus().setRepeaterCtrl(
                        WifiRepeaterEntity.RepeaterCtrl.START_REPEATER
                                .getIndex());
                dservice.startRepeater(wrEntity);
                // B1 gateways get the message-style progress dialog; every other gateway type gets
                // the spinning one.
                if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1)
                {
                    showProgressDialogB1(getString(R.string.wifirepeater_send_msg));
                }
                else
                {
                    showProgressDialogF1();
                }
            }
        }
    }

    /**
     * Stores the name under "wifiName" in the private "repterwifiname" preferences. commit writes
     * synchronously. failed calls this with "" to overwrite the saved name.
     */
    private void savePre(String name) {
        SharedPreferences pref = AppContext.applicationContext.getSharedPreferences("repterwifiname", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("wifiName", name);
        edit.commit();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.reptermgr_et_wifipwd: {
                // Keeps the cursor where it already is and makes it visible again after a toggle
                // hid it.
                int inType = mEtWifiPwd.getSelectionStart();
                mEtWifiPwd.setSelection(inType);
                mEtWifiPwd.setCursorVisible(true);
            }
                break;
            case R.id.reptermgr_iv_visibility:
                pwdVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Switches between plain text and masked display and swaps the icon to match. The cursor is
     * hidden after each toggle until the field is tapped again.
     */
    private void pwdVisibility() {
        if (PWD_TAG == 0) {
            mIvVisibility.setImageResource(R.drawable.pwd_visibility);
            mEtWifiPwd
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            PWD_TAG = 1;
        } else {
            mIvVisibility.setImageResource(R.drawable.pwd_invisibility);
            mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            PWD_TAG = 0;
        }
        mEtWifiPwd.setCursorVisible(false);

    }

    /**
     * With null content, shows a success message formatted with the Wi-Fi name; any other content
     * is shown as given.
     */
    private void showNotesDialog(final String content) {
        Dialog dialog = new CommonDialog(this, false, R.layout.dialog_alert_info, true, false) {
            @Override
            public void show() {
                Button yesBtn = (Button) findViewById(R.id.alert_btn_yes);
                TextView textView = (TextView) findViewById(R.id.alert_tv_content);
                // Wrap width is the dialog width minus two length_30 margins minus one character's
                // text size. For example, 600 − 2×30 − 40 = 500 px.
                int txwidth = dialogWidth - RepeaterManuInputActivity.this.getResources().getDimensionPixelSize(R.dimen.length_30) * 2 - (int) textView.getTextSize();
                textView.setFilters(new InputFilter[]{new AutoWrapInputFilter(textView, txwidth)});
                if(content == null)
                {
                    String msg = RepeaterManuInputActivity.this.getString(R.string.msg_start_repeater_success_f1);
                    if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1)
                    {
                        msg = RepeaterManuInputActivity.this.getString(R.string.msg_start_repeater_success_b1);
                    }
                    String newName = wifiname;
                    // Names longer than 15 characters are cut to 12 plus "...". A 20-character
                    // name therefore shows as 15 characters.
                    if(wifiname.length() > 15)
                    {
                        newName = wifiname.substring(0, 12) + "...";
                    }
                    textView.setText(String.format(msg, newName));
                }
                else
                {
                    textView.setText(content);
                }

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Confirm clears the current gateway info and both gateway lists, then
                        // opens GwManagerActivity with hasBack false. The system Wi-Fi picker is
                        // started last, so it opens above the gateway manager.
                        AbsSmartHomeHttp.curGwInfo = new GWInfoEntity();
                        GwSwitchDeal.onLineGwList.clear();
                        GwSwitchDeal.offLineGwList.clear();
                        Intent intent = new Intent();
                        intent.putExtra("hasBack", false);
                        intent.setClass(RepeaterManuInputActivity.this,
                                GwManagerActivity.class);
                        RepeaterManuInputActivity.this.startActivity(intent);

                        Intent wifiIntent = new Intent();
                        wifiIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        wifiIntent.putExtra("extra_prefs_show_button_bar", true);
                        wifiIntent.putExtra("wifi_enable_next_on_connect", true);
                        RepeaterManuInputActivity.this.startActivity(wifiIntent);
                        dismiss();
                    }
                });
                // Called only after the views and the listener are set up, so the dialog appears
                // already filled in.
                super.show();
            }
        };
        dialog.show();
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        hideProgressDialog();
        // Only ROUTE_SEND_CMD results get the toast and notes dialog. Any other type just hides
        // the progress dialog.
        if (type == BusinessRequestType.ROUTE_SEND_CMD) {
            ViewInject.toast(getString(R.string.msg_repeater_cmd_successed));
            showNotesDialog(null);
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // Clears the saved name on every failure, including the timeout and failed codes that
        // still lead to the success notes dialog.
        savePre("");
        hideProgressDialog();
        if (type == BusinessRequestType.ROUTE_SEND_CMD) {
            // A timeout or generic failure code is handled like success, with the success toast
            // and notes dialog. Any other error code only shows the failure toast.
            if (errorNo == RetCodeEnum.RET_TIME_OUT.getRetCode() || errorNo == RetCodeEnum.RET_FAILED.getRetCode()) {
                ViewInject.toast(getString(R.string.msg_repeater_cmd_successed));
                showNotesDialog(null);
            } else {
                ViewInject.toast(getString(R.string.msg_repeater_cmd_failed));
            }
        }
    }

    private void showProgressDialogF1() {
        // Built only once. Later calls reuse whatever dialog already exists.
        if (dialog == null) {
            dialog = new CommonDialog(this, false , R.layout.dialog_repeater_info, true, true) {
                @Override
                public void show() {
                    ImageView loading = (ImageView) findViewById(R.id.diarep_iv_loading_progress);
                    // Spins the loading image around its own centre, one turn every 3 s, repeating
                    // without end.
                    RotateAnimation anim = new RotateAnimation(0f, 360f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator lir = new LinearInterpolator();
                    anim.setInterpolator(lir);
                    anim.setDuration(3000);
                    anim.setRepeatCount(Animation.INFINITE);
                    loading.startAnimation(anim);
                    super.show();
                }
            };
        }
        // Any exception from show is only logged, so the request flow goes on without a dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            KJLoger.debug("showdialog exception:", e);
        }
    }

    private void showProgressDialogB1(String content) {
        if (dialog == null) {
            dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog);
        }
        ((CustomProgressDialog)dialog).setMessage(content);

        try {
            dialog.show();
        } catch (Exception e) {
            KJLoger.debug("showdialog exception:", e);
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing. Exceptions are logged, not thrown.
     */
    @Override
    protected void hideProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                KJLoger.debug("dismissdialog exception:", e);
            }
        }
    }

}
