/*
 * Shows, in a list, the cached scenes whose start condition is 1. onCreateView inflates the layout
 * and attaches an adapter built over mSceneList. After that, every onResume and every refresh call
 * refills mSceneList from the scene service cache, keeping only condition-1 scenes. It then sorts
 * them and tells the adapter the data changed. The list is never replaced, only cleared and
 * refilled.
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
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

public class SceneTimerFragment extends Fragment {


    private ListView mLvTimerList;

    private List<SceneBoneEntity> mSceneList= new ArrayList<SceneBoneEntity>();

    private AdapterSceneListView adapterList;

    /**
     * Looked up once per fragment instance and reused by each call to getSceneList.
     */
    private SceneService ss = (SceneService) ServiceFactory.getService(ServiceType.SCENE_SERVICE);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("SenceTimerFragment", "onCreateView");
        View view = inflater.inflate(R.layout.frag_scenetimer, container, false);
        mLvTimerList = (ListView) view.findViewById(R.id.scenetime_lv_sencelist);
        init();
        return view;
    }

    private void init() {
        // Mode 1 is passed along with mSceneList; the status tab passes 2 to the same adapter
        // class.
        adapterList =  new AdapterSceneListView(getActivity(),mSceneList, 1);
        mLvTimerList.setAdapter(adapterList);
    }

    @Override
    public void onResume() {
        Log.v("SenceTimerFragment", "onResume");
        // The list is rebuilt on each resume so that the timer tab reflects the current cache.
        getSceneList();
        super.onResume();
    }

    public AdapterSceneListView getAdapter() {
        return adapterList;
    }

    /**
     * Needs adapterList, which exists only once onCreateView has run. If the cache returns null or
     * nothing, the list ends up empty and the adapter is notified anyway.
     */
    public void getSceneList() {
        mSceneList.clear();
        mSceneList.clear();
        Collection<SceneBoneEntity> allList = ss.getAllSceneBoneFromCache();
        if(allList != null && allList.size() > 0 ){
            for(SceneBoneEntity se:allList){
                // start condition 1: scenes listed on the timer tab
                if(se.getStartCondition()== 1){
                    mSceneList.add(se);
                }
            }
        }
        // Sorting uses SceneBoneEntity's own comparison; cached scenes with conditions 2, 1 and 1
        // leave two entries, ordered by that comparison.
        Collections.sort(mSceneList);
        adapterList.notifyDataSetChanged();
    }

    public void refresh() {
        KJLoger.debug("SceneTimerFragment[refresh]:");
        // Gives callers outside the lifecycle the same rebuild that onResume performs.
        getSceneList();
    }
}
