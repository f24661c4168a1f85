/*
 * Lets the user choose devices for a scene and hands the choice back to the calling screen.
 * initData reads the earlier selection from the "deviceInfo" extra. initWidget builds the full
 * device list from the device service's cache and marks that earlier selection in a
 * DeviceListAdapter. The right top-bar text confirms and returns the adapter's selection under the
 * same key with RESULT_OK, while the left icon closes without setting a result.
 */
package com.h3c.shome.app.ui.scenemgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeviceListAdapter;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class SceneDeviceAddActivity extends AsyncActivity {
    @BindView(id = R.id.scenedeviceadd_lv_device)
    ListView mLvDevList;
    @BindView(id = R.id.scenedeviceadd_tb_topbar)
    RelativeLayout mRlTopbar;
    DeviceListAdapter listadapter;
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);

    /**
     * All devices offered for selection, built from the cached devices.
     */
    private List<DeviceTemp> allDeviceList = new ArrayList<DeviceTemp>();
    /**
     * Devices already chosen for the scene; stays an empty list when there are no extras, but
     * becomes null if the extras exist without a "deviceInfo" entry.
     */
    private List<DeviceTemp> selectDeviceList = new ArrayList<DeviceTemp>();


    @Override
    public void setRootView() {
        setContentView(R.layout.aty_scenedeviceadd);
    }

    @Override
    public void initData() {
        super.initData();

        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            selectDeviceList = (List<DeviceTemp>) b.get("deviceInfo");
        }
    }


    @Override
    public void initWidget() {
        super.initWidget();
        initTopbar();
        allDeviceList = DeviceUtils.genSceneDeviceList(dservice.getDevicesFromCache());
        listadapter = new DeviceListAdapter(allDeviceList, this, true);
        // The null check covers extras that lack the "deviceInfo" key.
        if (selectDeviceList != null ) {
            listadapter.setSelectList(selectDeviceList);
        }

        mLvDevList.setAdapter(listadapter);
        listadapter.notifyDataSetChanged();
    }

    private void initTopbar() {
        int layoutId = R.id.scenedeviceadd_tb_topbar;
        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.scece_blue));
        String title = getResources().getString(R.string.scenedeviceadd_tit);
        TextView mTvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
        mTvRight.setVisibility(View.VISIBLE);
        // The right text view is made visible and labelled as the confirm button.
        mTvRight.setText("确定");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    case R.id.topbar_rl_right:
                        saveDeviceInfo();
                        break;
                }
            }
        };
        setTopBar(layoutId, title, listener, TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);
    }


    private void saveDeviceInfo() {
        // The adapter's list is taken as the result; the cast below requires it to be an
        // ArrayList, or a ClassCastException is thrown.
        selectDeviceList = listadapter.getSelectList();
        Intent intent=new Intent();
        intent.putExtra("deviceInfo", (java.util.ArrayList<DeviceTemp>)selectDeviceList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        if(type != null)
        {
            // No request type is handled, so every result falls to default.
            switch(type)
            {
                default:
                    break;
            }
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        // A failure only hides the progress dialog; no error is shown.
        hideProgressDialog();
    }


}
