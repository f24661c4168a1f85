/*
 * Shows the static help layout under a blue top bar whose left control closes the screen. The
 * screen sends no requests, so its data and result callbacks do nothing.
 */
package com.h3c.shome.app.ui.setting;

import android.view.View;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.ui.AsyncActivity;

/**
 * 更多二级页-帮助Activity
 */
public class MoreHelpActivity extends AsyncActivity {

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_morehelp);
    }

    /**
     * Unlike the password screen, super.initData is not called here.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
    }

    private void initTopbar() {
        int layoutId = R.id.morehelp_tb_topbar;
        RelativeLayout mRlTopbar = (RelativeLayout) findViewById(R.id.morehelp_tb_topbar);
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String title = getResources().getString(R.string.msg_morehelp_title);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Tapping the left top-bar container is the only way out offered by the bar,
                    // and it simply finishes the activity.
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, title, listener,
                TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
    }

    @Override
    public void success(BusinessRequestType type, Object o) {

    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }

}
