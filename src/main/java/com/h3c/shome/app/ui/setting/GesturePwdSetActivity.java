/*
 * Lets the user set a gesture password by drawing the same pattern twice on a ContentView placed
 * in the gesture frame. Each finished drawing reaches setGesture in the callback built in
 * initWidget. Empty or too-short drawings are rejected, and the first valid one is held in
 * gesturePwd. A matching second drawing is saved to the local database and reported back through
 * the activity result. The same callback also handles checkedSuccess, which opens
 * SecurityPwdActivity, and checkedFail, which warns and clears the board.
 */
package com.h3c.shome.app.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.ContentView;
import com.h3c.shome.app.common.Drawl;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.GesturePwdEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * 功能描述：手势密码设置
 */
public class GesturePwdSetActivity extends AsyncActivity {

    @BindView(id = R.id.gestureset_fl_point)
    private FrameLayout  mFlGesture;
    @BindView(id = R.id.gestureset_tb_topbar )
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.gestureset_iv_title)
    private TextView mtvTitle;
    @BindView(id = R.id.gestureset_rl_context )
    private RelativeLayout mRlContext;
    private  ContentView gestureView;
    /**
     * First valid pattern drawn; it stays null until then and is kept after a mismatch, so every
     * later attempt is compared with this first pattern rather than starting a new pair.
     */
    private String gesturePwd;
    /**
     * Value of the passwd extra handed to ContentView; it stays null when the activity starts
     * without extras.
     */
    private String pwdcur;
    @Override
    public void setRootView() {
        setContentView(R.layout.aty_gestureset);
    }
    @Override
    public void initData() {
        super.initData();
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            pwdcur = data.getString("passwd");
        }
    }
    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        mtvTitle.setText(getString(R.string.msg_gesture_title));
        // The drawing surface is attached to mFlGesture only after its callback is defined, and
        // each callback branch either clears the board with resetDrawl or leaves the screen.
        gestureView = new ContentView(GesturePwdSetActivity.this, pwdcur, true,
                new Drawl.GestureCallBack() {

                    @Override
                    public void checkedSuccess() {
                        // The board is cleared before leaving; this activity finishes and
                        // SecurityPwdActivity is started from the application context.
                        gestureView.resetDrawl();
                        GesturePwdSetActivity.this.finish();
                        KJActivityStack.create().finishActivity();
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SecurityPwdActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void checkedFail() {
                        ViewInject.toast(getString(R.string.msg_gesture_wrong));
                        gestureView.resetDrawl();
                    }

                    @Override
                    public void setGesture(String pwd) {

                        // An empty result is dropped silently, with no toast, and the board is
                        // simply cleared.
                        if(pwd==null ||pwd.equals(""))
                        {
                            gestureView.resetDrawl();
                            return;
                        }
                        // Patterns need at least four characters; for example, a three-character
                        // pattern shows the four-point warning and leaves gesturePwd unchanged.
                        if(pwd.length()<4)
                        {
                            ViewInject.toast(getString(R.string.msg_gesture_pwd_fourpoint));

                            gestureView.resetDrawl();
                            return ;
                        }
                        // First valid drawing: store it and ask the user to draw the same pattern
                        // again.
                        if(gesturePwd==null||"".equals(gesturePwd))
                        {
                            gesturePwd=pwd;
                           
                            mtvTitle.setText(getString(R.string.msg_gesture_title_again));
                            gestureView.resetDrawl();
                        }
                        else
                        {
                            // Second drawing matches: the pattern is persisted before the result
                            // is set and the screen closes.
                            if(gesturePwd.equals(pwd))
                            {
                                mtvTitle.setText(getString(R.string.msg_gesture_setsuc));
                                saveGesturePwd(pwd);
                            	Intent intent = new Intent();
                            	intent.putExtra("isSet", true);
                            	// Result code 0 has the numeric value of RESULT_CANCELED, so the
                            	// caller learns of success from the isSet extra rather than from
                            	// the code.
                            	GesturePwdSetActivity.this.setResult(0, intent);
                            	GesturePwdSetActivity.this.finish();
                                KJActivityStack.create().finishActivity();
                            }
                            else
                            {
                                // On a mismatch gesturePwd keeps the first pattern, so the user
                                // must repeat that first pattern instead of drawing a new pair.
                                mtvTitle.setText(getString(R.string.msg_gesture_pwd_notsame));
                                gestureView.resetDrawl();
                            }
                        }
                    }
                });
        gestureView.setParentView(mFlGesture);
    }
    private void initTopbar() {
        int layoutId = R.id.gestureset_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String title = getResources().getString(R.string.msg_gesture_set);
        View.OnClickListener listener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        GesturePwdSetActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, title, listener,TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }
    /**
     * Keeps a single stored gesture: with no rows a new entity is saved, otherwise only the first
     * row returned by findAll is overwritten and any further rows are left as they are.
     */
    public void saveGesturePwd(String pwd)
    {

        AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
        //之前有保存数据则更新，否则新建
        List<GesturePwdEntity> pwdList = kgdbAdapter.findAll(GesturePwdEntity.class);
        if (pwdList == null || pwdList.size() == 0) {
            GesturePwdEntity pwdEn = new GesturePwdEntity();
            pwdEn.setGestureString(pwd);
            kgdbAdapter.save(pwdEn);
        } else {
            GesturePwdEntity pwdEn = pwdList.get(0);
            pwdEn.setGestureString(pwd);
            kgdbAdapter.update(pwdEn);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public void success(BusinessRequestType type, Object data) {

    }
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {

    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
