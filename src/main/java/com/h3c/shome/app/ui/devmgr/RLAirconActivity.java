/*
 * Runs the control screen for an air conditioner. isDevAttrsComplete accepts only the matching
 * device type and stores it in airCon. initPage copies the current temperature, target temperature
 * and run state from it into fields, then setBackground draws the switch, mode icons, fan-speed
 * icons and temperature dial. updateModel and updateBlow highlight the active mode and fan speed
 * and decide which controls are usable. Each click handler writes the new value into the attribute
 * status, redraws the affected views and calls sendCtlMsg. sendCtlMsg sends the command at once,
 * except in scene editing, where only the scene mode is adjusted.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.NotConflictScrollView;
import com.h3c.shome.app.common.SeekCircle;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.RLAirconEntity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 日立空调控制页面
 */
@SuppressWarnings("rawtypes")
public class RLAirconActivity extends BaseDeviceAsyncActivity {

    /**
     * In scene editing, the left label of this bar is set to "保存设备" in initTopbar.
     */
    @BindView(id = R.id.rlaircon_tb_topbar)
    RelativeLayout mRlTopbar;
    // 控制功能界面
    @BindView(id = R.id.rlaircon_ncsv_container)
    private NotConflictScrollView mNcSvContainer;
    // 空调的打开和关闭
    @BindView(id = R.id.rlaircon_iv_switch, click = true)
    private ImageView mIvSwitch;

    @BindView(id = R.id.rlaircon_iv_modelsnow, click = true)
    private ImageView mIvModelSnow;
    @BindView(id = R.id.rlaircon_iv_modelsun, click = true)
    private ImageView mIvModelSun;
    @BindView(id = R.id.rlaircon_iv_modeldeh, click = true)
    private ImageView mIvModelDeh;
    @BindView(id = R.id.rlaircon_iv_modelventilate, click = true)
    private ImageView mIvModelVentilate;

    /**
     * The three fan-speed buttons; updateBlow highlights at most one of them.
     */
    @BindView(id = R.id.rlaircon_iv_small, click = true)
    private ImageView mIvSmall;
    @BindView(id = R.id.rlaircon_iv_mid, click = true)
    private ImageView mIvMid;
    @BindView(id = R.id.rlaircon_iv_high, click = true)
    private ImageView mIvHigh;

    // 空调控制界面的设置
    @BindView(id = R.id.rlaircon_sc_temp)
    private SeekCircle mScTemp;
    /**
     * Shows the room temperature and is visible only while the unit is on.
     */
    @BindView(id = R.id.rlaircon_tv_curtemp)
    private TextView mTvCurTemp;

    // 设备信息
    private Device<RLAirconEntity> airCon;
    // 设备名
    private static String eleName = "日立空调";

    // 标记空调的开关状态
    boolean running = true;
    // 标记空调当前温度和设置温度
    int curTemperature;
    /**
     * Target temperature, loaded in initPage and replaced when the user releases the dial.
     */
    int setTemperature;

