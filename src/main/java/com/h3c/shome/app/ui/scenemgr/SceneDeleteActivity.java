/*
 * Lists the user's deletable scenes and lets them select some for deletion. init copies scenes
 * from the scene service's cache, sorts them and leaves out ids 1 to 4; initWidget shows the
 * result through a DeleteListAdapter. The adapter's static selection map, indexed by list
 * position, is shared with widgetClick. The left bottom button toggles select-all, and the right
 * one sends the chosen scenes to the scene service and closes the screen.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.common.DeleteListAdapter;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.scene.DeleteSceneEntity;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;
import com.h3c.shome.app.data.entity.scene.SceneEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * Scene deletion.
 */
public class SceneDeleteActivity extends AsyncActivity {
    /**
     * Scene service used both to read cached scenes and to send the delete request.
     */
    private SceneService ss = (SceneService) ServiceFactory
            .getService(ServiceType.SCENE_SERVICE);
    @BindView(id = R.id.delete_tb_topbar)
    RelativeLayout mRlTopbar;

    @BindView(id = R.id.delete_lv_gw)
    ListView mLvDevList;

    private DeleteListAdapter adapter;

    @BindView(id = R.id.bottombar_rl_left, click = true)
    RelativeLayout mRlBottomLeft;

    @BindView(id = R.id.bottombar_rl_right, click = true)
    RelativeLayout mRlBottomRight;

    /**
     * Count of selected rows as tracked by the select-all toggle; it only changes through that
     * toggle, so it is either 0 or the list size.
     */
    private int checkNum;
    /**
     * Scenes shown in the list; position i here matches key i in the adapter's selection map.
     */
    private List<SceneEntity> sceneList = new ArrayList<SceneEntity>();
    private List<SceneBoneEntity> sceneBoneList = new ArrayList<SceneBoneEntity>();
    private Collection<SceneBoneEntity> sceneCollection = new HashSet<SceneBoneEntity>();

    /**
     * Does nothing with request results on this screen.
     */
    @Override
    public void success(BusinessRequestType type, Object o) {
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_delete);
    }

    @Override
    public void initWidget() {
        initTopbar();

        init();
        // The adapter is built over sceneList, so init must have filled it before this line.
        adapter = new DeleteListAdapter(sceneList, this, false, true);
        ListView mLvDelGw = (ListView) findViewById(R.id.delete_lv_gw);
        mLvDelGw.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    private void init() {
        // The cleared collection is replaced on the next line by whatever the cache returns.
        sceneCollection.clear();
        sceneList.clear();
        sceneCollection = ss.getAllSceneBoneFromCache();
        sceneBoneList.addAll(sceneCollection);

        // Sorting relies on SceneBoneEntity's natural ordering, which fixes the row order and so
        // the meaning of each selection index.
        Collections.sort(sceneBoneList);

        // Scenes with ids 1 to 4 are not offered for deletion
        for (SceneBoneEntity se : sceneBoneList){
            if ((se.getSceneId() != 1) &&
            (se.getSceneId() != 2) &&
            (se.getSceneId() != 3) &&
            (se.getSceneId() != 4))
            {
                // Each kept bone entity is turned into a full SceneEntity, which is what the
                // adapter and the delete request use.
                sceneList.add(se.genSceneEntity());
            }
        }
    }

    private void initTopbar() {
        int layoutId = R.id.delete_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String Title = getResources().getString(R.string.scenedelete_title);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Only the left top-bar icon is shown, so a click there simply closes the
                    // screen.
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener,TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    public void widgetClick(View v) {
        // Both loops below run over the size of the selection map, not the scene list.
        int size = DeleteListAdapter.getIsSelected().size();
        switch (v.getId()) {
            case R.id.bottombar_rl_left:
                // Toggle: with 5 scenes and checkNum 0, every entry becomes true and checkNum
                // becomes 5; the next click sees 5 < 5 false, clears all entries and resets
                // checkNum to 0.
                if (checkNum < sceneList.size()) {
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, true);
                    }
                    checkNum = sceneList.size();
                } else {
                    for (int i = 0; i < size; i++) {
                        DeleteListAdapter.getIsSelected().put(i, false);
                    }
                    checkNum = 0;
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.bottombar_rl_right:
                List<SceneEntity> scenes = new ArrayList<SceneEntity>();
                // Rows are gathered in index order, so scenes keeps the on-screen order.
                for (int i = 0; i < size; i++) {
                    Boolean ret = DeleteListAdapter
                            .getIsSelected().get(i);
                    if (ret) {
                        scenes.add(sceneList.get(i));
                    }
                }

                // With nothing selected the user is told to choose first, and the early return
                // also skips super.widgetClick.
                if (scenes.size() == 0){
                    ViewInject.toast(getString(R.string.select_scene_before_del));
                    return ;
                }

                // The request carries both the count and the scene list, and the count is taken
                // from the same list.
                DeleteSceneEntity dse = new DeleteSceneEntity();
                dse.setSceneNum(scenes.size());
                dse.setSceneList(scenes);
                ss.deleteScene(dse);
                finish();
                // After closing itself, it also asks the kjframe activity stack to finish an
                // activity.
                KJActivityStack.create().finishActivity();
                break;
        }


        super.widgetClick(v);
    }
}
