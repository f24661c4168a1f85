/*
 * Screen for an electronic scale. initWidget registers a Register for the scale's device type with
 * MemoryDataManager, asks the device service to load the device by port, and sets a topbar whose
 * left button closes the screen. onDestroy removes the same Register. setView turns a work status
 * and a weight into the weigh button's colour, its clickability and the shown value.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.ElectroScalEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.monitor.Register;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 电子秤
 *
 */
public class ElectroScalActivity extends BaseDeviceAsyncActivity {
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    @BindView(click = true, id = R.id.electroscal_btn_weighed)
    private ImageButton mBtnWeighed;
    @BindView(id = R.id.electroscal_et_value)
    private EditText mEtValue;
    private Register register;
    /**
     * Typed device holder for the scale entity; nothing in this class assigns it.
     */
    private Device<ElectroScalEntity> digitalEn;
    private Integer portNum;

    @Override
    public void widgetClick(View v) {
        // The base class handles the click first; the topbar's left click here has no extra
        // action, because the topbar listener already closes the screen.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.topbar_rl_left:
                break;
            default:
                break;
        }
    }


    private void setView(int workstatus, float weight) {
        // Status 0 shows the weight and makes the button green and tappable; any other status
        // shows "0kg" and makes it red and disabled.
        if (workstatus == 0) {
            mBtnWeighed.setBackgroundColor(getResources().getColor(R.color.green));
            mBtnWeighed.setClickable(true);
            // The weight is formatted with String.valueOf plus "kg"; for example, 62.5f shows
            // "62.5kg".
            mEtValue.setText(String.valueOf(weight) + "kg");
        } else {
            mBtnWeighed.setBackgroundColor(getResources().getColor(R.color.red));
            mBtnWeighed.setClickable(false);
            mEtValue.setText("0kg");
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_electroscal);
    }

    @Override
    public void initWidget() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("eleType");
        portNum = bundle.getInt("portNum");

        List<DeviceTypeEnum> list = new ArrayList<DeviceTypeEnum>();
        list.add(DeviceUtils.switchInteger(type));
        // The Register holds a single device type, derived from the "eleType" extra, with this
        // activity as its target.
        register = new Register(list, this);
        MemoryDataManager.register(register);
        // Loads the device by port through the service. The return value is not used here; this
        // screen only reads the extras.
        dservice.getDeviceByPortNum(portNum);
        int layoutId = R.id.electroscal_tb_topbar;
        String Title = getResources().getString(R.string.name_electroscal_scal);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        ElectroScalActivity.this.finish();
                        break;

                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
    }


    @Override
    public void success(BusinessRequestType type, Object data) {
        // For LOCAL_LOGIN the data is cast to DeviceList but not used further, and other request
        // types are ignored.
        if (type == BusinessRequestType.LOCAL_LOGIN) {
            @SuppressWarnings("unused")
            DeviceList list = (DeviceList) data;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so the manager no longer holds this activity's
        // Register.
        MemoryDataManager.unRegister(register);
    }
}
