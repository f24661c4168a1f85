/*
 * Runs the control screen for a colour LED light. The device held in ledLight is the model the
 * whole screen is drawn from. isDevAttrsComplete stores a matching device and checks that it has
 * three colour channels. initWidget wires the arc and colour-picker listeners and, once a device
 * is present, calls initPage. initPage redraws the switch, mode icons and either the colour picker
 * or the time arc from the model, and it runs again after every click and every device update.
 * Each user action writes the new value and a control mode into the attribute status, then passes
 * the device to sendCtlCommand.
 */
package com.h3c.shome.app.ui.devmgr;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CircleImageView;
import com.h3c.shome.app.common.ColorPickView;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.widget.ArcProgressBar;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.LedColorLightEntity;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 彩灯控制页面
 */
public class LedColorLightActivity extends BaseDeviceAsyncActivity {

    // 多彩灯
    private Device<LedColorLightEntity> ledLight;

    /**
     * Taps on views bound with click = true are routed to widgetClick, where this one toggles the
     * light between on and off.
     */
    @BindView(id = R.id.ledlight_iv_switch, click = true)
    private ImageView mIvSwitch;

    @BindView(id = R.id.ledlight_iv_various_mode, click = true)
    private ImageView mIvVariousMode;
    /**
     * Its border shows the current single colour, and tapping it switches the light from splendid
     * mode to single-colour mode.
     */
    @BindView(id = R.id.ledlight_iv_singal_mode, click = true)
    private CircleImageView mCivSingalMode;
    @BindView(id = R.id.ledlight_colorp_view)
    private ColorPickView mColorpView;
    /**
     * Shown only in splendid mode, and sets the time value stored in the attribute status.
     */
    @BindView(id = R.id.ledlight_arcpb_timeadjust)
    private ArcProgressBar mApbTime;

    // 标记灯的开关状态
    private boolean running;

    // 设置时间的范围
    private static final int MAX_PROGRESS = 59900;
    /**
     * Time used in place of zero when the arc is dragged to position 0, so the stored time is
     * never 0.
     */
    private static final int MIN_PROGRESS = 100;

