/*
 * Binds a list of home-automation device rows to list item views, showing each device's live state
 * and sending control commands when the user taps or drags its controls. getView recycles a
 * ViewHolder, resets its listeners and text, then hands the row to detectDeviceDeal for sensors or
 * switchDeviceDeal for controllable devices, and finally dims and locks the row when the device is
 * offline. Each row holds only a port number, type, name and status. Live state is read from, and
 * written back to, the Device object that DeviceService returns for that port. The same object is
 * passed to sendCtlCommand. Row taps open a per-type detail screen through an implicit intent, and
 * on the device-management page a tap on the icon opens DeviceEditActivity.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AirQEntity;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.entity.AlarmPostEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.CurtainEntity;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.HumiTureEntity;
import com.h3c.shome.app.data.entity.HydrovalveEntity;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.data.entity.LedColorLightEntity;
import com.h3c.shome.app.data.entity.PM25Entity;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Views are recycled, so every branch of getView must set each widget it relies on. State left
 * over from a row of another type would otherwise show through.
 */
public class AdapterDeviceListView extends BaseAdapter {
    private Context context;
    /**
     * Replaced by the list passed to either constructor, so the adapter reads the caller's list
     * directly and changes to it show on the next refresh.
     */
    private List<DeviceTemp> deviceList = new ArrayList<DeviceTemp>();
    /**
     * Resolved to a layout id only when a fresh view is inflated. Changing it later affects only
     * rows inflated afterwards, not recycled ones.
     */
    private String inflateLayoutStr;
    /**
     * Looked up once per adapter; every read and write of live device state in this class goes
     * through getDeviceFromCatche with the row's port number.
     */
    private DeviceService dservice = (DeviceService) ServiceFactory
            .getService(ServiceType.DEVICE_SERVICE);
    /**
     * True only when the three-argument constructor is given true; it enables the tap-icon-to-edit
     * listener on online rows.
     */
    private boolean isDevicePage = false;// 是否为设备管理界面
    /**
     * Set back to true whenever customDialog is dismissed, through the dismiss override in
     * showProgressDialog.
     */
    public boolean isSwitchFinish = true;// 开关拨动是否结束
    /**
     * Created lazily by showProgressDialog and then reused for later calls.
     */
    public CustomProgressDialog customDialog;

    /**
     * 装置
     *
     * @param context
     * @param dt
     */
    public AdapterDeviceListView(Context context, List<DeviceTemp> dt) {
        // The list is stored by reference, not copied; a null list makes getCount throw
        // NullPointerException.
        super();
        this.context = context;
        this.deviceList = dt;
        this.inflateLayoutStr = "item_devgrp";
    }

    /**
     * 装置
     *
     * @param context
     * @param dt
     * @param line
     */
    public AdapterDeviceListView(Context context, List<DeviceTemp> dt,
                                 boolean line) {
        super();
        this.context = context;
        this.deviceList = dt;
        this.inflateLayoutStr = "item_devgrp";
        // line chooses whether tapping a row's icon opens the edit screen; the other constructor
        // leaves it false.
        this.isDevicePage = line;
    }

