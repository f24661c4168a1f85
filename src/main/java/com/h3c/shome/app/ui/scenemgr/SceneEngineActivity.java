/*
 * Lets the user choose how a scene starts (manually, on a timer, or by device status) and hands
 * the choice back to the calling screen. initData reads the extras and, when an existing scene is
 * edited without a passed-in engine, requests its skeleton; success then either reuses the fetched
 * start condition or asks the service for the full engine. The three boolean flags are the shared
 * state: widgetClick and the responses change them, initPage redraws the switches from them, and
 * saveEngine packs them into a bit mask returned under the "engine" extra.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 场景引擎：用于设定场景的启动方式
 */
public class SceneEngineActivity extends AsyncActivity {

    //场景引擎页面标题
    @BindView(id = R.id.sceneengine_tb_topbar)
    RelativeLayout mRlTopbar;

    //手动启动设置
    @BindView(id = R.id.sceneengine_iv_hand_iswitch, click = true)
    ImageView mIvHandSwitch;
    //定时器启动设置
    @BindView(id = R.id.sceneengine_iv_time_iswitch, click = true)
    ImageView mIvTimeSwitch;
    @BindView(id = R.id.sceneengine_gl_time_week)
    GridLayout mGlWeeks;
    //设备状态启动设置
    @BindView(id = R.id.sceneengine_iv_status_iswitch, click = true)
    ImageView mIvStatusSwitch;