    /**
     * Redraws the page entirely from the model and sets running from the stored work status. When
     * the light is off, all four controls are disabled, but the panel for the stored colour mode
     * is still shown with its saved values.
     */
    @Override
    protected void initPage() {
        // 灯的开关状态
        running = ledLight.getAttributeStatus().getWorkStatus() == LedColorLightEntity.WorkStatus.OPEN
                .getIndex();
        // 开灯
        if (running) {
            mIvVariousMode.setEnabled(true);
            mCivSingalMode.setEnabled(true);
            mColorpView.setEnabled(true);
            mApbTime.setEnabled(true);
            mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
            // 设置时间（彩灯为变彩模式）
            if (ledLight.getAttributeStatus().getColorMode() == LedColorLightEntity.ColorMode.SPLENDID
                    .getIndex()) {
                // A dimmed single-colour icon marks that single-colour mode is not the active
                // mode.
                mCivSingalMode.setAlpha(0.3f);
                mIvVariousMode
                        .setImageResource(R.drawable.various_color_open);
                mColorpView.setVisibility(View.GONE);
                mApbTime.setVisibility(View.VISIBLE);
                int initTime = ledLight.getAttributeStatus().getTime();
                // Arc position is the stored time divided by 500 with integer division, so a time
                // of 1500 gives position 3. This is the reverse of onTimeChange.
                mApbTime.setDegreeFromTime(initTime / 500, initTime);
            } else {
                // 设置颜色（彩灯为单色模式）
                mIvVariousMode
                        .setImageResource(R.drawable.various_color_close);
                mCivSingalMode.setAlpha(1f);
                mColorpView.setVisibility(View.VISIBLE);
                mApbTime.setVisibility(View.GONE);
                try {
                    // 设置颜色选择的颜色（单色彩灯）
                    List<LedColorLightEntity.Color> lists = ledLight.getAttributeStatus()
                            .getColors();
                    // Colour entries 0, 1 and 2 are used as red, green and blue, the same order
                    // colorChange writes them in.
                    mCivSingalMode.setBorderColor(android.graphics.Color
                            .rgb(lists.get(0).getColor(), lists.get(1)
                                    .getColor(), lists.get(2).getColor()));
                } catch (ClassCastException e) {
                    // Only a ClassCastException from reading the list is caught here, and the
                    // border keeps its previous colour.
                    KJLoger.debug("LedColorLightEntity.Color cast exception !");
                }

                // 设置颜色选择区域的亮度（单色彩灯）
                int progress = ledLight.getAttributeStatus().getDimmer()
                        * 100 / 255;
                // The 0–255 dimmer becomes a whole percent, then a 0–90 degree value. For example,
                // dimmer 128 gives 12800 / 255 = 50, and degree 45.0.
                double degree = 90 * (progress / 100d);
                mColorpView.setDegreeFromDimmer(degree);
            }
        } else {
            // 关灯
            mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
            mIvVariousMode.setEnabled(false);
            mCivSingalMode.setEnabled(false);
            mColorpView.setEnabled(false);
            mApbTime.setEnabled(false);
            // While the light is off the single-colour icon is dimmed whichever mode is stored.
            mCivSingalMode.setAlpha(0.3f);

            mIvVariousMode
                    .setImageResource(R.drawable.various_color_close);

            // Even when the light is off, the stored mode's panel is shown with its saved time or
            // colour, though the controls stay disabled.
            if (ledLight.getAttributeStatus().getColorMode() == LedColorLightEntity.ColorMode.SPLENDID
                    .getIndex()) {
                int initTime = ledLight.getAttributeStatus().getTime();
                mColorpView.setVisibility(View.GONE);
                mApbTime.setVisibility(View.VISIBLE);
                mApbTime.setDegreeFromTime(initTime / 500, initTime);
            } else {
                mIvVariousMode
                        .setImageResource(R.drawable.various_color_close);
                mColorpView.setVisibility(View.VISIBLE);
                mApbTime.setVisibility(View.GONE);
                try {
                    // 设置颜色选择的颜色（单色彩灯）
                    List<LedColorLightEntity.Color> lists = ledLight.getAttributeStatus()
                            .getColors();
                    mCivSingalMode.setBorderColor(android.graphics.Color
                            .rgb(lists.get(0).getColor(), lists.get(1)
                                    .getColor(), lists.get(2).getColor()));
                } catch (ClassCastException e) {
                    KJLoger.debug("LedColorLightEntity.Color cast exception !");
                }

                // 设置颜色选择区域的亮度（单色彩灯）
                int progress = ledLight.getAttributeStatus().getDimmer()
                        * 100 / 255;
                double degree = 90 * (progress / 100d);
                mColorpView.setDegreeFromDimmer(degree);
            }
        }

    }

