/*
 * Shows and edits an access point's indicator light and, when the current gateway reports the
 * night-light capability, its night light as well. initWidget and onRefresh send up to four
 * getRoute queries. Each reply reaches success, which stores a clone of the first returned device
 * in one of four fields by element type and calls the matching init method to redraw the views.
 * Tapping a light switch sends a control command at once. Timer toggles and picked times stay in
 * local flags and TextViews until the save button, where saveSettings parses the "HH:mm" texts
 * back into the timer entities and sends them.
 */
package com.h3c.shome.app.ui.route;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.APLightEntity.WorkStatus;
import com.h3c.shome.app.data.entity.AbsCapabilitySet;
import com.h3c.shome.app.data.entity.AbsCapabilitySet.CapabilityEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WifiApTimerEntity;
import com.h3c.shome.app.data.entity.WifiApTimerEntity.CtrlMode;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.AsyncActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * AP 指示灯与夜灯设置
 *
 */
public class ApLightActivity extends AsyncActivity implements OnRefreshListener {

    @BindView(id = R.id.aplight_ll_frame)
    LinearLayout mLlFrame;

    @BindView(id = R.id.aplight_tb_topbar)
    RelativeLayout mRlTopbar;

    @BindView(id = R.id.aplight_refresh_layout)
    SwipeRefreshLayout mSrfRefresh;

    @BindView(id = R.id.nightlight_ll_part)
    LinearLayout mLlNightLight;

    @BindView(id = R.id.indicator_tv_finishtime)
    TextView mTvIndicatorFinishTime;
    @BindView(id = R.id.indicator_tv_starttime)
    TextView mTvIndicatorStartTime;

    @BindView(id = R.id.nightlight_tv_finishtime)
    TextView mTvNightlightFinishTime;
    @BindView(id = R.id.nightlight_tv_starttime)
    TextView mTvNightlightStartTime;

    @BindView(id = R.id.nightlight_tv_notes)
    TextView mTvNightlightNotes;

    @BindView(id = R.id.aplight_btn_save, click = true)
    Button mBtnSave;

    @BindView(id = R.id.indicator_iv_setting, click = true)
    ImageView mIvIndicatorlightSwitch;
    @BindView(id = R.id.indicator_iv_timesetting, click = true)
    ImageView mIvIndicatorlightTimeSwitch;

    @BindView(id = R.id.nightlight_iv_setting, click = true)
    ImageView mIvNightlightSwitch;
    @BindView(id = R.id.nightlight_iv_timesetting, click = true)
    ImageView mIvNightlightTimeSwitch;

    @BindView(id = R.id.indicator_rl_starttime, click = true)
    RelativeLayout mRlIndicatorStartTime;
    @BindView(id = R.id.indicator_rl_finishtime, click = true)
    RelativeLayout mRlIndicatorFinishTime;

    @BindView(id = R.id.nightlight_rl_starttime, click = true)
    RelativeLayout mRlNightlightStartTime;
    @BindView(id = R.id.nightlight_rl_finishtime, click = true)
    RelativeLayout mRlNightlightFinishTime;

    /**
     * Looked up once in the constructor; every query and control command goes through it, and the
     * replies come back through success and failed.
     */
    private DeviceService dservice;

    /**
     * The four device fields stay null until the matching query reply arrives, and they are set
     * only in success. Every handler that reads one checks it for null first, so an early tap or
     * save does nothing.
     */
    private Device<APLightEntity> lightEntity;
    private Device<WifiApTimerEntity> lightTimeEntity;
    private Device<APLightEntity> nightLightEntity;
    private Device<WifiApTimerEntity> nightLightTimeEntity;

    /**
     * Last hour and minute seen by the picker in setTime. Its change listener uses them to detect
     * a minute wrap. Both are reseeded each time a dialog opens.
     */
    private int curHour;
    private int curMinute;

    /**
     * True while the indicator timer is on. It starts true, is set from ctrlMode by initLightTime,
     * and is flipped by the indicator timer switch. saveSettings reads it to choose between an
     * open schedule with times and a closed one.
     */
    private boolean apSet = true;
    /**
     * Same role as apSet for the night-light timer. It is set by initNightLightTime or the night
     * timer switch and read when the night switch is turned back on and when saving.
     */
    private boolean nightLedSet = true;

