/*
 * Shows the gesture password settings screen in one of two states. With a stored gesture, the
 * warning is hidden, the set row reads as modify and the delete row is shown; without one, the
 * warning is shown and the delete row is hidden. initWidget picks the state from
 * CommonUtils.getGestureEntity. Tapping the set row opens GesturePwdSetActivity for a result, and
 * onActivityResult redraws the state from the boolean isSet extra it returns.
 */
package com.h3c.shome.app.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 安全设置
 */
public class SecurityPwdActivity extends AsyncActivity {
    @BindView(id = R.id.securitypwd_ll_context)
    LinearLayout                            mLlContext;
    @BindView(id = R.id.securitypwd_tb_topbar)
    RelativeLayout                          mRlTopbar;
    @BindView(id = R.id.securitypwd_ll_warn, click = true)
    LinearLayout                            mLlWarnTitle;
    @BindView(id = R.id.securitypwd_tv_setpwd)
    TextView                                mTvSetGesture;
    @BindView(id = R.id.securitypwd_iv_title)
    TextView                                mTvtitle;
    @BindView(id = R.id.securitypwd_ll_delgesture, click = true)
    LinearLayout                            mLlDelGesture;
    @BindView(id = R.id.securitypwd_ll_gestureset, click = true)
    LinearLayout                            mLlGestureset;
    List<String>                            list;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult; results with
     * any other request code are ignored there.
     */
    private int                             GESTURESET = 0X73;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_securitypwd);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        // A gesture counts as stored only when the entity exists and its string is neither null
        // nor empty, so an empty string behaves like no entity. In the unset branch mTvSetGesture
        // keeps its layout text.
        GesturePwdEntity pwdEn = CommonUtils.getGestureEntity();
        if (pwdEn != null && pwdEn.getGestureString() != null
                && !"".equals(pwdEn.getGestureString())) {
            mLlWarnTitle.setVisibility(View.GONE);
            mTvSetGesture.setText(getString(R.string.title_gesture_mod));
            mLlDelGesture.setVisibility(View.VISIBLE);
        } else {
            mLlWarnTitle.setVisibility(View.VISIBLE);
            mTvtitle.setText(getString(R.string.title_gesture_warn));
            mLlDelGesture.setVisibility(View.GONE);
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
        case R.id.securitypwd_ll_gestureset:
            // 点击开始手势密码设置
            Intent intent = new Intent(getApplicationContext(),
                    GesturePwdSetActivity.class);
            // The outcome comes back through onActivityResult under request code GESTURESET.
            startActivityForResult(intent, GESTURESET);

            break;
        case R.id.securitypwd_ll_delgesture:
            // 删除手势密码
            CommonUtils.DelGesturePwd();
            // The screen closes right after deletion, so its rows are never redrawn to the unset
            // state.
            finish();
            break;

        default:
            break;
        }
        // The base handler runs after the switch for every click, including ids not matched above.
        super.widgetClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the isSet extra decides which state is drawn.
        if (requestCode == GESTURESET) {
            if (data != null) {
                boolean isSet = data.getBooleanExtra("isSet", false);
                if (isSet) {
                    /* 设置过手势密码 */
                    mLlWarnTitle.setVisibility(View.GONE);
                    mTvSetGesture.setText(getString(R.string.title_gesture_mod));
                    mLlDelGesture.setVisibility(View.VISIBLE);
                    return;
                }

            }
            /* 没有设置过手势密码 */
            mLlWarnTitle.setVisibility(View.VISIBLE);
            mTvtitle.setText(getString(R.string.title_gesture_warn));
            mTvSetGesture.setText(getString(R.string.title_gesture_set));
            mLlDelGesture.setVisibility(View.GONE);

        }
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }

    /**
     * 初始化标题栏布局
     */
    private void initTopbar() {
        int layoutId = R.id.securitypwd_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(
                R.color.color_main_top_blue));
        String Title = getResources().getString(R.string.msg_security_title);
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
        // Only the left icon is shown, and the listener finishes the activity for topbar_rl_left
        // and ignores other ids.
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