    /**
     * Builds the top bar with a title and a back button that only finishes the activity.
     */
    private void initTopbar() {

        int layoutId = R.id.ledlight_tb_topbar;
        getResources().getString(R.string.name_ledcolight);
        String Title;
        // Falls back to the string resource when the device is absent or its name is null or empty.
        if (ledLight != null && ledLight.getEleName() != null && !"".equals(ledLight.getEleName())) {
            Title = ledLight.getEleName();
        } else {
            Title = getResources().getString(R.string.name_ledcolight);
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // back
                    case R.id.topbar_rl_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        // Only the left icon is visible, so the back button is the only action the bar offers.
        setTopBar(layoutId, Title, listener,
                TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The arc and the colour picker release their bitmaps after the base teardown.
        mApbTime.recycleBitMap();
        mColorpView.recycleBitMap();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_ledlight);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Both initTopbar and initPage read ledLight, which stays null when the cached device is
        // absent or incomplete.
        initTopbar();

        // Arc position times 500 gives the time, with position 0 replaced by MIN_PROGRESS; for
        // example, position 4 gives 2000. The arc is redrawn from the stored value, and the change
        // is sent with the TIME_SET control mode.
        mApbTime.setOnTimeAdjustChangedListener(new ArcProgressBar.OnTimeAdjustChangedListener() {

            @Override
            public void onTimeChange(int degree) {
                int time = degree * 500;
                time = degree == 0 ? MIN_PROGRESS : time;
                ledLight.getAttributeStatus().setTime(time);
                mApbTime.setDegreeFromTime(time / 500, time);

                ledLight.getAttributeStatus().setControlmode(
                        LedColorLightEntity.ControlMode.TIME_SET.getIndex());
                sendCtlCommand();
            }
        });

        mColorpView
                .setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {

                    @Override
                    public void onColorChange(int color, boolean iskeyup, boolean outKeyup) {
                        // The border colour is read before it is overwritten, so beforColor is the
                        // colour shown before this event.
                        int beforColor = mCivSingalMode.getBorderColor();
                        mCivSingalMode.setBorderColor(color);
                        // While dragging, only the border preview changes. On release inside the
                        // picker the new colour is sent, and on release outside it the earlier
                        // colour is sent back.
                        if (iskeyup) {
                            colorChange(color);
                        } else if (outKeyup) {
                            colorChange(beforColor);
                        }
                    }

                    @Override
                    public void onDimmerChange(double degree, boolean iskeyup) {
                        // A degree of 0 is raised to 1. The int cast applies to degree before the
                        // multiply, so 50.7 gives 50 * 255 / 100 = 127, and 1 gives 2.
                        degree = degree == 0 ? 1.0f : degree;
                        if (iskeyup) {
                            ledLight.getAttributeStatus().setDimmer(
                                    (int) degree * 255 / 100);
                            ledLight.getAttributeStatus().setControlmode(
                                    LedColorLightEntity.ControlMode.DIMMER_SET.getIndex());
                            sendCtlCommand();
                        }
                    }
                });

        // initPage reads ledLight directly, so it runs only when a device has been stored.
        if (ledLight != null) {
            initPage();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ledlight_iv_switch:// 控制灯的开启和关闭
                // Flips the stored work status and the running flag together. The initPage call
                // after the switch then redraws from the new status.
                if (running) {
                    ledLight.getAttributeStatus().setWorkStatus(
                            LedColorLightEntity.WorkStatus.CLOSE.getIndex());
                    ledLight.getAttributeStatus().setControlmode(
                            LedColorLightEntity.ControlMode.WORKSTATUS_SET.getIndex());

                    running = false;
                    sendCtlCommand();
                } else {
                    running = true;
                    ledLight.getAttributeStatus().setWorkStatus(
                            LedColorLightEntity.WorkStatus.OPEN.getIndex());
                    ledLight.getAttributeStatus().setControlmode(
                            LedColorLightEntity.ControlMode.WORKSTATUS_SET.getIndex());

                    sendCtlCommand();
                }
                break;
            case R.id.ledlight_iv_singal_mode:
                // Acts only when the light is in splendid mode; in single-colour mode the tap just
                // leads to a redraw.
                if (ledLight.getAttributeStatus().getColorMode() == LedColorLightEntity.ColorMode.SPLENDID
                        .getIndex()) {

                    mCivSingalMode.setAlpha(1f);
                    mColorpView.setVisibility(View.VISIBLE);
                    mApbTime.setVisibility(View.GONE);
                    mIvVariousMode
                            .setImageResource(R.drawable.various_color_close);
                    ledLight.getAttributeStatus().setColorMode(
                            LedColorLightEntity.ColorMode.SOLIDCOLOR.getIndex());

                    ledLight.getAttributeStatus().setControlmode(
                            LedColorLightEntity.ControlMode.MODE_SET.getIndex());

                    sendCtlCommand();

                }
                break;
            case R.id.ledlight_iv_various_mode:
                // Acts only when the light is in single-colour mode, switching it to splendid mode
                // and showing the time arc.
                if (ledLight.getAttributeStatus().getColorMode() == LedColorLightEntity.ColorMode.SOLIDCOLOR
                        .getIndex()) {

                    mCivSingalMode.setAlpha(0.3f);
                    mColorpView.setVisibility(View.GONE);
                    mApbTime.setVisibility(View.VISIBLE);
                    mIvVariousMode
                            .setImageResource(R.drawable.various_color_open);
                    ledLight.getAttributeStatus().setColorMode(
                            LedColorLightEntity.ColorMode.SPLENDID.getIndex());

                    ledLight.getAttributeStatus().setControlmode(
                            LedColorLightEntity.ControlMode.MODE_SET.getIndex());

                    sendCtlCommand();

                }
                break;
        }
        // Every click, including ids not listed above, ends with a full redraw from the model.
        initPage();
    }