    /**
     * Set only in initWidget, and only when the gateway has LIGHT_SET_NIGHT. When true,
     * saveSettings will not run until the night timer entity has also loaded. onRefresh checks the
     * capability again but leaves this flag alone.
     */
    private boolean hasNight = false;

    public ApLightActivity() {
        // Fetched at construction so the service exists before initWidget sends its first queries.
        dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_aplight);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // This background is recycled again in onDestroy.
        BitmapUtil.setBgDrawable(mLlFrame, R.drawable.routersetting_bg_blue);

        initTopbar();

        // The first success or failed callback hides the dialog, because both start with
        // hideProgressDialog, even while other queries are still pending.
        showProgressDialog(getString(R.string.wifirepeater_msg));
        // Looks up the capability set by the current gateway's serial number. The night section is
        // shown and queried only when the capability is present.
        if (AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).hasCapability(
                CapabilityEnum.LIGHT_SET_NIGHT)) { // 网关支持夜灯设置时才查询夜灯
            hasNight = true;
            mLlNightLight.setVisibility(View.VISIBLE);
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_SWITCH);
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_TIME);
        }
        // The indicator switch and timer are queried whether or not the night light is supported.
        // The order in which the replies arrive is not fixed, so each init method works from
        // whatever has loaded so far.
        dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
        dservice.getRoute(DeviceTypeEnum.LED_TIME);

        mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
        // A pull gesture calls onRefresh. The spinner is stopped again in success or failed.
        mSrfRefresh.setOnRefreshListener(this);
    }

    /**
     * Any ledMode other than the CLOSE index counts as on. widgetClick writes the literal 1 or 2
     * into the same field.
     */
    private void initLightSwitch() {
        if (lightEntity != null) {
            if (lightEntity.getAttributeStatus().getLedMode() == CtrlMode.CLOSE.getIndex()) {
                mIvIndicatorlightSwitch.setSelected(false);
            } else {
                mIvIndicatorlightSwitch.setSelected(true);
            }
        }
    }

    /**
     * Pads each part to two digits, so hour 7 and minute 5 become "07:05". saveSettings and
     * setTime split this exact text on ':', so the format must not change.
     */
    private void initLightTime() {
        StringBuffer sbStart = new StringBuffer();
        DecimalFormat df = new DecimalFormat("00");

        if (lightTimeEntity != null) {
            sbStart.append(df.format(lightTimeEntity.getAttributeStatus().getStartHour())).append(":")
                    .append(df.format(lightTimeEntity.getAttributeStatus().getStartMin()));
            mTvIndicatorStartTime.setText(sbStart);

            StringBuffer sbEnd = new StringBuffer();
            sbEnd.append(df.format(lightTimeEntity.getAttributeStatus().getEndHour())).append(":")
                    .append(df.format(lightTimeEntity.getAttributeStatus().getEndMin()));
            mTvIndicatorFinishTime.setText(sbEnd);

            // With the timer closed, the start and finish rows are disabled and grayed, and apSet
            // is cleared so that a save sends CLOSE. The time texts are still filled in so they
            // can be reused if the timer is switched back on.
            if (lightTimeEntity.getAttributeStatus().getCtrlMode() == CtrlMode.CLOSE.getIndex()) {
                mIvIndicatorlightTimeSwitch.setSelected(false);
                apSet = false;
                mRlIndicatorStartTime.setEnabled(false);
                mRlIndicatorFinishTime.setEnabled(false);
                mTvIndicatorStartTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
                mTvIndicatorFinishTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
            } else {
                mIvIndicatorlightTimeSwitch.setSelected(true);
                apSet = true;
                mRlIndicatorStartTime.setEnabled(true);
                mRlIndicatorFinishTime.setEnabled(true);
                mTvIndicatorStartTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_black));
                mTvIndicatorFinishTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_black));
            }
        }
    }

    /**
     * The off branch also disables the night timer switch and shows the forbidden note. The on
     * branch leaves the note as it is, because initNightLightTime, which success calls right
     * after, sets it from the timer mode.
     */
    private void initNightLightSwitch() {
        if (nightLightEntity != null) {
            if (nightLightEntity.getAttributeStatus().getLedMode() == CtrlMode.CLOSE.getIndex()) {
                mIvNightlightSwitch.setSelected(false);
                mIvNightlightTimeSwitch.setEnabled(false);
                mTvNightlightNotes.setText(getString(R.string.nightlight_forbi_notes));
            } else {
                mIvNightlightSwitch.setSelected(true);
                mIvNightlightTimeSwitch.setEnabled(true);
            }
        }
    }

    /**
     * Called from both the night switch reply and the night timer reply, so whichever arrives
     * second sees both entities. Nothing changes until the timer entity has loaded.
     */
    private void initNightLightTime() {
        StringBuffer sbStart = new StringBuffer();
        DecimalFormat df = new DecimalFormat("00");

        if (nightLightTimeEntity != null) {
            sbStart.append(df.format(nightLightTimeEntity.getAttributeStatus().getStartHour())).append(":")
                    .append(df.format(nightLightTimeEntity.getAttributeStatus().getStartMin()));
            mTvNightlightStartTime.setText(sbStart);

            StringBuffer sbEnd = new StringBuffer();
            sbEnd.append(df.format(nightLightTimeEntity.getAttributeStatus().getEndHour())).append(":")
                    .append(df.format(nightLightTimeEntity.getAttributeStatus().getEndMin()));
            mTvNightlightFinishTime.setText(sbEnd);

            // The timer controls become usable only when the switch entity has loaded and its
            // ledMode equals the WorkStatus.OPEN index. The timer's ctrlMode then sets nightLedSet
            // and the note.
            if (nightLightEntity != null
                    && nightLightEntity.getAttributeStatus().getLedMode() == WorkStatus.OPEN.getIndex()) {
                mIvNightlightTimeSwitch.setEnabled(true);
                if (nightLightTimeEntity.getAttributeStatus().getCtrlMode() == CtrlMode.CLOSE.getIndex()) {
                    nightLedSet = false;
                    setNightLightTime(false);
                    mTvNightlightNotes.setText(getString(R.string.nightlight_timer_opennotes));
                } else {
                    nightLedSet = true;
                    setNightLightTime(true);
                    mTvNightlightNotes.setText(getString(R.string.nightlight_lp_notes));
                }
            } else {
                // If the night light is off or its switch has not loaded, the timer switch and
                // both time rows are disabled and grayed. nightLedSet keeps its value.
                mIvNightlightTimeSwitch.setEnabled(false);
                mIvNightlightTimeSwitch.setSelected(false);
                mTvNightlightStartTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
                mTvNightlightFinishTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
                mRlNightlightStartTime.setEnabled(false);
                mRlNightlightFinishTime.setEnabled(false);
            }
        }
    }

    /**
     * 顶部 topbar 控件绑定
     */
    private void initTopbar() {
        // Only the left top-bar button is handled, and it closes the screen.
        int layoutId = R.id.aplight_tb_topbar;
        String title = getResources().getString(R.string.msg_aplight_title);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                }
            }
        };
        setTopBar(layoutId, title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    /**
     * Receives clicks from the views bound with click = true. The switches send their entity
     * immediately, while the timer toggles and time rows only change local state that saveSettings
     * later reads.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Flips the night light: 1 is written when it is switched off and 2 when it is
            // switched on, and the entity is sent at once. Switching it on restores the timer
            // controls from nightLedSet, so a timer choice made before switching off comes back.
            case R.id.nightlight_iv_setting:
                if (nightLightEntity != null) {
                    if (mIvNightlightSwitch.isSelected()) {
                        mIvNightlightSwitch.setSelected(false);
                        nightLightEntity.getAttributeStatus().setLedMode(1);
                        mIvNightlightTimeSwitch.setEnabled(false);
                        setNightLightTime(false);
                        mTvNightlightNotes.setText(getString(R.string.nightlight_forbi_notes));
                    } else {
                        mIvNightlightSwitch.setSelected(true);
                        nightLightEntity.getAttributeStatus().setLedMode(2);
                        mIvNightlightTimeSwitch.setEnabled(true);
                        setNightLightTime(nightLedSet);
                        mTvNightlightNotes.setText(getString(nightLedSet ? R.string.nightlight_lp_notes
                                : R.string.nightlight_timer_opennotes));
                    }
                    dservice.sendCtrlRoute(nightLightEntity);
                }
                break;
            // Only toggles nightLedSet, the row state and the note. Nothing is sent until save.
            case R.id.nightlight_iv_timesetting:
                KJLoger.debug("-----" + mIvNightlightTimeSwitch.isEnabled());
                if (nightLedSet) {
                    nightLedSet = false;
                    setNightLightTime(false);
                    mTvNightlightNotes.setText(getString(R.string.nightlight_timer_opennotes));
                } else {
                    nightLedSet = true;
                    setNightLightTime(true);
                    mTvNightlightNotes.setText(getString(R.string.nightlight_lp_notes));
                }
                break;
            case R.id.nightlight_rl_starttime:
                setTime(mTvNightlightStartTime, true);
                break;
            case R.id.nightlight_rl_finishtime:
                setTime(mTvNightlightFinishTime, false);
                break;
            // Sends the flipped indicator ledMode right away. It has no effect on the indicator
            // timer rows or on apSet.
            case R.id.indicator_iv_setting:
                if (lightEntity != null) {
                    if (mIvIndicatorlightSwitch.isSelected()) {
                        mIvIndicatorlightSwitch.setSelected(false);
                        lightEntity.getAttributeStatus().setLedMode(1);
                    } else {
                        mIvIndicatorlightSwitch.setSelected(true);
                        lightEntity.getAttributeStatus().setLedMode(2);
                    }
                    dservice.sendCtrlRoute(lightEntity);
                }
                break;
            // Mirrors the closed and open branches of initLightTime, but uses the plain gray and
            // black colours. Nothing is sent until save.
            case R.id.indicator_iv_timesetting:
                if (apSet) {
                    mIvIndicatorlightTimeSwitch.setSelected(false);
                    apSet = false;
                    mRlIndicatorStartTime.setEnabled(false);
                    mRlIndicatorFinishTime.setEnabled(false);
                    mTvIndicatorStartTime.setTextColor(getResources().getColor(R.color.gray));
                    mTvIndicatorFinishTime.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    mIvIndicatorlightTimeSwitch.setSelected(true);
                    apSet = true;
                    mRlIndicatorStartTime.setEnabled(true);
                    mRlIndicatorFinishTime.setEnabled(true);
                    mTvIndicatorStartTime.setTextColor(getResources().getColor(R.color.black));
                    mTvIndicatorFinishTime.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case R.id.indicator_rl_starttime:
                setTime(mTvIndicatorStartTime, true);
                break;
            case R.id.indicator_rl_finishtime:
                setTime(mTvIndicatorFinishTime, false);
                break;
            case R.id.aplight_btn_save:
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Applies one on or off state to the night timer switch, both time rows and their text
     * colours. It does not touch nightLedSet, so callers set that flag themselves.
     */
    private void setNightLightTime(boolean bool) {
        mIvNightlightTimeSwitch.setSelected(bool);
        mRlNightlightStartTime.setEnabled(bool);
        mRlNightlightFinishTime.setEnabled(bool);
        if (bool) {
            mTvNightlightStartTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_black));
            mTvNightlightFinishTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_black));
        } else {
            mTvNightlightStartTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
            mTvNightlightFinishTime.setTextColor(getResources().getColor(R.color.routersetting_frag_title_gray));
        }
    }

    /**
     * 保存设置结果
     */
    private void saveSettings() {
        // Runs only when the indicator timer has loaded and, if the night light is supported, the
        // night timer too. Otherwise the button does nothing and shows no message.
        if (lightTimeEntity != null && (!hasNight || nightLightTimeEntity != null)) {
            if (apSet) {
                lightTimeEntity.getAttributeStatus().setCtrlMode(CtrlMode.OPEN.getIndex());
                String start = mTvIndicatorStartTime.getText().toString();
                String finish = mTvIndicatorFinishTime.getText().toString();
                // A window whose start equals its finish, such as "22:00" to "22:00", is rejected
                // with a toast, and the method returns before any command is sent.
                if (start.equals(finish)) {
                    ViewInject.toast(getString(R.string.msg_timesetting_start_and_end_issame));
                    return;
                }
                // Splitting "07:05" gives "07" and "05", which Integer.valueOf turns into 7 and 5.
                // The text always comes from initLightTime or setTime in that form.
                lightTimeEntity.getAttributeStatus().setStartHour(Integer.valueOf(start.split(":")[0]));
                lightTimeEntity.getAttributeStatus().setStartMin(Integer.valueOf(start.split(":")[1]));
                lightTimeEntity.getAttributeStatus().setEndHour(Integer.valueOf(finish.split(":")[0]));
                lightTimeEntity.getAttributeStatus().setEndMin(Integer.valueOf(finish.split(":")[1]));
            } else {
                // When the timer is off, only ctrlMode changes and the stored start and end times
                // are sent unchanged.
                lightTimeEntity.getAttributeStatus().setCtrlMode(CtrlMode.CLOSE.getIndex());
            }
            if (hasNight) { // 支持夜灯时，配置夜灯时间
                if (nightLedSet) {
                    nightLightTimeEntity.getAttributeStatus().setCtrlMode(CtrlMode.OPEN.getIndex());
                    String start = mTvNightlightStartTime.getText().toString();
                    String finish = mTvNightlightFinishTime.getText().toString();
                    // The night window is checked only after the indicator entity has already been
                    // changed. An equal night window therefore stops the save with nothing sent,
                    // but the local indicator changes remain.
                    if (start.equals(finish)) {
                        ViewInject.toast(getString(R.string.msg_timesetting_start_and_end_issame));
                        return;
                    }
                    nightLightTimeEntity.getAttributeStatus().setStartHour(Integer.valueOf(start.split(":")[0]));
                    nightLightTimeEntity.getAttributeStatus().setStartMin(Integer.valueOf(start.split(":")[1]));
                    nightLightTimeEntity.getAttributeStatus().setEndHour(Integer.valueOf(finish.split(":")[0]));
                    nightLightTimeEntity.getAttributeStatus().setEndMin(Integer.valueOf(finish.split(":")[1]));
                } else {
                    nightLightTimeEntity.getAttributeStatus().setCtrlMode(CtrlMode.CLOSE.getIndex());
                }
                // The night timer is sent before the indicator timer. The progress dialog opens
                // after both, and the first reply to arrive closes it.
                dservice.sendCtrlRoute(nightLightTimeEntity);
            }
            dservice.sendCtrlRoute(lightTimeEntity);
            showProgressDialog(getString(R.string.wifirepeater_send_msg));
        }
    }

    /**
     * 弹出时间选择对话框，确认后把所选时间写入 et
     * 
     * @param et
     * @param start 是否为开始时间
     */
    private void setTime(final TextView et, boolean start) {

        // Builds a 24-hour picker dialog for one time row. Confirming writes the chosen time back
        // into et as "HH:mm" and sends nothing.
        Builder builder = new Builder(this);
        View view = View.inflate(this, R.layout.dialog_timepicker, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        builder.setView(view);

        timePicker.setIs24HourView(true);
        String ts = et.getText().toString();
        // Pre-fills the picker from the row's current "HH:mm" text. If the text is empty, it uses
        // the current hour and minute 12.
        if (ts != null && !ts.equals("")) {
            timePicker.setCurrentHour(Integer.valueOf(ts.split(":")[0]));
            timePicker.setCurrentMinute(Integer.valueOf(ts.split(":")[1]));
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(12);
        }

        // Seeds the wrap detection with the starting values, so the listener's first comparison
        // uses what the picker was opened with.
        curHour = timePicker.getCurrentHour();
        curMinute = timePicker.getCurrentMinute();
        // 分钟在 59 与 0 之间翻转时保持小时不变
        timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // When the minute wraps from 59 to 0 and the hour has also changed, the hour is
                // put back. For example, 08:59 stepping forward becomes 08:00 rather than 09:00.
                if (curMinute == 59 && minute == 0) {
                    if (hourOfDay != curHour) {
                        timePicker.setCurrentHour(curHour);
                        hourOfDay = curHour;
                    }
                } else if (curMinute == 0 && minute == 59) {
                    if (hourOfDay != curHour) {
                        timePicker.setCurrentHour(curHour);
                        hourOfDay = curHour;
                    }
                }
                curHour = hourOfDay;
                curMinute = minute;
            }
        });
        et.requestFocus();
        // Stops the picker's inner fields from taking focus, so the value changes only through the
        // picker's own controls.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        builder.setTitle(start ? getString(R.string.timesetting_set_starttime) : getString(R.string.timesetting_set_endtime));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                DecimalFormat df = new DecimalFormat("00");
                // Formats with two-digit padding, so hour 9 and minute 3 are written as "09:03",
                // the form that saveSettings and the next setTime expect.
                sb.append(df.format(timePicker.getCurrentHour())).append(":").append(df.format(timePicker.getCurrentMinute()));
                et.setText(sb);
                dialog.cancel();
            }

        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Device的属性是否有效
     * 
     * @param dev
     * @return
     */
    private boolean isDevAttrsComplete(Device dev) {
        // Accepts only the four LED element types, and only with a non-null attribute status. A
        // null element type, any other type, or missing attributes return false, and success then
        // ignores the reply.
        if (dev.getEleType() != null
                && (dev.getEleType().intValue() == DeviceTypeEnum.LED_SWITCH.getIndex()
                        || dev.getEleType().intValue() == DeviceTypeEnum.LED_TIME.getIndex()
                        || dev.getEleType().intValue() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex() || dev.getEleType().intValue() == DeviceTypeEnum.LED_NIGHT_TIME.getIndex())) {
            if (dev.getAttributeStatus() == null) {
                KJLoger.debug("The dev's AttributeStatus is null,portNum = " + dev.getPortNum());
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void success(BusinessRequestType type, Object o) {
        hideProgressDialog();

        if (type != null && o != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());

                    // Stops the pull-to-refresh spinner on every query reply, including replies
                    // that are later ignored.
                    if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
                        mSrfRefresh.setRefreshing(false);
                    }

                    if (devicelist.getAppliances() != null && devicelist.getAppliances().size() > 0) {
                        Device dev = devicelist.getAppliances().get(0);
                        if (isDevAttrsComplete(dev) == false) {
                            return;
                        }

                        // Each type branch stores a clone of the device, redraws its section and
                        // breaks out of the switch. An empty list or an unmatched type leaves the
                        // fields unchanged.
                        if (dev.getEleType().intValue() == DeviceTypeEnum.LED_SWITCH.getIndex()) {
                            lightEntity = (Device<APLightEntity>) dev.clone();
                            initLightSwitch();
                            break;
                        }
                        if (dev.getEleType().intValue() == DeviceTypeEnum.LED_TIME.getIndex()) {
                            lightTimeEntity = (Device<WifiApTimerEntity>) dev.clone();
                            initLightTime();
                            break;
                        }
                        // The night switch reply runs both night init methods, so the time rows
                        // follow the new switch state even if the timer loaded earlier.
                        if (dev.getEleType().intValue() == DeviceTypeEnum.LED_NIGHT_SWITCH.getIndex()) {
                            nightLightEntity = (Device<APLightEntity>) dev.clone();
                            initNightLightSwitch();
                            initNightLightTime();
                            break;
                        }
                        if (dev.getEleType().intValue() == DeviceTypeEnum.LED_NIGHT_TIME.getIndex()) {
                            nightLightTimeEntity = (Device<WifiApTimerEntity>) dev.clone();
                            initNightLightTime();
                        }
                    }
                    break;
                // A toast is shown for each command reply, whether it comes from a switch tap or
                // from a save.
                case ROUTE_SEND_CMD:
                    hideProgressDialog();
                    ViewInject.toast(getString(R.string.msg_route_cmd_successed));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void failed(BusinessRequestType type, int errorNo, String strMsg) {
        hideProgressDialog();
        if (type != null) {
            switch (type) {
                case GETROUTE_BY_TYPE:
                    ViewInject.toast(getString(R.string.msg_route_get_failed));
                    if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
                        mSrfRefresh.setRefreshing(false);
                    }
                    break;
                case ROUTE_SEND_CMD:
                    ViewInject.toast(getString(R.string.msg_route_cmd_failed));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        dservice.getRoute(DeviceTypeEnum.LED_SWITCH);
        dservice.getRoute(DeviceTypeEnum.LED_TIME);
        if (AbsCapabilitySet.getInstance(AbsSmartHomeHttp.curGwInfo.getGateWaySn()).hasCapability(
                CapabilityEnum.LIGHT_SET_NIGHT)) { // 网关支持夜灯设置时才查询夜灯
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_SWITCH);
            dservice.getRoute(DeviceTypeEnum.LED_NIGHT_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles the background set in initWidget before the superclass tears down the activity.
        BitmapUtil.bgDrawableRecycle(mLlFrame);
        super.onDestroy();
    }
}
