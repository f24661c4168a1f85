/*
 * Feeds a list view with scene device rows in one of two layouts: a select layout where each row
 * has a check box, and a view layout where each row has a per-type control such as an on/off
 * toggle, an open-ratio slider or a valve timer. Rows come from a list of DeviceTemp entries, and
 * each entry's port number keys into the shared device map from MemoryDataManager, whose Device
 * objects the row listeners edit in place by setting status fields and moving the scene mode. In
 * select mode, isSelected holds a checked flag per row position: initData fills it from
 * selectList, the check boxes flip it, and getSelectList rebuilds selectList from it. getView
 * reuses recycled rows through ViewHolder and resets shared layout and listeners. It then hands
 * off to the select branch or to switchDeviceDeal, and finally greys out rows whose work status is
 * 0.
 */
package com.h3c.shome.app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AlarmPostEntity;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.data.entity.CurtainEntity;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.HydrovalveEntity;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.data.entity.LedColorLightEntity;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A BaseAdapter over deviceList, in which positions in every method are indexes into that list and
 * the same positions key isSelected. The constructor picks the row layout and the mode once, and
 * nothing here switches mode afterwards.
 */
public class DeviceListAdapter extends BaseAdapter {
    /**
     * Since DeviceListAdapter has two ways to show the device list view,the inflateLayoutStr is used to separate them,
     */
    private String inflateLayoutStr;
    /**
     * Replaced by the list passed to the constructor or to setDeviceList; the adapter holds that
     * reference itself, not a copy.
     */
    private List<DeviceTemp> deviceList = new ArrayList<DeviceTemp>();  //the more simple device list,used for showing
    /**
     * Devices to show as checked. When one is passed to the constructor or to setSelectList, the
     * caller's list itself is held, and getSelectList clears and refills it, so the caller sees
     * the result through that same list.
     */
    private List<DeviceTemp> selectList = new ArrayList<DeviceTemp>();
    /**
     * Checked flag per row position, filled by initData. With the two-argument constructor
     * initData never runs and the map stays empty; only the select branch of getView, its check
     * box listener and getSelectList read it.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private Context context;
    /**
     * True makes getView show the check box branch instead of the per-device controls built by
     * switchDeviceDeal.
     */
    private boolean selectMode;
    /**
     * Keyed by DeviceTemp.elePortNumTemp, so edits made by the row listeners land on these shared
     * Device objects.
     */
    private Map<Integer, Device> deviceMap;     //this is just a reference of the data in MemoryDataManager.
    /**
     * Fetched once per adapter; getView uses it to read cached devices for icon names and for the
     * master-unit check.
     */
    private DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    /**
     * a view holder of the item view.
     */
    class ViewHolder {
        ImageView deviceIcon;           //the device icon on left
        TextView deviceName;            //the device name
        ImageView deviceSwitch;         //used for close and open the device
        CheckBox deviceSelect;          //used for select or not
        TextView tvGrade;               //the grade text
        SeekBar curtainSb;              //used to control the percentage of the curtain
        TextView curtainTvPer;          //the text next to the seek bar
        RelativeLayout mRlOpt;          //used to locate the other content
    }

    /**
     * the constructor of DeviceListAdapter.
     *
     * @param mList   the simple device list,simple cause the device in this list have unique information and user don't care about other
     *                information of the device
     * @param context the context of the data.
     */
    public DeviceListAdapter(List<DeviceTemp> mList, Context context) {
        // Two-argument form: always view mode with the list layout, and initData is not run, so
        // isSelected stays empty.
        this.context = context;
        deviceList = mList;
        selectMode = false;
        deviceMap = MemoryDataManager.getCurDeviceInfo();
        // The layout name is turned into a resource id by CommonUtils.getLayoutRsId only when
        // getView inflates a new row.
        inflateLayoutStr = "item_scene_devicelist";
    }

