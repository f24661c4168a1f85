/*
 * Screen for an esphygmon device. initWidget registers for updates of the device's type with
 * MemoryDataManager, reads the device from the service cache by port, and then calls init to build
 * a topbar whose left button closes the screen. The power toggle is switched on whether or not the
 * device was found, and the Register is removed in onDestroy.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.EsphygmonEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.monitor.Register;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class EsphygmonActivity extends BaseDeviceAsyncActivity {
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    /**
     * OPEN and CLOSE are public, mutable statics with values 1 and 0; this class does not read
     * them.
     */
    public static int OPEN = 1;
    public static int CLOSE = 0;
    @BindView(id = R.id.esphygmon_tv_avalue)
    private TextView mTvAValue;
    @BindView(id = R.id.esphygmon_tv_hvalue)
    private TextView mTvHValue;
    @BindView(id = R.id.esphygmon_tv_lvalue)
    private TextView mTvLValue;
    @BindView(id = R.id.esphygmon_tv_pluratevalue)
    private TextView mTvPluRateValue;
    @BindView(id = R.id.esphygmon_tbtn_power)
    private ToggleButton mTbtnPower;
    /**
     * Set from the service cache in initWidget before init runs; null when the cache has no device
     * for the port.
     */
    private Device dev;
    private Register register;
    /**
     * Entity field that nothing in this class assigns or reads.
     */
    private EsphygmonEntity esphygmon;

    private void init() {
        int layoutId = R.id.esphygmon_tb_topbar;
        String Title = getResources().getString(R.string.name_esphygmon);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        EsphygmonActivity.this.finish();
                        break;

                    default:
                        break;
                }
            }
        };
        setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_VISIBILITY);

        // The toggle is checked here only when a cached device exists.
        if (this.dev != null) {
            mTbtnPower.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initWidget; without it the manager would keep a reference
        // to this finished activity.
        MemoryDataManager.unRegister(register);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_esphygmon);

    }

    @Override
    public void initWidget() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("eleType");
        int portNum = bundle.getInt("portNum");

        List<DeviceTypeEnum> list = new ArrayList<DeviceTypeEnum>();
        list.add(DeviceUtils.switchInteger(type));
        register = new Register(list, this);
        MemoryDataManager.register(register);
        // dev must be assigned before init(), since init checks it to set the toggle.
        dev = dservice.getDeviceFromCatche(portNum);
        init();

        // The listener body is empty, so toggling has no effect beyond the button's own checked
        // state.
        mTbtnPower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        });
        // Checks the toggle again after the listener is set, so it ends checked even when dev is
        // null.
        mTbtnPower.setChecked(true);
    }

}