    /**
     * Splits the colour into red, green and blue channels, and the alpha channel is not stored.
     * The channels are written into colour entries 0–2, which needs the three-entry list that
     * isDevAttrsComplete checks for.
     */
    private void colorChange(int newColor) {
        int red = android.graphics.Color.red(newColor);
        int green = android.graphics.Color.green(newColor);
        int blue = android.graphics.Color.blue(newColor);

        ledLight.getAttributeStatus().getColors().get(0).setColor(red);
        ledLight.getAttributeStatus().getColors().get(1).setColor(green);
        ledLight.getAttributeStatus().getColors().get(2).setColor(blue);

        mCivSingalMode.setBorderColor(newColor);

        ledLight.getAttributeStatus().setControlmode(
                LedColorLightEntity.ControlMode.COLOR_SET.getIndex());
        sendCtlCommand();
    }

    /**
     * After the base class handles a device update, the page is redrawn from the model.
     */
    @Override
    protected void updateActivity(Device dev) {
        super.updateActivity(dev);
        initPage();
    }

    /**
     * Any device of the LED colour light type is stored in ledLight, even when its attributes turn
     * out incomplete. It counts as complete only with exactly three colour entries and a non-null
     * group list.
     */
    @Override
    protected boolean isDevAttrsComplete(Device dev) {
        boolean isComplete = false;
        if (dev.getEleType() != null
                && dev.getEleType().intValue() == DeviceTypeEnum.LEDCOLORLIGHT.getIndex()) {
            ledLight = (Device<LedColorLightEntity>) dev;
            Device<LedColorLightEntity> isCompleteDev = (Device<LedColorLightEntity>) dev;
            // 检测提取的数据是否有效
            isComplete = isCompleteDev.getAttributeStatus().getColors() != null
                    && isCompleteDev.getAttributeStatus().getColors().size() == 3
                    && isCompleteDev.getAttributeStatus().getGroups() != null
                    && isCompleteDev.getAttributeStatus().getColors().size() != 0;
        } else {
            // Devices of any other type are logged and reported as incomplete, leaving ledLight
            // unchanged.
            KJLoger.debug("The dev's portNum is " + dev.getPortNum() + ", type is"
                    + dev.getEleType() + " . But the device must be LEDCOLORLIGHT.");
        }
        return isComplete;
    }

    /**
     * While the inherited isSceneSet flag is set, nothing is sent. The edits stay in ledLight, and
     * only a scene mode of 1 is changed to 4; other values are left as they are.
     */
    private void sendCtlCommand() {
        // 发送设备属性控制信令
        if (!isSceneSet) {
            // 非场景设置时，直接发送设备属性控制信令
            dservice.sendCtlCommand(ledLight);
        } else {
            if (ledLight.getSceneMode() == 1) {
                // 场景设置时，将场景模式1改为4
                ledLight.setSceneMode(4);
            }
        }
    }
}