    /**
     * show the list in select mode or in view mode, depending on selectMode.
     */
    public DeviceListAdapter(List<DeviceTemp> mList, Context context, boolean selectMode) {
        // With selectMode true and no select list given, selectList is the empty list from the
        // field initializer, so initData marks every row unchecked.
        this.context = context;
        deviceList = mList;
        this.selectMode = selectMode;
        deviceMap = MemoryDataManager.getCurDeviceInfo();
        if (selectMode) {
            // Select rows use the layout that carries the check box.
            inflateLayoutStr = "item_scene_deviceselect";
            // init the isSelected information.
            initData();
        } else {
            inflateLayoutStr = "item_scene_devicelist";
        }
    }

    /**
     * Always select mode; rows equal to an entry of sList start checked.
     */
    public DeviceListAdapter(List<DeviceTemp> mList, List<DeviceTemp> sList, Context context) {
        this.context = context;
        deviceList = mList;
        selectList = sList;
        selectMode = true;
        deviceMap = MemoryDataManager.getCurDeviceInfo();
        inflateLayoutStr = "item_scene_deviceselect";
        // init the isSelected information.
        initData();
    }

    // initData: marks in isSelected which entries of deviceList are contained in selectList
    private void initData() {
        // Puts one entry per position into isSelected. Each row is first set false, then set true
        // on the first selectList entry that equals it by DeviceTemp.equals, so a device present
        // twice in deviceList is marked at both positions. Example: deviceList [A, B, C] with
        // selectList [C, A] gives {0:true, 1:false, 2:true}. The map is not cleared first, so keys
        // beyond the current list size keep their old values.
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceTemp dev = deviceList.get(i);
            getIsSelected().put(i, false);
            for (DeviceTemp seDev : selectList) {
                if (seDev.equals(dev)) {
                    getIsSelected().put(i, true);
                    break;
                }
            }
        }
    }

    public List<DeviceTemp> getDeviceList() {
        return deviceList;
    }

    /**
     * Only swaps the reference. isSelected is not rebuilt here, so positions keep the flags
     * computed for the previous list until setSelectList runs initData.
     */
    public void setDeviceList(List<DeviceTemp> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Derives the checked devices from isSelected by clearing selectList and re-adding every
     * deviceList entry whose position is flagged, in list order. Example: flags {0:true, 1:false,
     * 2:true} over [A, B, C] give [A, C]. Needs a flag for every position, which initData provides
     * in select mode.
     */
    public List<DeviceTemp> getSelectList() {
        selectList.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            DeviceTemp dev = deviceList.get(i);
            if (getIsSelected().get(i)) {
                selectList.add(dev);
            }
        }
        return selectList;
    }

    /**
     * Replaces the preset selection and recomputes every position's flag from it, discarding check
     * box changes made so far.
     */
    public void setSelectList(List<DeviceTemp> selectList) {
        this.selectList = selectList;
        initData();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the DeviceTemp at that position.
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever deviceList changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Same value as position, held in its own variable that the check box listener and
        // switchDeviceDeal capture for the row they were built for.
        int index = position;
        final View l_convertView;
        // Child views are looked up only for new rows. A recycled row brings its ViewHolder in its
        // tag, so everything set below must be reset for the new position.
        if (convertView == null) {
            viewHolder = new ViewHolder();  //use this inner view holder to cache views.
            l_convertView = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRsId(inflateLayoutStr), null);
            viewHolder.deviceIcon = (ImageView) l_convertView.findViewById(R.id.sdevicelist_iv_iamge);
            viewHolder.deviceName = (TextView) l_convertView.findViewById(R.id.sdevicelist_iv_name);
            viewHolder.deviceSwitch = (ImageView) l_convertView.findViewById(R.id.sdevicelist_iv_opt);
            viewHolder.deviceSelect = (CheckBox) l_convertView.findViewById(R.id.sdevicelist_cb_select);
            viewHolder.tvGrade = (TextView) l_convertView.findViewById(R.id.sdevicelist_tv_grade);
            viewHolder.curtainSb = (SeekBar) l_convertView.findViewById(R.id.sdevicelist_sb_cursb);
            viewHolder.curtainTvPer = (TextView) l_convertView.findViewById(R.id.sdevicelist_tv_curper);
            viewHolder.mRlOpt = (RelativeLayout) l_convertView.findViewById(R.id.sdevicelist_rl_opt);
            l_convertView.setTag(viewHolder);
        } else {
            l_convertView = convertView;
            viewHolder = (ViewHolder) l_convertView.getTag();
        }

        // Clears a row click listener left by switchDeviceDeal for a device with its own page; it
        // is set again below only if this row's type has one.
        l_convertView.setOnClickListener(null);

        // Restores the default name placement, centred vertically between the icon and the option
        // area. The curtain and valve rows replace the name's layout params with top-margin ones,
        // which a recycled row would otherwise keep.
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        tvlp.addRule(RelativeLayout.RIGHT_OF, viewHolder.deviceIcon.getId());
        tvlp.addRule(RelativeLayout.LEFT_OF, viewHolder.mRlOpt.getId());
        viewHolder.deviceName.setLayoutParams(tvlp);

        //get the drawable name of the related app type.
        String name = DeviceUtils.genAppType(dservice.getDeviceFromCatche(deviceList.get(position).elePortNumTemp)) + "_def";
        String offName = DeviceUtils.genAppType(dservice.getDeviceFromCatche(deviceList.get(position).elePortNumTemp)) + "_offline_def";
        //use the "dajin_aircon" icon instead of the "rili_aircon" one
        if (((1 == deviceList.get(position).workStatusTemp) && name.equals(AppDevTypeEnum.RILI_AIRCON + "_def"))) {
            name = AppDevTypeEnum.DAJIN_AIRCON + "_def";
        } else if (((0 == deviceList.get(position).workStatusTemp) && offName.equals(AppDevTypeEnum.RILI_AIRCON + "_offline_def"))) {
            offName = AppDevTypeEnum.DAJIN_AIRCON + "_offline_def";
        }
        //set the info to viewholders.
        viewHolder.deviceIcon.setImageResource(context.getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));

        // For DAJIN_AIRCON entries the cached device's attributes are read as DJAirConEntity, and
        // the unit set as master in its cold/hot choice gets the (主) suffix after its name.
        if (deviceList.get(position).eleTypeTemp == AppDevTypeEnum.DAJIN_AIRCON) {
            Device<DJAirConEntity> de = dservice.getDeviceFromCatche(deviceList.get(index).elePortNumTemp);
            if (de.getAttributeStatus().getColdHotChoice() == DJAirConEntity.ColdHotChoice.MASTER.getIndex()) {
                viewHolder.deviceName.setText(deviceList.get(position).eleNameTemp + "(主)");
            } else {
                viewHolder.deviceName.setText(deviceList.get(position).eleNameTemp);
            }
        } else {
            viewHolder.deviceName.setText(deviceList.get(position).eleNameTemp);
        }

        // Attaches a LengthLimitInputFilter with half the screen width as its limit. This is set
        // on every bind because the filter is built around this row's text view.
        InputFilter[] filters = {new LengthLimitInputFilter(viewHolder.deviceName, AppContext.screenWidth / 2)};
        viewHolder.deviceName.setFilters(filters);

        //distinguish select mode and view mode.
        if (selectMode) {
            //setEndVisible is used to set the special component GONE.
            setEndVisible(viewHolder, SHOW_TYPE_SELECT);
            // Reads the flag for this position; in select mode initData has put one for every
            // position.
            viewHolder.deviceSelect.setChecked(isSelected.get(position));
            // The listener sits on the check box itself, so only taps on the box toggle the
            // selection, not taps elsewhere on the row.
            viewHolder.deviceSelect.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean b;
                    //if checked now,then change the status. different from the onitemclicklistener, this way will response the click in the check box ,but not the whole line item.
                    if (getIsSelected().get(index)) {
                        b = false;
                        getIsSelected().put(index, false);
                    } else {
                        b = true;
                        getIsSelected().put(index, true);
                    }

                    // Writes the change into the shared device so the scene data follows the check
                    // box. No device change is made when the port number has no device in the map.
                    Device dev = deviceMap.get(deviceList.get(index).elePortNumTemp);
                    if (dev != null) {
                        // Switches and sockets record selection in key bits of curSetNum plus the
                        // scene mode; every other device records it only in its scene mode.
                        if (dev.getEleType() != DeviceTypeEnum.ISWITCH.getIndex()
                                && dev.getEleType() != DeviceTypeEnum.SOCKET.getIndex()) {

                            // Moves the scene mode by the new state and leaves it when it already
                            // agrees. Unchecking takes 1 or 4 to 2, and 3 to 0. Checking takes 2
                            // to 4, and 0 or any value outside 1 to 4 to 3. Example: mode 2 then a
                            // check gives 4; unchecking again gives 2.
                            switch (dev.getSceneMode()) {
                                case 1:
                                case 4:
                                    if (!b) {
                                        dev.setSceneMode(2);
                                    }
                                    break;
                                case 2:
                                    if (b) {
                                        dev.setSceneMode(4);
                                    }
                                    break;
                                case 3:
                                    if (!b) {
                                        dev.setSceneMode(0);
                                    }
                                    break;
                                default:
                                    if (b) {
                                        dev.setSceneMode(3);
                                    }
                                    break;
                            }

                        } else {
                            // each switch key owns one bit of the current set number
                            int curSet = ((ISwitchEntity) dev.getAttributeStatus())
                                    .getCurSetNum();
                            // Checking sets the bit of the entry's key (1, 2, 4 or 8 for the first
                            // to fourth key) and keeps the other bits. Example: curSet 5, meaning
                            // the first and third keys, becomes 5 | 2 = 7 when the second key is
                            // checked.
                            if (b) {
                                if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY1ST) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet | 1);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY2ND) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet | 2);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY3RD) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet | 4);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY4TH) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet | 8);
                                }
                            } else {
                                // Unchecking ANDs with the four low bits minus the key's own bit
                                // (14, 13, 11 or 7), which also drops any bits above the fourth.
                                // Example: curSet 5 becomes 5 & 11 = 1 when the third key is
                                // unchecked. An entry whose type is none of the four keys leaves
                                // curSetNum as it was.
                                if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY1ST) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet & 14);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY2ND) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet & 13);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY3RD) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet & 11);
                                } else if (deviceList.get(index).eleTypeTemp == AppDevTypeEnum.SWITCHKEY4TH) {
                                    (((ISwitchEntity) dev.getAttributeStatus()))
                                            .setCurSetNum(curSet & 7);
                                }
                            }
                            // Set after every check box change on a switch or socket, checked or
                            // not, even when the entry's type matched none of the four keys.
                            dev.setSceneMode(4);
                        }
                    }

                }
            });
        } else {
            // View mode: switchDeviceDeal picks the control for the device type and wires its
            // listeners.
            switchDeviceDeal(viewHolder, l_convertView, index);
        }

        //set the view to disable or enable.
        if (deviceList.get(position).workStatusTemp == 0) {
            l_convertView.setAlpha(0.5f);
            l_convertView.setClickable(false);
            viewHolder.deviceSwitch.setClickable(false);
            viewHolder.curtainSb.setClickable(false);
            viewHolder.curtainSb.setEnabled(false);
            viewHolder.deviceSelect.setClickable(false);

            viewHolder.deviceIcon.setImageResource(context.getResources().getIdentifier(offName.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
            //set the text color to gray.
            viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            // Online rows undo every offline setting explicitly, because a recycled view may come
            // from an offline row.
            l_convertView.setAlpha(1f);
            viewHolder.deviceName.setTextColor(context.getResources().getColor(R.color.light_black));
            l_convertView.setClickable(true);
            viewHolder.deviceSwitch.setClickable(true);
            viewHolder.curtainSb.setClickable(true);
            viewHolder.deviceSelect.setClickable(true);
            viewHolder.curtainSb.setEnabled(true);

            viewHolder.deviceIcon.setImageResource(context.getResources().getIdentifier(name.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName()));
        }

        return l_convertView;
    }

    /**
     * Which trailing control setEndVisible shows. In each of the three types exactly one of the
     * switch, grade text or check box is visible, and the slider and its label are hidden.
     */
    private static final int SHOW_TYPE_OPNEN = 0;
    private static final int SHOW_TYPE_GRADE = 1;
    private static final int SHOW_TYPE_SELECT = 2;

    /**
     * Any other type value changes nothing. The curtain and valve cases call this and then make
     * the slider visible again.
     */
    private void setEndVisible(ViewHolder viewHolder, int type) {
        if (type == SHOW_TYPE_OPNEN) {
            viewHolder.deviceSwitch.setVisibility(View.VISIBLE);
            viewHolder.tvGrade.setVisibility(View.GONE);
            viewHolder.curtainSb.setVisibility(View.GONE);
            viewHolder.curtainTvPer.setVisibility(View.GONE);
            viewHolder.deviceSelect.setVisibility(View.GONE);
        } else if (type == SHOW_TYPE_GRADE) {
            viewHolder.deviceSwitch.setVisibility(View.GONE);
            viewHolder.tvGrade.setVisibility(View.VISIBLE);
            viewHolder.curtainSb.setVisibility(View.GONE);
            viewHolder.curtainTvPer.setVisibility(View.GONE);
            viewHolder.deviceSelect.setVisibility(View.GONE);
        } else if (type == SHOW_TYPE_SELECT) {
            viewHolder.deviceSelect.setVisibility(View.VISIBLE);
            viewHolder.deviceSwitch.setVisibility(View.GONE);
            viewHolder.tvGrade.setVisibility(View.GONE);
            viewHolder.curtainSb.setVisibility(View.GONE);
            viewHolder.curtainTvPer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the view-mode control for one row from the shared device of that row's port number; a
     * port with no device returns before any visibility is set. Each toggle listener treats the
     * button's selected state as the current state, writes the opposite into the device's
     * attributes and flips the button. It then moves scene mode 1 to 4 and leaves other modes
     * unchanged.
     */
    private void switchDeviceDeal(final ViewHolder viewHolder, final View l_convertView, int index) {
        final Device dev = deviceMap.get(deviceList.get(index).elePortNumTemp);
        if (dev == null) {       //根据唯一标识来配置
            return;           //针对不同设备的呈现形式
        }
        // Starts from the plain on/off layout, which some cases change further.
        setEndVisible(viewHolder, SHOW_TYPE_OPNEN);
        // Dispatches on the entry's app type, which also decides the entity class the attributes
        // are cast to.
        switch (deviceList.get(index).eleTypeTemp) {
            case AIRCON:
            case FLOORHEATING:
            case FRESHAIR:
                // These three types share AirConEntity attributes and its open/close work status.
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);
                if (((AirConEntity) dev.getAttributeStatus()).getWorkStatus() == AirConEntity.WorkStatus.OPEN.getIndex()) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((AirConEntity) dev.getAttributeStatus()).setWorkStatus(AirConEntity.WorkStatus.CLOSE.getIndex());
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((AirConEntity) dev.getAttributeStatus()).setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }

                    }
                });
                break;
            case LEDCOLORLIGHT:
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);
                if (((LedColorLightEntity) dev.getAttributeStatus()).getWorkStatus() == LedColorLightEntity.WorkStatus.OPEN.getIndex()) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In both directions the LED's control mode is also set to 9, along with
                        // the work status.
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((LedColorLightEntity) dev
                                    .getAttributeStatus())
                                    .setWorkStatus(LedColorLightEntity.WorkStatus.CLOSE.getIndex());
                            ((LedColorLightEntity) dev.getAttributeStatus())
                                    .setControlmode(9);

                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((LedColorLightEntity) dev
                                    .getAttributeStatus())
                                    .setWorkStatus(LedColorLightEntity.WorkStatus.OPEN.getIndex());
                            ((LedColorLightEntity) dev
                                    .getAttributeStatus())
                                    .setControlmode(9);
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
                    }
                });
                break;
            case DAJIN_AIRCON:
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);
                // Uses DJAirConEntity's run status rather than a work status.
                if (((DJAirConEntity) dev.getAttributeStatus()).getRunStatus() == DJAirConEntity.RunStatus.OPEN.getIndex()) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((DJAirConEntity) dev
                                    .getAttributeStatus())
                                    .setRunStatus(DJAirConEntity.RunStatus.CLOSE.getIndex());
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((DJAirConEntity) dev.getAttributeStatus()).setRunStatus(DJAirConEntity.RunStatus.OPEN.getIndex());
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }

                    }
                });
                break;
            case CURTAIN:
                // The curtain uses an open-ratio slider instead of a toggle, with range 0 to 100
                // and its label from getCurOpenRateString.
                final Device<CurtainEntity> curtain = dev;
                viewHolder.deviceSwitch.setVisibility(View.GONE);
                viewHolder.curtainSb.setVisibility(View.VISIBLE);
                viewHolder.curtainTvPer.setVisibility(View.VISIBLE);

                viewHolder.curtainSb.setEnabled(true);
                viewHolder.curtainSb.setMax(100);
                viewHolder.curtainSb.setProgress(curtain.getAttributeStatus()
                        .getOpenRatio());
                viewHolder.curtainTvPer.setText(getCurOpenRateString(curtain.getAttributeStatus()
                        .getOpenRatio()));

                // Pushes the name down by the length_8 offset and places the slider below it
                // between icon and option area, so the name and slider stack inside the row.
                int tvMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.length_8);
                // tv top needs to change
                LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvlp.setMargins(0, tvMarginTop, 0, 0);
                tvlp.addRule(RelativeLayout.RIGHT_OF, viewHolder.deviceIcon.getId());
                tvlp.addRule(RelativeLayout.LEFT_OF, viewHolder.mRlOpt.getId());
                viewHolder.deviceName.setLayoutParams(tvlp);

                LayoutParams sblp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                sblp.addRule(RelativeLayout.BELOW, viewHolder.deviceName.getId());
                sblp.addRule(RelativeLayout.RIGHT_OF, viewHolder.deviceIcon.getId());
                sblp.addRule(RelativeLayout.LEFT_OF, viewHolder.mRlOpt.getId());
                viewHolder.curtainSb.setLayoutParams(sblp);

                viewHolder.curtainSb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The ratio is stored only when the drag ends, and the status becomes PART
                        // whatever the value. The label also updates only then, because
                        // onProgressChanged is empty.
                        curtain.getAttributeStatus().setOpenRatio(
                                seekBar.getProgress());
                        curtain.getAttributeStatus()
                                .setWorkStatus(
                                        CurtainEntity.CurtainCurStatus.PART
                                                .getIndex());//部分开启

                        viewHolder.curtainTvPer
                                .setText(getCurOpenRateString(curtain.getAttributeStatus()
                                        .getOpenRatio()));
                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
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
            case RED:
            case DOORWIN:
            case LEAKAGE:
            case GAS:
            case SMOKE:
                // For alarm sensors, a need-alarm value of 1 shows the toggle as on, and toggling
                // writes 1 or 2.
                if (((AlarmPostEntity) dev.getAttributeStatus()).getNeedAlarm() == 1) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((AlarmPostEntity) dev.getAttributeStatus())
                                    .setNeedAlarm(2);
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((AlarmPostEntity) dev
                                    .getAttributeStatus())
                                    .setNeedAlarm(1);
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
                    }
                });
                break;
            case RILI_AIRCON:
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);
                // Uses RLAirconEntity's run status with the same toggle pattern.
                if (((RLAirconEntity) dev.getAttributeStatus()).getRunStatus() == RLAirconEntity.RunStatus.OPEN.getIndex()) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((RLAirconEntity) dev
                                    .getAttributeStatus())
                                    .setRunStatus(RLAirconEntity.RunStatus.CLOSE.getIndex());
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((RLAirconEntity) dev
                                    .getAttributeStatus())
                                    .setRunStatus(RLAirconEntity.RunStatus.OPEN.getIndex());
                            viewHolder.deviceSwitch.setSelected(true);
                        }
                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }

                    }
                });
                break;
            case WSLW:
                // Same 1-or-2 need-alarm toggle as the alarm sensors, read through
                // WirelessSLAlarm.
                if (((WirelessSLAlarm) dev.getAttributeStatus()).getNeedAlarm() == 1) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((WirelessSLAlarm) dev
                                    .getAttributeStatus())
                                    .setNeedAlarm(2);
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((WirelessSLAlarm) dev
                                    .getAttributeStatus())
                                    .setNeedAlarm(1);
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
                    }
                });
                break;
            case HYDROVALVE:
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);

                // The valve row shows both a toggle and a duration slider.
                final Device<HydrovalveEntity> hydrovalve = (Device<HydrovalveEntity>) dev;
                // set seekbar visibility
                viewHolder.curtainSb.setVisibility(View.VISIBLE);
                viewHolder.curtainTvPer.setVisibility(View.VISIBLE);

                // the open time length in seconds
                viewHolder.curtainSb.setMax(7200);
                // Progress holds the open time length in seconds, from 0 to 7200, while the label
                // shows whole minutes. Example: 150 seconds gives 150 / 60 = 2, shown as 2分后关.
                viewHolder.curtainSb.setProgress(hydrovalve.getAttributeStatus().getOpenTimeLen());
                viewHolder.curtainTvPer.setText(getHydclosedelayString(hydrovalve.getAttributeStatus().getOpenTimeLen() / 60));

                // Pushes the name down by length_10 and places the slider under it, as in the
                // curtain case.
                int tvMarginTop1 = context.getResources().getDimensionPixelOffset(R.dimen.length_10);
                // tv top needs to change
                tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvlp.setMargins(0, tvMarginTop1, 0, 0);
                tvlp.addRule(RelativeLayout.RIGHT_OF, viewHolder.deviceIcon.getId());
                tvlp.addRule(RelativeLayout.LEFT_OF, viewHolder.mRlOpt.getId());
                viewHolder.deviceName.setLayoutParams(tvlp);

                LayoutParams sbl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                sbl.addRule(RelativeLayout.BELOW, viewHolder.deviceName.getId());
                sbl.addRule(RelativeLayout.RIGHT_OF, viewHolder.deviceIcon.getId());
                sbl.addRule(RelativeLayout.LEFT_OF, viewHolder.mRlOpt.getId());
                viewHolder.curtainSb.setLayoutParams(sbl);

                // Puts the toggle right of the slider with a fixed width of length_40, and gives
                // the duration label its own left and top margins.
                int tvMarginButtom = context.getResources().getDimensionPixelOffset(R.dimen.length_15);
                int ivMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.length_40);

                tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvlp.setMargins(0, tvMarginButtom, ivMarginLeft, 0);
                tvlp.addRule(RelativeLayout.RIGHT_OF, viewHolder.curtainSb.getId());
                tvlp.width = context.getResources().getDimensionPixelOffset(R.dimen.length_40);
                viewHolder.deviceSwitch.setLayoutParams(tvlp);

                int tvMarginTop2 = context.getResources().getDimensionPixelOffset(R.dimen.length_25);
                int tvMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.length_10);
                tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvlp.setMargins(tvMarginLeft, tvMarginTop2, 0, 0);
                viewHolder.curtainTvPer.setLayoutParams(tvlp);


                // The slider is enabled only while the valve is open, and the toggle listener
                // keeps the two in step.
                if (hydrovalve.getAttributeStatus().getOpenStatus() == HydrovalveEntity.WorkStatus.OPEN
                        .getIndex()) {
                    viewHolder.curtainSb.setEnabled(true);
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.curtainSb.setEnabled(false);
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((HydrovalveEntity) dev
                                    .getAttributeStatus())
                                    .setOpenStatus(HydrovalveEntity.WorkStatus.CLOSE
                                            .getIndex());
                            viewHolder.deviceSwitch.setSelected(false);
                            viewHolder.curtainSb.setEnabled(false);
                        } else {
                            ((HydrovalveEntity) dev
                                    .getAttributeStatus())
                                    .setOpenStatus(HydrovalveEntity.WorkStatus.OPEN
                                            .getIndex());
                            viewHolder.deviceSwitch.setSelected(true);
                            viewHolder.curtainSb.setEnabled(true);
                        }
                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
                    }
                });
                viewHolder.curtainSb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The chosen duration is stored only while the valve is open, but the
                        // scene mode still moves from 1 to 4 either way.
                        if (hydrovalve.getAttributeStatus().getOpenStatus() == HydrovalveEntity.WorkStatus.OPEN
                                .getIndex()) {
                            hydrovalve.getAttributeStatus().setOpenTimeLen(
                                    seekBar.getProgress());
                        }
                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // The label follows the thumb during the drag, unlike the curtain slider.
                        viewHolder.curtainTvPer.setText(getHydclosedelayString(progress / 60));
                    }
                });
                break;
            case SWITCHKEY1ST:
            case SWITCHKEY2ND:
            case SWITCHKEY3RD:
            case SWITCHKEY4TH:
                viewHolder.deviceSwitch.setImageResource(R.drawable.check_box_style4);
                // The key index from DeviceUtils.getSwitchIndex for this entry's type picks which
                // key status of the shared ISwitchEntity is shown and changed. Entries for
                // different keys of one switch therefore edit the same entity.
                if (((ISwitchEntity) dev
                        .getAttributeStatus()).getSwitchStatusbyAppType(DeviceUtils.getSwitchIndex(deviceList.get(index).eleTypeTemp)) == ISwitchEntity.Status.OPEN.getIndex()) {
                    viewHolder.deviceSwitch.setSelected(true);
                } else {
                    viewHolder.deviceSwitch.setSelected(false);
                }
                viewHolder.deviceSwitch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (viewHolder.deviceSwitch.isSelected()) {
                            ((ISwitchEntity) dev.getAttributeStatus()).setSwitchStatusbyAppType(DeviceUtils.getSwitchIndex(deviceList.get(index).eleTypeTemp), ISwitchEntity.Status.CLOSE);
                            viewHolder.deviceSwitch.setSelected(false);
                        } else {
                            ((ISwitchEntity) dev.getAttributeStatus()).setSwitchStatusbyAppType(DeviceUtils.getSwitchIndex(deviceList.get(index).eleTypeTemp), ISwitchEntity.Status.OPEN);
                            viewHolder.deviceSwitch.setSelected(true);
                        }

                        if (dev.getSceneMode() == 1) {
                            dev.setSceneMode(4);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Rows whose type DeviceUtils.hasPageType accepts open the device's page on a whole-row
        // tap; getView cleared any older row listener before this.
        if (DeviceUtils.hasPageType(deviceList.get(index).eleTypeTemp.getDteIndex()) == true) {
            //设备点击的跳转操作放在这里。
            l_convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAtyByIndex(index);
                }
            });
        }
    }

    /**
     * getHydclosedelayString: the close delay text in minutes.
     * return example: "3分后关"
     */
    private String getHydclosedelayString(int time) {
        // Takes whole minutes from the caller and appends the suffix; no rounding is done here.
        return new StringBuilder(String.valueOf(time)).append("分后关").toString();
    }

    /**
     * get open rate is the cur open rate format.
     * @param rate
     * @return
     */
    private String getCurOpenRateString(int rate) {
        // Joins the curtain_open_rate string, a line break and the percentage. Example: rate 40
        // gives the label text, a new line, then 40%.
        return new StringBuilder(String.valueOf(context.getResources().getString(R.string.curtain_open_rate))).append('\n').append(rate).append("%").toString();
    }

    /**
     * showAtyByIndex: jump to the page of the device at the given index if it is online.
     */
    private void showAtyByIndex(int index) {
        // Opens the page only for an online device; otherwise the tap does nothing. The bundle
        // passes the port number and scene set to true.
        Device device = deviceMap.get(deviceList.get(index).elePortNumTemp);

        if (device.isDevOnline()) {
            Bundle bundle = new Bundle();
            bundle.putInt("portNum", deviceList.get(index).elePortNumTemp);
            bundle.putBoolean("scene", true);
            showActivityByType(DeviceUtils.genAppType(device), bundle);
        }
    }

    private void showActivityByType(AppDevTypeEnum dte, Bundle bundle) {
        // The action is the fixed prefix plus the type's string form, for example
        // com.h3c.shome.app.action.CURTAIN for a type whose string form is CURTAIN.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
        // Activity.
        Intent intent = new Intent("com.h3c.shome.app.action." + dte);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start, such as no activity matching the action, is only printed, and the
        // list is left as it was.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy, so changes through it affect getView and getSelectList.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map wholesale; its keys must be row positions covering deviceList for the
     * select branch to read them.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

}