    /**
     * The cached device is checked before the dial is configured. The top bar is built last so
     * that its title can use the device name stored by isDevAttrsComplete.
     */
    @Override
    public void initWidget() {
        // isDevAttrsComplete both checks the type and assigns airCon, so initPage runs only when a
        // matching device has been stored.
        if (deviceCatche != null && deviceCatche.getAttributeStatus() != null
                && isDevAttrsComplete(deviceCatche)) {
            initPage();
        }
        mScTemp.setmMaxCircleAngle(270);
        mScTemp.setCurrPer(-225);
        mScTemp.setnCSV(mNcSvContainer);
        mScTemp.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {
                // The target temperature is the dial progress plus the integer dial maximum. It is
                // sent only when the finger is released, so each drag produces one command.
                setTemperature = seekCircle.getProgress()
                        + (int) seekCircle.getMax();
                setTemprature(setTemperature);
            }

            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {
            }

            @Override
            public void onProgressChanged(SeekCircle seekCircle,
                                          int progress, boolean fromUser) {
            }
        });

        initTopbar();
    }

    /**
     * The title is the device name, or the fixed eleName when no usable name exists.
     */
    private void initTopbar() {

        String Title;
        // Falls back to the fixed name when the device is absent or its name is null or empty.
        if (airCon != null && airCon.getEleName() != null && !"".equals(airCon.getEleName())) {
            Title = airCon.getEleName();
        } else {
            Title = eleName;
        }

        // In scene editing, the back label is replaced with a save label.
        if (isSceneSet) {
            ((TextView) mRlTopbar.findViewById(R.id.topbar_tv_left)).setText("保存设备");
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // back
                    case R.id.topbar_rl_left:
                        // In scene editing, going back shows a toast before finishing.
                        if (isSceneSet) {
                            ViewInject.toast("保存设备");
                        }
                        finish();
                        break;
                }
            }
        };

        setTopBar(R.id.rlaircon_tb_topbar, Title, listener,
                TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
    }

    /**
     * Reads the model into the fields first, because setBackground uses curTemperature when it
     * draws the room-temperature text.
     */
    @Override
    protected void initPage() {
        // 初始化当前温度、设置温度和工作状态
        this.curTemperature = airCon.getAttributeStatus().getCurrentTemperate();
        this.setTemperature = airCon.getAttributeStatus().getSetTemperate();
        // The unit counts as running only when the run status equals OPEN.
        this.running = airCon.getAttributeStatus()
                .getRunStatus() == RLAirconEntity.RunStatus.OPEN.getIndex();

        setBackground();
    }

    /**
     * The off layout is used only when the run status equals CLOSE; any other value gets the on
     * layout.
     */
    private void setBackground() {
        // 设置空调的开关状态和属性
        if (RLAirconEntity.RunStatus.CLOSE.getIndex() == airCon.getAttributeStatus()
                .getRunStatus()) {
            // 空调关闭时
            mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
            mIvModelSnow.setImageResource(R.drawable.aircon_snow_c);
            mIvModelSun.setImageResource(R.drawable.aircon_sun_c);
            mIvModelDeh.setImageResource(R.drawable.aircon_deh_c);
            mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_c);
            mIvMid.setImageResource(R.drawable.wind_speed_c);
            mIvSmall.setImageResource(R.drawable.wind_speed_c);
            mIvHigh.setImageResource(R.drawable.wind_speed_c);
            mIvModelSnow.setClickable(false);
            mIvModelSun.setClickable(false);
            mIvModelDeh.setClickable(false);
            mIvModelVentilate.setClickable(false);
            mIvMid.setClickable(false);
            mIvSmall.setClickable(false);
            mIvHigh.setClickable(false);
            mTvCurTemp.setVisibility(View.INVISIBLE);
            // When the unit is off, the dial is disabled along with every mode and fan button.
            mScTemp.setDisable();
        } else {
            mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
            // Mode buttons become usable here, but whether fan buttons are usable is left to
            // updateModel.
            mIvModelSnow.setClickable(true);
            mIvModelSun.setClickable(true);
            mIvModelDeh.setClickable(true);
            mIvModelVentilate.setClickable(true);
            mTvCurTemp.setVisibility(View.VISIBLE);
            mTvCurTemp.setText(String.valueOf("室温:" + curTemperature
                    + "℃"));

            // updateModel runs after updateBlow and redraws the fan icons itself, so in dry mode
            // the highlights drawn just before are cleared.
            updateBlow(airCon.getAttributeStatus().getBlowRateType());
            updateModel(airCon.getAttributeStatus().getAirConditionMode());
        }
    }

    /**
     * All four mode icons are reset before the matching one is lit. An unknown mode leaves every
     * icon unlit, and the dial and fan buttons keep their previous state.
     */
    private void updateModel(int model) {
        mIvModelSnow.setImageResource(R.drawable.aircon_snow_c);
        mIvModelSun.setImageResource(R.drawable.aircon_sun_c);
        mIvModelDeh.setImageResource(R.drawable.aircon_deh_c);
        mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_c);

        // 更新当前模式
        if (RLAirconEntity.AirConditionMode.MODE_SNOW.getIndex() == model) {
            mIvModelSnow.setImageResource(R.drawable.aircon_snow_o);
            mScTemp.setEnable(airCon.getAttributeStatus().getSetTemperate());
            mIvMid.setClickable(true);
            mIvSmall.setClickable(true);
            mIvHigh.setClickable(true);
            updateBlow(airCon.getAttributeStatus().getBlowRateType());
        } else if (RLAirconEntity.AirConditionMode.MODE_SUN.getIndex() == model) {
            mIvModelSun.setImageResource(R.drawable.aircon_sun_o);
            mScTemp.setEnable(airCon.getAttributeStatus().getSetTemperate());
            mIvMid.setClickable(true);
            mIvSmall.setClickable(true);
            mIvHigh.setClickable(true);
            updateBlow(airCon.getAttributeStatus().getBlowRateType());
        } else if (RLAirconEntity.AirConditionMode.MODE_WIND.getIndex() == model) {
            mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_o);
            mScTemp.setDisable();
            mIvMid.setClickable(true);
            mIvSmall.setClickable(true);
            mIvHigh.setClickable(true);
            updateBlow(airCon.getAttributeStatus().getBlowRateType());
        } else if (RLAirconEntity.AirConditionMode.MODE_DRY.getIndex() == model) {
            mIvModelDeh.setImageResource(R.drawable.aircon_deh_o);
            mScTemp.setDisable();
            mIvMid.setClickable(false);
            mIvSmall.setClickable(false);
            mIvHigh.setClickable(false);
            // Dry mode clears every fan-speed highlight and makes the fan buttons unclickable,
            // whatever speed is stored.
            updateBlow(0);
        }
    }

    /**
     * Speed 1 lights the small icon, 2 to 4 light the middle icon, 5 lights the high icon, and any
     * other value lights none.
     */
    private void updateBlow(int blow) {
        mIvMid.setImageResource(R.drawable.wind_speed_c);
        mIvSmall.setImageResource(R.drawable.wind_speed_c);
        mIvHigh.setImageResource(R.drawable.wind_speed_c);

        switch (blow) {
            case 1: {
                mIvSmall.setImageResource(R.drawable.wind_speed_o);
                break;
            }
            case 2:
            case 3:
            case 4: {
                mIvMid.setImageResource(R.drawable.wind_speed_o);
                break;
            }
            case 5: {
                mIvHigh.setImageResource(R.drawable.wind_speed_o);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 点击模式的处理
     *
     * @param mode
     */
    public void dealModelClick(int mode) {
        // Writes the mode into the model first, then redraws the controls, then sends the command.
        airCon.getAttributeStatus().setAirConditionMode(mode);
        updateModel(mode);
        sendCtlMsg();
    }

    /**
     * 点击风量的处理
     *
     * @param blow
     */
    public void dealBlowClick(int blow) {
        airCon.getAttributeStatus().setBlowRateType(blow);
        updateBlow(blow);
        sendCtlMsg();
    }

    /**
     * 点击开关的处理
     */
    private void dealSwitchClick() {
        // The run status is written before setBackground, because setBackground reads the model
        // and not the running flag.
        if (running) {
            running = false;
            airCon.getAttributeStatus().setRunStatus(
                    RLAirconEntity.RunStatus.CLOSE.getIndex());
            setBackground();
            mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
        } else {
            running = true;
            airCon.getAttributeStatus().setRunStatus(
                    RLAirconEntity.RunStatus.OPEN.getIndex());
            setBackground();
            mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
        }
        sendCtlMsg();
    }

    /**
     * Stores the target temperature from the dial and sends it.
     */
    private void setTemprature(int setTemprature) {
        airCon.getAttributeStatus().setSetTemperate(setTemprature);
        sendCtlMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_rlaircon);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.rlaircon_iv_switch:
                dealSwitchClick();
                break;
            case R.id.rlaircon_iv_modelsnow:
                dealModelClick(RLAirconEntity.AirConditionMode.MODE_SNOW
                        .getIndex());
                break;
            case R.id.rlaircon_iv_modelsun:
                dealModelClick(RLAirconEntity.AirConditionMode.MODE_SUN
                        .getIndex());
                break;
            case R.id.rlaircon_iv_modelventilate:
                dealModelClick(RLAirconEntity.AirConditionMode.MODE_WIND
                        .getIndex());
                break;
            case R.id.rlaircon_iv_modeldeh:
                dealModelClick(RLAirconEntity.AirConditionMode.MODE_DRY
                        .getIndex());
                // The dial is disabled once more after the dry-mode click has been handled.
                mScTemp.setDisable();
                break;
            case R.id.rlaircon_iv_small:
                dealBlowClick(RLAirconEntity.BlowRateType.BLOWRATE_LLOW.getIndex());
                break;
            case R.id.rlaircon_iv_mid:
                dealBlowClick(RLAirconEntity.BlowRateType.BLOWRATE_NORMALL.getIndex());
                break;
            case R.id.rlaircon_iv_high:
                dealBlowClick(RLAirconEntity.BlowRateType.BLOWRATE_HHIGH.getIndex());
                break;
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void updateActivity(Device dev) {
        super.updateActivity(dev);
        initPage();
    }

    /**
     * Accepts any device whose type matches and stores it in airCon. Its attributes are not
     * checked, so a match is always complete.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean isDevAttrsComplete(Device dev) {
        boolean isComplete = false;
        // 选择与页面对应的设备
        if (dev.getEleType() != null
                && dev.getEleType().intValue() == DeviceTypeEnum.RILI_AIRCON.getIndex()) {
            airCon = dev;
            isComplete = true;
        } else {
            KJLoger.debug("The dev's portNum is " + dev.getPortNum() + ", type is"
                    + dev.getEleType() + " . But the device must be RILI_AIRCON.");
        }
        return isComplete;
    }

    /**
     * If fetching the device by port number fails, the screen closes.
     */
    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        super.failed(type, errorNo, strMsg);
        if (type == BusinessRequestType.GETDEV_BY_PN) {
            finish();
        }
    }

    /**
     * While the inherited isSceneSet flag is set, nothing is sent. The edits stay in airCon, and
     * only a scene mode of 1 is changed to 4.
     */
    private void sendCtlMsg() {
        if (!isSceneSet) {
            // 非场景设置时，直接发送设备属性控制信令
            dservice.sendCtlCommand(airCon);
        } else {
            if (airCon.getSceneMode() == 1) {
                // 场景设置时，将场景模式1改为4
                airCon.setSceneMode(4);
            }
        }
    }
}