    @Override
    public int getCount() {
        // The row count always follows the current backing list, so after setDeviceList or changes
        // to that list the caller must call notifyDataSetChanged.
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when rows are inserted, removed or
        // reordered.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {

        // A new view is inflated only when no recycled one is offered. Otherwise the cached holder
        // from the tag is reused, which avoids repeated findViewById calls.
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflating with a null parent means the item root's own layout_ parameters are not
            // applied from the list.
            convertView = inflater.inflate(
                    CommonUtils.getLayoutRsId(inflateLayoutStr), null);

            viewHolder.mRlItem = (LinearLayout) convertView
                    .findViewById(R.id.devgrp_rl_itemgrp);
            viewHolder.mRlOpt = (RelativeLayout) convertView
                    .findViewById(R.id.devgrp_rl_opt);
            viewHolder.imageViewTitle = (ImageView) convertView
                    .findViewById(R.id.devgrp_iv_image);
            viewHolder.textView = (TextView) convertView
                    .findViewById(R.id.devgrp_tv_name);
            viewHolder.imageViewBtn = (ImageView) convertView
                    .findViewById(R.id.devgrp_iv_opt);
            viewHolder.tvGrade = (TextView) convertView
                    .findViewById(R.id.devgrp_tv_grade);
            viewHolder.curtainIv = (ImageView) convertView
                    .findViewById(R.id.devgrp_iv_curtain);
            viewHolder.curtainSb = (SeekBar) convertView
                    .findViewById(R.id.devgrp_sb_cursb);
            viewHolder.curtainTvPer = (TextView) convertView
                    .findViewById(R.id.devgrp_tv_curper);
            // Uses the same view id as curtainSb, so curtainSb and hydrovalveSb hold one SeekBar.
            // Anything that hides or disables one also does so to the other.
            viewHolder.hydrovalveSb = (SeekBar) convertView
                    .findViewById(R.id.devgrp_sb_cursb);
            viewHolder.hydrovalveTvPer = (TextView) convertView
                    .findViewById(R.id.devgrp_tv_hyhydrovalve);

            // The holder is stored on the view so the else branch can fetch it when this view is
            // recycled for another row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 除去之前的事件
        viewHolder.imageViewTitle.setOnClickListener(null);
        // Listeners from the row this view last showed are cleared first. A tap on a recycled view
        // would otherwise act on the old row's device.
        convertView.setOnClickListener(null);
        // The option area is forced visible because recycled views may carry any earlier
        // visibility.
        viewHolder.mRlOpt.setVisibility(View.VISIBLE);
        convertView.setOnClickListener(null);
        viewHolder.imageViewBtn.setOnClickListener(null);
        viewHolder.imageViewTitle.setOnClickListener(null);
        // Grade and percentage texts are blanked so a sensor with no cached state shows nothing
        // rather than the previous row's reading.
        viewHolder.tvGrade.setText(null);
        viewHolder.curtainTvPer.setText(null);
        viewHolder.hydrovalveTvPer.setText(null);
        // 获取装置具体名称
        String name = DeviceUtils.genAppType(dservice
                .getDeviceFromCatche(deviceList.get(index).elePortNumTemp))
                + "_def";
        // Both icon names come from the same app type, one with an online suffix and one with an
        // offline suffix; only one is used, depending on workStatusTemp.
        String offName = DeviceUtils.genAppType(dservice
                .getDeviceFromCatche(deviceList.get(index).elePortNumTemp))
                + "_offline_def";
        //日立空调使用大金空调的图标
        if ((1 == deviceList.get(index).workStatusTemp)
                && name.equals(AppDevTypeEnum.RILI_AIRCON + "_def")) {
            // Only an online (status 1) RILI_AIRCON row takes the DAJIN_AIRCON online icon. The
            // offline swap below is tested only when status is 0, so a status other than 0 or 1
            // keeps the original name.
            name = AppDevTypeEnum.DAJIN_AIRCON + "_def";
        } else if ((0 == deviceList.get(index).workStatusTemp)
                && offName.equals(AppDevTypeEnum.RILI_AIRCON + "_offline_def")) {
            offName = AppDevTypeEnum.DAJIN_AIRCON + "_offline_def";
        }
        // For Daikin units, the cached entity's cold/hot choice is compared with MASTER. When it
        // matches, the row name is shown with the "(主)" suffix; for any other value the plain name
        // is shown.
        if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.DAJIN_AIRCON) {
            Device<DJAirConEntity> de = dservice.getDeviceFromCatche(deviceList
                    .get(index).elePortNumTemp);
            // 室内机中的子机不用显示(主)
            if (de.getAttributeStatus().getColdHotChoice() == DJAirConEntity.ColdHotChoice.MASTER.getIndex()) {
                viewHolder.textView.setText(deviceList.get(index).eleNameTemp
                        + "(主)");
            } else {
                viewHolder.textView.setText(deviceList.get(index).eleNameTemp);
            }
        } else {
            viewHolder.textView.setText(deviceList.get(index).eleNameTemp);
        }
        // 如果是传感器类，不需要显示开关（如未报警），显示传感器当前数值
        if (DeviceUtils.isDetector(deviceList.get(index).eleTypeTemp.getDteIndex())) {
            detectDeviceDeal(viewHolder, convertView, index);
        }
        // 开关类装置
        else {
            switchDeviceDeal(viewHolder, convertView, index);
        }
        // Only status 0 counts as offline here; any other value goes down the online branch.
        // Offline rows run after the type handler so they can override its clickable and enabled
        // settings.
        if (0 == deviceList.get(index).workStatusTemp) {
            convertView.setAlpha(0.5f);
            convertView.setClickable(false);
            viewHolder.imageViewBtn.setClickable(false);
            viewHolder.curtainIv.setClickable(false);
            viewHolder.curtainSb.setClickable(false);
            viewHolder.curtainSb.setEnabled(false);
            viewHolder.imageViewTitle.setClickable(false);
            // The offline icon is found by resource name at runtime. The name is lower-cased with
            // a fixed English locale so the lookup does not change with the device language.
            viewHolder.imageViewTitle.setImageResource(context
                    .getResources().getIdentifier(
                            offName.toLowerCase(Locale.ENGLISH), "drawable",
                            context.getPackageName()));
            viewHolder.textView.setTextColor(context.getResources().getColor(
                    R.color.gray));
        } else {
            // Online rows undo every flag the offline branch may have set on this recycled view,
            // including the shared SeekBar's enabled state.
            convertView.setAlpha(1f);
            convertView.setClickable(true);
            viewHolder.imageViewTitle.setClickable(true);
            viewHolder.imageViewBtn.setClickable(true);
            viewHolder.curtainIv.setClickable(true);
            viewHolder.curtainSb.setClickable(true);
            viewHolder.curtainSb.setEnabled(true);
            viewHolder.imageViewTitle.setImageResource(context.getResources()
                    .getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable",
                            context.getPackageName()));
            //水阀
            if(deviceList.get(index).eleTypeTemp.equals(AppDevTypeEnum.HYDROVALVE)){
                if(viewHolder.imageViewBtn.isSelected()){
                    viewHolder.hydrovalveSb.setEnabled(true);
                }else{
                    viewHolder.hydrovalveSb.setEnabled(false);
                }
            }
            // The icon listener is attached only for online rows on the device page; it was
            // cleared at the start of getView, so other rows have none.
            if (isDevicePage) {
                viewHolder.imageViewTitle
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                imgClickEdit(index);
                            }
                        });
            }
        }

        return convertView;
    }

    /**
     * 处理传感器类装置（显示数值）
     *
     * @param viewHolder
     * @param convertView
     * @param index
     */
    private void detectDeviceDeal(final ViewHolder viewHolder,
                                  View convertView, int index) {
        // Visibility is set before the null check, so a sensor with no cached state still hides
        // the button and shows an empty grade text.
        setEndVisible(viewHolder, 1);
        Device dev = dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
        // Returning leaves the grade text blank, as cleared in getView.
        if ((dev == null) || (dev.getAttributeStatus() == null)) {
            return;
        }
        // 根据二氧化碳的浓度显示不同文字和颜色
        if (deviceList.get(index).eleTypeTemp.getDteIndex() == DeviceTypeEnum.AIRQ
                .getIndex()) {
            // The CO2 reading picks a label and colour by range. For example, 800 PPM shows the
            // fine label, 1500 the not-good one, 3000 the uncomfortable one and 6000 the dangerous
            // one. The text reads, for example, "800PPM" with the label on the next line.
            int co2Num = ((AirQEntity) dev.getAttributeStatus()).getCo2();
            String co2Concen;
            if (co2Num < 1000) {
                co2Concen = context.getResources().getString(R.string.fine);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.goback));
            } else if (co2Num > 1000 && co2Num < 2000) {
                co2Concen = context.getResources().getString(R.string.notgood);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.goout));
            } else if (co2Num > 2000 && co2Num < 5000) {
                co2Concen = context.getResources().getString(
                        R.string.feeluncom);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.airq));
            } else {
                co2Concen = context.getResources().getString(R.string.dangrous);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.alarm));
            }

            viewHolder.tvGrade.setText(co2Num + "PPM" + '\n' + co2Concen);
        } else if (deviceList.get(index).eleTypeTemp.getDteIndex() == DeviceTypeEnum.PM25
                .getIndex()) {

            // The PM2.5 value picks the label and colour in steps of 100. For example, 50 shows
            // better, 150 good, 250 bad and 400 worse. Only the label is shown, not the number.
            int pmNum = ((PM25Entity) dev.getAttributeStatus()).getPM25();
            String airqGrade;
            if (pmNum < 100) {
                airqGrade = context.getResources().getString(R.string.better);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.goback));
            } else if (pmNum > 100 && pmNum < 200) {
                airqGrade = context.getResources().getString(R.string.good);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.goout));
            } else if (pmNum > 200 && pmNum < 300) {
                airqGrade = context.getResources().getString(R.string.bad);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.airq));
            } else {
                airqGrade = context.getResources().getString(R.string.worse);
                viewHolder.tvGrade.setTextColor(context.getResources().getColor(
                        R.color.alarm));
            }
            viewHolder.tvGrade.setText(airqGrade);

        } else if (deviceList.get(index).eleTypeTemp.getDteIndex() == DeviceTypeEnum.HUMITURE
                .getIndex()) {
            String centigr = context.getResources().getString(
                    R.string.centigrade);
            String humidi = context.getResources().getString(R.string.humidity);
            int centigrade = ((HumiTureEntity) dev.getAttributeStatus())
                    .getCentigrade();
            int humidity = ((HumiTureEntity) dev.getAttributeStatus())
                    .getHumidity();
            // Left gravity lets the two lines, temperature and then humidity, line up at the start
            // of the text view.
            viewHolder.tvGrade.setGravity(Gravity.LEFT);
            viewHolder.tvGrade.setText(centigr + centigrade + "℃" + '\n'
                    + humidi + humidity + " ");
        }

    }

    /**
     * 开关类装置统一处理
     *
     * @param viewHolder
     * @param convertView
     * @param index
     */
    private void switchDeviceDeal(final ViewHolder viewHolder,
                                  View convertView, final int index) {
        // Fetched once and captured by the click listeners, so each toggle changes this same
        // cached object in place before sending it.
        final Device dev = dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
        // Starts every control row with the button visible and the sensor and curtain widgets
        // hidden; cases that need other widgets change this afterwards.
        setEndVisible(viewHolder, 0);
        // 分类显示
        switch (deviceList.get(index).eleTypeTemp) {
            // The toggle cases follow one pattern: the button's selected state mirrors the
            // entity's open status, and each tap flips both and then sends the whole device.
            case DAJIN_AIRCON:
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                if (DJAirConEntity.RunStatus.OPEN.getIndex() == ((DJAirConEntity) dev
                        .getAttributeStatus()).getRunStatus()) {
                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's current selection stands for the present state.
                                // Selected means the unit is running, so the tap writes CLOSE and
                                // deselects; otherwise it writes OPEN and selects.
                                if (viewHolder.imageViewBtn.isSelected()) {
                                    ((DJAirConEntity) dev.getAttributeStatus())
                                            .setRunStatus(DJAirConEntity.RunStatus.CLOSE
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(false);
                                } else {
                                    ((DJAirConEntity) dev.getAttributeStatus())
                                            .setRunStatus(DJAirConEntity.RunStatus.OPEN
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(true);
                                }
                                // The button changes before the command is sent, so the UI shows
                                // the requested state whatever the outcome of sending.
                                dservice.sendCtlCommand(dev);
                            }
                        });
                break;
            // Same toggle as the Daikin case, but reads and writes RLAirconEntity's run status.
            case RILI_AIRCON:
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                if (RLAirconEntity.RunStatus.OPEN.getIndex() == ((RLAirconEntity) dev
                        .getAttributeStatus()).getRunStatus()) {
                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewHolder.imageViewBtn.isSelected()) {
                                    ((RLAirconEntity) dev.getAttributeStatus())
                                            .setRunStatus(RLAirconEntity.RunStatus.CLOSE
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(false);
                                } else {
                                    ((RLAirconEntity) dev.getAttributeStatus())
                                            .setRunStatus(RLAirconEntity.RunStatus.OPEN
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(true);
                                }
                                dservice.sendCtlCommand(dev);
                            }
                        });
                break;
            case AIRCON: // 空调
            case FRESHAIR: // 新风
            case FLOORHEATING: // 地暖
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                // Air conditioner, fresh-air and floor-heating rows all treat their state as an
                // AirConEntity and toggle its work status.
                if (AirConEntity.WorkStatus.OPEN.getIndex() == ((AirConEntity) dev
                        .getAttributeStatus()).getWorkStatus()) {
                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewHolder.imageViewBtn.isSelected()) {
                                    ((AirConEntity) dev.getAttributeStatus())
                                            .setWorkStatus(AirConEntity.WorkStatus.CLOSE
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(false);
                                } else {
                                    ((AirConEntity) dev.getAttributeStatus())
                                            .setWorkStatus(AirConEntity.WorkStatus.OPEN
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(true);
                                }
                                dservice.sendCtlCommand(dev);
                            }
                        });
                break;
            // For door, infrared and gas sensors the button only signals an active alarm. No click
            // listener is attached, so after the reset in getView a tap on it does nothing.
            case DOORWIN: // 门磁
            case RED: // 红外
            case GAS: // 燃气
                // 未报警时不显示该按钮
                AlarmPostEntity rap = (AlarmPostEntity) dev.getAttributeStatus();
                if (rap.getAlarm() == AlarmEntity.ALARM.ALARM_OFF.getIndex()) {
                    viewHolder.imageViewBtn.setVisibility(View.INVISIBLE);
                } else {
                    // 根据高度和宽度
                    LayoutParams ivParam = new LayoutParams(
                            (int) context.getResources().getDimension(R.dimen.length_30),
                            (int) context.getResources().getDimension(R.dimen.length_30));
                    // The button is resized to a fixed square and centred in its RelativeLayout so
                    // the alarm image sits in the middle of the option area.
                    ivParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    viewHolder.imageViewBtn.setLayoutParams(ivParam);
                    // The drawable name is "alarm_" plus the text from switchInteger for the
                    // device's element type, looked up by name at runtime.
                    String name = "alarm_"
                            + DeviceUtils.switchInteger(dev.getEleType());
                    viewHolder.imageViewBtn.setImageResource(context
                            .getResources().getIdentifier(
                                    name.toLowerCase(Locale.ENGLISH), "drawable",
                                    context.getPackageName()));
                }
                break;
            case LEDCOLORLIGHT: //彩灯
                // Toggle like the others, but both branches also set control mode 9 on the entity
                // before sending.
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                if (LedColorLightEntity.WorkStatus.OPEN.getIndex() == ((LedColorLightEntity)dev.getAttributeStatus()).getWorkStatus()) {

                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.imageViewBtn.isSelected()) {
                            ((LedColorLightEntity) dev.getAttributeStatus()).
                                    setWorkStatus(LedColorLightEntity.WorkStatus.CLOSE.getIndex());
                            //关灯时，将9的控制模式发给后台
                            ((LedColorLightEntity) dev.getAttributeStatus()).setControlmode(9);
                            viewHolder.imageViewBtn.setSelected(false);
                        } else {
                            ((LedColorLightEntity) dev.getAttributeStatus())
                                    .setWorkStatus(LedColorLightEntity.WorkStatus.OPEN.getIndex());
                            //开灯时也将9发给后台
                            ((LedColorLightEntity) dev.getAttributeStatus()).setControlmode(9);
                            viewHolder.imageViewBtn.setSelected(true);
                        }
                        dservice.sendCtlCommand(dev);
                    }
                });
                break;
            // Curtains replace the button with the SeekBar and a percentage label, both driven by
            // the cached open ratio.
            case CURTAIN: //窗帘
                viewHolder.imageViewBtn.setVisibility(View.GONE);
                viewHolder.tvGrade.setVisibility(View.GONE);

                // 获取当前窗帘装置
                final Device<CurtainEntity> curtain = dservice
                        .getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
                viewHolder.curtainSb.setVisibility(View.VISIBLE);
                viewHolder.curtainSb.setEnabled(true);
                // A 0 to 100 range lets the progress be stored directly as the open ratio.
                viewHolder.curtainSb.setMax(100);
                viewHolder.curtainSb.setProgress(curtain.getAttributeStatus().getOpenRatio());
                viewHolder.curtainTvPer.setVisibility(View.VISIBLE);
                viewHolder.curtainTvPer.setText(getCurOpenRateString(curtain
                        .getAttributeStatus().getOpenRatio()));
                viewHolder.curtainIv.setVisibility(View.GONE);
                int topMargin;
                if (getInflateLayoutStr().equals("item_devgrp")) {
                    topMargin = context.getResources().getDimensionPixelOffset(R.dimen.length_10);
                } else {
                    topMargin = context.getResources().getDimensionPixelOffset(R.dimen.length_8);
                }

                viewHolder.curtainSb
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The device is fetched again when the drag ends, so the command
                                // uses the cache's current object rather than the one seen at bind
                                // time.
                                Device<CurtainEntity> curtain = dservice.getDeviceFromCatche(deviceList
                                        .get(index).elePortNumTemp);

                                // 数据处理
                                if (curtain.getAttributeStatus().getControlFlag() == CurtainEntity.CurtainControlFlag.CONTROL
                                        .getIndex()) {
                                    // In control mode the new ratio is stored with status PART and
                                    // the label is updated to match.
                                    curtain.getAttributeStatus()
                                            .setOpenRatio(seekBar.getProgress());
                                    curtain.getAttributeStatus().setWorkStatus(CurtainEntity.CurtainCurStatus.PART.getIndex());
                                    viewHolder.curtainTvPer
                                            .setText(getCurOpenRateString(curtain.getAttributeStatus().getOpenRatio()));
                                } else {
                                    // Outside control mode the ratio is kept and only a direction
                                    // is chosen. With a stored 40, dragging to 70 sets OPEN and
                                    // dragging to 20 sets CLOSE. Releasing at 40 leaves the status
                                    // as it was but still sends the command.
                                    int openS = curtain.getAttributeStatus()
                                            .getOpenRatio();
                                    // 数据处理并发送指令
                                    if (seekBar.getProgress() > openS) {
                                        curtain.getAttributeStatus()
                                                .setWorkStatus(
                                                        CurtainEntity.CurtainCurStatus.OPEN.getIndex());
                                    } else if (seekBar.getProgress() < openS) {
                                        curtain.getAttributeStatus()
                                                .setWorkStatus(CurtainEntity.CurtainCurStatus.CLOSE.getIndex());
                                    }
                                }
                                // 发送指令
                                dservice.sendCtlCommand(curtain);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                            }
                        });
                break;
            // The valve row shows both the toggle button and the shared SeekBar, which here holds
            // the time until it closes.
            case HYDROVALVE://水阀
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                // 获取当前水阀装置
                final Device<HydrovalveEntity> hydrovalve = dservice.getDeviceFromCatche(deviceList
                        .get(index).elePortNumTemp);
                viewHolder.hydrovalveSb.setVisibility(View.VISIBLE);
                // 最长7200秒，即120分钟
                viewHolder.hydrovalveSb.setMax(7200);
                // Progress is in seconds, capped at 7200 (120 minutes) by the max set just above.
                viewHolder.hydrovalveSb.setProgress(hydrovalve.getAttributeStatus().getOpenTimeLen());
                viewHolder.hydrovalveTvPer.setVisibility(View.VISIBLE);
                KJLoger.debug("process:" + hydrovalve.getAttributeStatus()
                        .getOpenTimeLen() / 60);
                // The label is in whole minutes by integer division. For example, 1830 seconds
                // gives 30 and the label "30分钟关闭".
                viewHolder.hydrovalveTvPer.setText(getHydclosedelayString(hydrovalve
                        .getAttributeStatus().getOpenTimeLen() / 60));
                if (getInflateLayoutStr().equals("item_devgrp")) {
                    topMargin = context
                            .getResources()
                            .getDimensionPixelOffset(R.dimen.length_10);
                } else {
                    topMargin = context
                            .getResources()
                            .getDimensionPixelOffset(R.dimen.length_8);
                }
                //如果状态为开，则滚动可用
                if (hydrovalve.getAttributeStatus().getOpenStatus() == HydrovalveEntity.WorkStatus.OPEN.getIndex()) {
                    // The SeekBar is enabled only while the valve is open, so a closed valve's
                    // timer cannot be changed.
                    viewHolder.hydrovalveSb.setEnabled(true);
                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.hydrovalveSb.setEnabled(false);
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Flipping the valve also enables or disables the timer bar,
                                // keeping it draggable only while open.
                                if (viewHolder.imageViewBtn.isSelected()) {
                                    ((HydrovalveEntity) dev.getAttributeStatus())
                                            .setOpenStatus(HydrovalveEntity.WorkStatus.CLOSE
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(false);
                                    viewHolder.hydrovalveSb.setEnabled(false);
                                } else {
                                    ((HydrovalveEntity) dev.getAttributeStatus())
                                            .setOpenStatus(HydrovalveEntity.WorkStatus.OPEN
                                                    .getIndex());
                                    viewHolder.imageViewBtn.setSelected(true);
                                    viewHolder.hydrovalveSb.setEnabled(true);
                                }
                                dservice.sendCtlCommand(dev);
                            }
                        });
                viewHolder.hydrovalveSb
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The drag is saved and sent only when the freshly fetched valve
                                // is open; otherwise the label may have moved but the stored time
                                // stays the same.
                                Device<HydrovalveEntity> hydrovalve = dservice.getDeviceFromCatche(deviceList
                                        .get(index).elePortNumTemp);
                                if (hydrovalve.getAttributeStatus().getOpenStatus() == HydrovalveEntity.WorkStatus.OPEN.getIndex()) {
                                    // 数据处理
                                    hydrovalve.getAttributeStatus()
                                            .setOpenTimeLen(seekBar.getProgress());
                                    // 发送指令
                                    dservice.sendCtlCommand(hydrovalve);
                                }

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar,
                                                          int progress, boolean fromUser) {
                                // Updates the minute label on every progress change while
                                // dragging, before any command is sent on release.
                                viewHolder.hydrovalveTvPer.setText(getHydclosedelayString(progress / 60));
                            }
                        });
                break;
            // Leakage and smoke rows show the alarm icon like the door and gas rows, and also let
            // a tap clear the alarm.
            case LEAKAGE: // 水浸
            case SMOKE: // 烟雾
                // 未报警时不显示该按钮
                AlarmPostEntity ap = (AlarmPostEntity) dev.getAttributeStatus();
                if (ap.getAlarm() == AlarmEntity.ALARM.ALARM_OFF.getIndex()) {
                    viewHolder.imageViewBtn.setVisibility(View.INVISIBLE);
                } else {
                    // 根据高度和宽度
                    LayoutParams ivParam = new LayoutParams((int) context.getResources().getDimension(R.dimen.length_30),
                            (int) context.getResources().getDimension(R.dimen.length_30));
                    ivParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    viewHolder.imageViewBtn.setLayoutParams(ivParam);
                    String name =
                            "alarm_"
                                    + DeviceUtils.switchInteger(dev.getEleType());
                    viewHolder.imageViewBtn.setImageResource(context
                            .getResources().getIdentifier(
                                    name.toLowerCase(Locale.ENGLISH), "drawable",
                                    context.getPackageName()));
                }
                // The device is fetched again on tap. It is sent only if the alarm is not already
                // off, and then the button is hidden.
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Device<AlarmPostEntity> dev = dservice.getDeviceFromCatche(deviceList
                                        .get(index).elePortNumTemp);
                                if ((dev != null)
                                        && (dev.getAttributeStatus() != null)) {
                                    if (AlarmEntity.ALARM.ALARM_OFF.getIndex() != dev.getAttributeStatus().getAlarm()) {
                                        dev.getAttributeStatus().setAlarm(AlarmEntity.ALARM.ALARM_OFF
                                                .getIndex());
                                        dservice.sendCtlCommand(dev);
                                        viewHolder.imageViewBtn.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        });
                break;
            // The wireless alarm uses a fixed red image and hides the button when no cached state
            // exists or the alarm field equals 1.
            case WSLW: // 家庭无线报警器
                // 未报警时不显示该按钮
                if ((dev == null) || (dev.getAttributeStatus() == null)
                        || (1 == ((WirelessSLAlarm) dev.getAttributeStatus()).getAlarm())) {
                    viewHolder.imageViewBtn.setVisibility(View.INVISIBLE);
                } else {
                    // 根据高度和宽度
                    LayoutParams ivParam =
                            new LayoutParams(
                                    (int) context.getResources().getDimension(R.dimen.length_30),
                                    (int) context.getResources().getDimension(R.dimen.length_30));
                    ivParam.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    viewHolder.imageViewBtn.setLayoutParams(ivParam);
                    viewHolder.imageViewBtn.setImageResource(R.drawable.alarm_red);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On tap, the alarm is set to off only if it currently equals
                                // ALARM_ON. Either way the device is sent whenever its state
                                // exists.
                                Device<WirelessSLAlarm> dev=(Device<WirelessSLAlarm>)dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
                                if ((dev != null)&&(dev.getAttributeStatus()!= null)) {
                                    if (AlarmEntity.ALARM.ALARM_ON.getIndex() == dev.getAttributeStatus().getAlarm()) {
                                        dev.getAttributeStatus().setAlarm(AlarmEntity.ALARM.ALARM_OFF.getIndex());
                                    }
                                    dservice.sendCtlCommand(dev);
                                }
                            }
                        });
                break;
            // 其他类型(开关)
            case SWITCHKEY1ST:
            // The four switch-key types share this code; getSwitchIndex maps the row's type to the
            // channel index used on the ISwitchEntity.
            case SWITCHKEY2ND:
            case SWITCHKEY3RD:
            case SWITCHKEY4TH:
                viewHolder.imageViewBtn.setImageResource(R.drawable.check_box_style4);
                // Only the channel picked by this row's type is read to set the button, so other
                // channels of the same entity do not affect it.
                if (ISwitchEntity.Status.OPEN.getIndex() == ((ISwitchEntity) dev
                        .getAttributeStatus())
                        .getSwitchStatusbyAppType(DeviceUtils.getSwitchIndex(deviceList
                                .get(index).eleTypeTemp))) {
                    viewHolder.imageViewBtn.setSelected(true);
                } else {
                    viewHolder.imageViewBtn.setSelected(false);
                }
                viewHolder.imageViewBtn
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Writes OPEN or CLOSE to just this row's channel, flips the
                                // button, then sends the whole device.
                                if (viewHolder.imageViewBtn.isSelected()) {
                                    ((ISwitchEntity) dev.getAttributeStatus())
                                            .setSwitchStatusbyAppType(
                                                    DeviceUtils.getSwitchIndex(deviceList
                                                            .get(index).eleTypeTemp),
                                                    ISwitchEntity.Status.CLOSE);
                                    viewHolder.imageViewBtn.setSelected(false);
                                } else {
                                    ((ISwitchEntity) dev.getAttributeStatus())
                                            .setSwitchStatusbyAppType(
                                                    DeviceUtils.getSwitchIndex(deviceList
                                                            .get(index).eleTypeTemp),
                                                    ISwitchEntity.Status.OPEN);
                                    viewHolder.imageViewBtn.setSelected(true);
                                }
                                dservice.sendCtlCommand(dev);
                            }
                        });
                break;
            default:
                break;
        }
        // Row taps open a detail screen only for types that have a page; for other types the
        // listener stays cleared by getView.
        if (DeviceUtils.hasPageType(deviceList.get(index).eleTypeTemp.getDteIndex())) {
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAtyByIndex(index);
                }
            });
        }
    }

    /**
     * 业务控件显示处理
     *
     * @param viewHolder
     * @param type       传感器为1，其它为0
     */
    private void setEndVisible(ViewHolder viewHolder, int type) {
        // Type 0 is for control rows and type 1 for sensor rows; any other value leaves visibility
        // as it was. hydrovalveTvPer is not touched here.
        if (type == 0) {
            viewHolder.imageViewBtn.setVisibility(View.VISIBLE);
            viewHolder.tvGrade.setVisibility(View.GONE);
            viewHolder.curtainIv.setVisibility(View.GONE);
            viewHolder.curtainSb.setVisibility(View.GONE);
            viewHolder.curtainTvPer.setVisibility(View.GONE);
        } else if (type == 1) {
            viewHolder.imageViewBtn.setVisibility(View.GONE);
            viewHolder.tvGrade.setVisibility(View.VISIBLE);
            viewHolder.curtainIv.setVisibility(View.GONE);
            viewHolder.curtainSb.setVisibility(View.GONE);
            viewHolder.curtainTvPer.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list view to redraw.
     */
    public void setDeviceList(List<DeviceTemp> deviceList) {
        this.deviceList = deviceList;
    }

    public List<DeviceTemp> getDeviceList() {
        return deviceList;
    }

    /**
     * Used for later inflations and by the curtain and valve cases, which compare it with
     * "item_devgrp".
     */
    public void setInflateLayoutStr(String inflateLayoutStr) {
        this.inflateLayoutStr = inflateLayoutStr;
    }

    public String getInflateLayoutStr() {
        return inflateLayoutStr;
    }

    /**
     * 根据index获得具体的eleType，然后跳转到对应的activity
     *
     * @param index
     */
    private void showAtyByIndex(int index) {
        // The device is fetched from the cache and logged before the online check.
        Device deviece = dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
        KJLoger.debug("AdapterDeviceList[showAtyByIndex]:PortNum:"
                + deviece.getPortNum() + "\neleType" + deviece.getEleType());
        // Offline devices do not open their page. This check uses the cached device, not the row's
        // workStatusTemp.
        if (!deviece.isDevOnline()) {
            return;
        }
        // The target screen gets the port, the type index and the row name; the keys must match
        // what that screen reads.
        Bundle bundle = new Bundle();
        bundle.putInt("portNum", deviceList.get(index).elePortNumTemp);
        bundle.putInt("eleType", deviceList.get(index).eleTypeTemp.getDteIndex());
        bundle.putString("eleName", deviceList.get(index).eleNameTemp);
        // The screen is chosen by the app type computed from the cached device, not from the row's
        // stored type.
        showActivityByType(DeviceUtils.genAppType(dservice
                .getDeviceFromCatche(deviceList.get(index).elePortNumTemp)), bundle);

    }

    /**
     * 点击图标编辑对应设备
     */
    private boolean imgClickEdit(int index) {
        // Returns whether the launch call succeeded; the icon listener ignores the result.
        boolean result;
        try {
            Intent intent = new Intent(context, DeviceEditActivity.class);
            intent.putExtra("portNum", deviceList.get(index).elePortNumTemp);
            intent.putExtra("optionCode", 2);
            intent.putExtra("appDevType", deviceList.get(index).eleTypeTemp.getAppIndex());
            // Needed because the adapter's context may not be an Activity, and starting an
            // activity from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 按照AppDevTypeEnum来确定跳转的界面
     *
     * @param dte
     */
    private void showActivityByType(AppDevTypeEnum dte, Bundle bundle) {
        // The action string is the fixed prefix plus the enum's string form. A type with no
        // matching activity throws on launch, and that exception is caught and printed below.
        Intent intent = new Intent("com.h3c.shome.app.action." + dte);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any launch failure, such as no activity matching the action, is only printed, so the tap
        // does nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getCurOpenRateString(int adjustDegree) {
        // Joins the localized prefix, the ratio and a percent sign. For example, 40 becomes the
        // prefix followed by "40%".
        String rate = context.getResources().getString(R.string.curtain_open_rate);
        return rate + adjustDegree + "%";
    }

    private String getHydclosedelayString(int adjustDegree) {
        // Joins the minute count with a fixed suffix meaning minutes until closing; the caller
        // passes seconds already divided by 60.
        return adjustDegree + "分钟关闭";
    }

    /**
     * Caches the child views of one inflated row so recycled views skip findViewById. curtainSb
     * and hydrovalveSb refer to the same SeekBar.
     */
    class ViewHolder {
        LinearLayout mRlItem;
        RelativeLayout mRlOpt;
        ImageView imageViewTitle;
        TextView textView;
        ImageView imageViewBtn;
        TextView tvGrade;
        ImageView curtainIv;
        SeekBar curtainSb;
        TextView curtainTvPer;
        SeekBar hydrovalveSb;
        TextView hydrovalveTvPer;
    }

    protected void showProgressDialog(String content) {
        // The dialog is built once and then reused. Later calls only change its message and show
        // it again.
        if (customDialog == null) {
            customDialog = new CustomProgressDialog(context,
                    R.style.CustomProgressDialog, false) {
                @Override
                public void dismiss() {
                    // Every dismissal marks the switch action as finished, whether it comes from
                    // hideProgressDialog or anywhere else.
                    super.dismiss();
                    isSwitchFinish = true;
                }
            };
        }
        customDialog.setMessage(content);
        // Set on each call so the user cannot close the dialog with back while the operation runs.
        customDialog.setCancelable(false);
        // show can throw if the context's window is gone; the exception is logged and not passed
        // on.
        try {
            customDialog.show();
        } catch (Exception e) {
            KJLoger.debug("showdialog exception:", e);
        }
    }

    protected void hideProgressDialog() {
        // Does nothing if showProgressDialog was never called; dismiss errors are logged, not
        // thrown.
        if (customDialog != null) {
            try {
                customDialog.dismiss();
            } catch (Exception e) {
                KJLoger.debug("dismissdialog exception:", e);
            }
        }
    }

    /**
     * 装置 细节类
     */
    public static class DeviceTemp implements Serializable {
        /**
         * 装置类型
         */
        public AppDevTypeEnum eleTypeTemp;
        /**
         * 装置端口号
         */
        public int elePortNumTemp;
        /**
         * 装置名称
         */
        public String eleNameTemp;
        /**
         * 装置工作状态
         */
        public int workStatusTemp;

        /**
         * 装置工作模式
         */
        public int workMode;

        /**
         * 属性
         *
         * @param eleTypeTemp
         * @param elePortNumTemp
         * @param eleNameTemp
         * @param workStatusTemp
         */
        public DeviceTemp(AppDevTypeEnum eleTypeTemp, int elePortNumTemp,
                          String eleNameTemp, int workStatusTemp) {
            // All four fields are public and change independently after construction; workMode is
            // set only through its setter and starts at 0.
            this.eleTypeTemp = eleTypeTemp;
            this.elePortNumTemp = elePortNumTemp;
            this.eleNameTemp = eleNameTemp;
            this.workStatusTemp = workStatusTemp;
        }

        /**
         * Not used when binding rows.
         */
        public int getWorkMode() {
            return workMode;
        }

        public void setWorkMode(int workMode) {
            this.workMode = workMode;
        }

        @Override
        public boolean equals(Object o) {
            // Two rows are equal when port number and app type match, whatever their name, status
            // or mode. For example, two SWITCHKEY1ST rows on port 5 are equal.
            if (o instanceof DeviceTemp) {
                DeviceTemp dev = (DeviceTemp) o;
                return dev.elePortNumTemp == elePortNumTemp
                        && dev.eleTypeTemp == eleTypeTemp;
            }
            // For objects that are not DeviceTemp this falls back to identity, which is false for
            // any such object.
            return super.equals(o);
        }
    }

}
