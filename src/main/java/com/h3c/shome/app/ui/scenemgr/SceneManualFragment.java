/*
 * Shows the cached scenes whose start condition is 4 or 0 as a sorted list. The list object is
 * shared with the adapter, so each reload clears and refills it in place and then notifies the
 * adapter; this happens on every onResume and whenever another screen calls refresh.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.scene.SceneService;
import com.h3c.shome.app.data.entity.scene.SceneBoneEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 手动启动页面
 */
public class SceneManualFragment extends Fragment {
    //手动启动场景列表
    private ListView mLvManualList;
    //手动启动场景集合
    private List<SceneBoneEntity> mSceneList = new ArrayList<SceneBoneEntity>();
    //手动启动场景适配器
    private AdapterSceneListView adapterList;
    //SceneService操作类
    private SceneService ss = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("SceneManualFragment", "onCreateView");
        View view = inflater.inflate(R.layout.frag_scenemanual, container, false);
        mLvManualList = (ListView) view.findViewById(R.id.scenemanual_lv_sencelist);
        init();
        return view;
    }

    private void init() {
        Log.v("SceneManualFragment", "init");
        // The adapter keeps this same list, so later reloads must modify it rather than replace
        // it.
        adapterList = new AdapterSceneListView(getActivity(), mSceneList, 4);
        mLvManualList.setAdapter(adapterList);
    }

    @Override
    public void onResume() {
        Log.v("SceneManualFragment", "onResume");
        // Runs after onCreateView in the fragment lifecycle, so the adapter exists by now.
        getSceneList();
        super.onResume();
    }

    public AdapterSceneListView getAdapter() {
        return adapterList;
    }

    public void getSceneList() {
        //列表数据更改：1、获取场景；2、删除场景
        mSceneList.clear();
        if (ss.getAllSceneBoneFromCache() != null && ss.getAllSceneBoneFromCache().size() > 0) {
            for (SceneBoneEntity se : ss.getAllSceneBoneFromCache()) {
                // 4 is the manual-only value and 0 is no condition; scenes with the timer or
                // status bit set, such as 5 or 6, are left out.
                if (se.getStartCondition() == 4 || se.getStartCondition() == 0)
                    mSceneList.add(se);
            }
        }
        // Uses SceneBoneEntity's natural ordering.
        Collections.sort(mSceneList);
        adapterList.notifyDataSetChanged();
    }

    /**
     * 提供供外部调用刷新的接口
     */
    public void refresh() {
        KJLoger.debug("SceneManualFragment[refresh]:");
        // Needs onCreateView to have run first, since the reload notifies adapterList.
        getSceneList();
    }
}
