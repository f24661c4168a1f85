/*
 * Settings screen whose security entry opens the matching security screen. If a non-empty gesture
 * string is stored, GesturePwdSetActivity opens with that string as the "passwd" extra. Otherwise
 * SecurityPwdActivity opens to set up protection. The top bar shows a title and a back icon that
 * finishes the activity.
 */
package com.h3c.shome.app.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * ## About: 功能描述 更多二级页-设置
 */
public class MoreSettingActivity extends AsyncActivity {

    @BindView(id = R.id.moresetting_ll_security, click = true)
    LinearLayout mLlSecurity;

    @BindView(id = R.id.moreset_tb_topbar, click = false)
    RelativeLayout mRlTopbar;

    List<String> list;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_moresetting);
    }

    @Override
    public void initWidget() {
        // The top bar is styled and wired before the parent's widget setup runs.
        initTopbar();
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.moresetting_ll_security: {
                Intent intent = new Intent();
                GesturePwdEntity pwdEn = CommonUtils.getGestureEntity();
                // A null entity, a null string and an empty string all count as no gesture
                // password, so each leads to SecurityPwdActivity.
                if (pwdEn != null && pwdEn.getGestureString() != null && !"".equals(pwdEn.getGestureString())) {
                    intent.setClass(this, GesturePwdSetActivity.class);
                    // The stored gesture string is handed over under the key "passwd" for the next
                    // screen to use.
                    intent.putExtra("passwd", pwdEn.getGestureString());
                    startActivity(intent);
                } else {
                    intent.setClass(this, SecurityPwdActivity.class);
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
        // The parent handler runs after the local routing, for every clicked view including
        // unmatched ones.
        super.widgetClick(v);
    }

    private void initTopbar() {
        int layoutId = R.id.moreset_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String title = getResources().getString(R.string.msg_moreset_title);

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
        setTopBar(layoutId, title, listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }
}