    //SceneBone操作服务
    private SceneService sService = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);

    //从上个页面获取到的需要进行编辑的场景信息：场景ID
    private int sceneId = 0;
    //缓存中的场景骨架信息
    private SceneBoneEntity scBoneEntity;
    //从上个页面获取到的需要进行编辑的场景信息：启动方式
    private SceneEntity scEntity;
    //要返回给上个页面的实体
    private SceneEntity saveEntity;
    //默认为设置手动启动
    private boolean isSetHand = true;
    //定时启动是否设置
    private boolean isSetTime = false;
    //状态启动是否设置
    private boolean isSetStatus = false;
    //进入引擎不是重置
    private boolean isReset = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_sceneengine);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            //不为空，则是进入编辑页面
            sceneId = b.getInt("sceneId");
            isReset = b.getBoolean("isReset");
            scEntity = (SceneEntity) b.get("engine");
        }
        // Edit mode needs all three: not a reset, a real scene id, and no engine passed in; the
        // cached skeleton is kept so success can compare change IDs against the fresh copy.
        if (!isReset && sceneId != 0 && scEntity == null) {
            //编辑状态
            scBoneEntity = sService.getSceneBoneFromCache(sceneId);
            // Asynchronous; the answer arrives in success as SCENE_GETBONE_BYID.
            sService.getSceneBoneById(new SceneEntity("", sceneId));
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        // Draws the default manual switch before any response arrives.
        initHand();
        // In reset mode the passed-in engine is decoded here, so scEntity must have been supplied
        // under "engine".
        if (isReset) {
            //重置时，改变界面显示
            int con = scEntity.getStartCondition();
            if ((con >> 2 & 1) == 1) isSetHand = true;
            if ((con >> 1 & 1) == 1) isSetStatus = true;
            if ((con & 1) == 1) isSetTime = true;
            initPage();
        }
    }

    private void initTopbar() {
        int layoutId = R.id.sceneengine_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.scece_blue));
        String title = getResources().getString(R.string.sceneengine_tit);
        TextView mTvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
        mTvRight.setVisibility(View.VISIBLE);
        // The right-hand text acts as the confirm button; the left area closes without setting a
        // result, so the caller receives no engine.
        mTvRight.setText("确定");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    case R.id.topbar_rl_right:
                        saveEngine();
                        break;
                }
            }
        };
        setTopBar(layoutId,
                title,
                listener,
                TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);
    }

    /**
     * 初始化页面
     */
    private void initPage() {
        initHand();
        initTime();
        initStatus();
    }

    /**
     * 初始化手动
     */
    private void initHand() {
        if (isSetHand) {
            mIvHandSwitch.setImageResource(R.drawable.toggle_btn_checked);
        } else {
            mIvHandSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
        }
    }

    /**
     * 初始化定时器
     */
    private void initTime() {
        if (isSetTime) {
            mIvTimeSwitch.setImageResource(R.drawable.toggle_btn_checked);
        } else {
            mIvTimeSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
        }
    }

    /**
     * 初始化状态
     */
    private void initStatus() {
        if (isSetStatus) {
            mIvStatusSwitch.setImageResource(R.drawable.toggle_btn_checked);
        } else {
            mIvStatusSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
        }
    }

    /**
     * 保存启动条件
     */
    private void saveEngine() {
        ViewInject.toast("保存启动条件");
        //0-4，默认是0，手动设置为4-100，定时器设置为1，状态设置为2
        saveEntity = new SceneEntity();
        // Manual sets the value to 4, then time and status are OR-ed in; manual plus status gives
        // 4|2 = 6, and all three give 7.
        if (isSetHand) {
            saveEntity.setStartCondition(4);
        }
        if (isSetTime) {
            saveEntity.setStartCondition(saveEntity.getStartCondition() | 1);
        }
        if (isSetStatus) {
            saveEntity.setStartCondition(saveEntity.getStartCondition() | 2);
        }
        Intent intend = new Intent();
        // This is the same key initData reads, so the caller can pass the result back in on a
        // later visit.
        intend.putExtra("engine", saveEntity);
        setResult(Activity.RESULT_OK, intend);
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.sceneengine_iv_hand_iswitch:
                // Refuses to turn manual off when it is the only condition set, so at least one
                // start mode stays on.
                if (!isSetStatus && !isSetTime && isSetHand) {
                    ViewInject.toast("启动条件不能为空");
                    break;
                }
                isSetHand = !isSetHand;
                initHand();
                break;
            // The time and status switches only show a notice; their flags change only through the
            // reset extras or the server responses.
            case R.id.sceneengine_iv_time_iswitch:
                ViewInject.toast("本版本占不支持");
                break;
            case R.id.sceneengine_iv_status_iswitch:
                ViewInject.toast("本版本占不支持");
                break;
        }
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        if (type != null) {
            switch (type) {
                case SCENE_GETBONE_BYID://当前为编辑状态
                    List<SceneBoneEntity> list = CommonUtils.getSceneBoneList(o.toString());
                    // An empty list leaves the page as it was; only the first skeleton is used.
                    if (list.size() > 0) {
                        SceneBoneEntity sbEntity = list.get(0);
                        // Equal change IDs mean the scene has not changed since it was cached, so
                        // the start condition from the fetched skeleton is decoded the same way as
                        // in initWidget.
                        if (scBoneEntity != null && scBoneEntity.getChangeId() == sbEntity.getChangeId()) {
                            //如果改变ID和原始ID相同，说明未改变，启用缓存
                            scBoneEntity = sbEntity;
                            int con = scBoneEntity.getStartCondition();
                            if ((con >> 2 & 1) == 1) isSetHand = true;
                            if ((con >> 1 & 1) == 1) isSetStatus = true;
                            if ((con&1) == 1) isSetTime = true;
                            initPage();
                        } else {
                            //否则重新获取场景引擎信息
                            SceneEntity se = sbEntity.genSceneEntity(); //通过骨架生成全信息
                            // The request asks for read area 3 and items 1 to 20; the answer comes
                            // back as SCENE_GET_ENGINE.
                            se.setReadArea(3);
                            se.setStartIndex(1);
                            se.setEndIndex(20);
                            sService.getSceneEngine(se);
                        }
                    }
                    break;
                case SCENE_GET_ENGINE:
                    //获取到场景事件信息
                    scEntity = CommonUtils.getScene(o.toString());
                    if (scEntity != null) {
                        initPage();
                    }
                    break;
            }
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // Only hides the progress dialog; the flags and switches keep their current values.
        hideProgressDialog();
    }
}
