/*
 * Builds a block view with one device image and three switch tiles, and keeps the tiles in step
 * with cached switch devices. genBlock calls getNames to put up to three devices into deviceTemps,
 * lays out a top half (image box, label, divider, tile 0) and a bottom half (tile 1, divider, tile
 * 2), and then has init(i) copy each device's channel name and on/off state into tile i. Tapping a
 * tile runs switchClickDeal, which flips that channel on the cached Device, mirrors the change in
 * the tile's selected state and sends a control command through ds. Tapping the image opens the
 * ColorBlockDialog, and refreshColorBlock repeats getNames and init. deviceTemps and sbits share
 * index i as the slot number, and genBlock must run first because md and sbits are only created
 * there.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.LengthLimitInputFilter;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.ISwitchEntity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;

import java.util.Collection;

/**
 * <p>
 * ClassName BigBlockSwitch
 * </p>
 * 
 * <p>
 * Description 大彩块开关控制
 * </p>
 * 
 * <br>
 * <br>
 * 
 */
public class BigBlockSwitch implements IRefreshColorBlock {
    /**
     * Shared device service: the source of cached Device objects and the channel for control
     * commands.
     */
    protected DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    // dialog
    private ColorBlockDialog md;

    /**
     * Tile 0 sits top right, tile 1 bottom left and tile 2 bottom right. Entries stay null until
     * genBlock builds them, which is why getNames checks each one for null.
     */
    private SmallBlockITClick[] sbits = new SmallBlockITClick[3];
    /**
     * Device picked by getNames for each tile slot. A null slot means the tile has no device, so
     * init and switchClickDeal do nothing for it.
     */
    private AdapterDeviceListView.DeviceTemp[] deviceTemps = new AdapterDeviceListView.DeviceTemp[3];

    /**
     * Full block size in pixels. Every child size below is derived from these two values by
     * integer division.
     */
    protected int layoutWidth;
    protected int layoutHeight;
    protected String devEleType;
    protected int devAppType;
    protected Context context;

    /**
     * Only stores the values; no view exists until genBlock. devEleType is passed on to the
     * dialog, which reads it as a comma-separated list of numeric element types.
     */
    public BigBlockSwitch(int layoutWidth, int layoutHeight, String devEleType,
            int devAppType, Context context){
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.devEleType = devEleType;
        this.devAppType = devAppType;
        this.context = context;
    }

    @Override
    public ViewGroup genBlock() {
        // Slots are filled first so that each init(i) below can label tile i as soon as the tile
        // exists.
        getNames();
        RelativeLayout topRl = new RelativeLayout(context);
        topRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight / 2));
        // This id and the ones set below are what the BELOW and RIGHT_OF rules refer to, so each
        // view gets its id before a rule names it.
        topRl.setId(999);

        //参数：名称，名称颜色，图片
        ImageView devImgView = new ImageView(context);
        devImgView.setId(988);
        // The image is found by name: the app-type string from DeviceUtils plus the suffix
        // _home_def, turned into a drawable id by CommonUtils.
        int imgId = CommonUtils.swDrawableToRId(DeviceUtils.genAppType(devAppType) + "_home_def");
        RelativeLayout.LayoutParams devIvParams = new RelativeLayout.LayoutParams(layoutWidth / 4,
                layoutHeight / 4);
        devIvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        devIvParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        devImgView.setLayoutParams(devIvParams);
        devImgView.setImageResource(imgId);
        TextView devTextView = new TextView(context);
        RelativeLayout.LayoutParams devTvParams = new RelativeLayout.LayoutParams(layoutWidth / 2,
                layoutHeight * 3 / 16);
        devTextView.setLayoutParams(devTvParams);
        devTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        devTextView.setText("开关");
        devTextView.setTextColor(0xFFFFFFFF);
        // Pixel size taken from ColorBlockLinearLayout, so this label matches the text size used
        // there.
        devTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ColorBlockLinearLayout.textSize);

        // The dialog is created here, so refreshColorBlock and devImgClickDeal would hit a null md
        // if called before genBlock.
        md = new ColorBlockDialog(context, devEleType, devAppType);

        devImgView.setContentDescription("iSwitch_1");
        
        devImgView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                devImgClickDeal();
                
            }
        });

        RelativeLayout devImgRl = new RelativeLayout(context);
        devImgRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2, layoutHeight * 5
                / 16));
        devImgRl.setId(965);
        // A RelativeLayout child needs RelativeLayout params to carry rules, so the width and
        // height are copied from the LinearLayout params into a new object. The same pattern
        // repeats for every child added below.
        RelativeLayout.LayoutParams devImgLlp = new RelativeLayout.LayoutParams(
                devImgView.getLayoutParams());
        devImgLlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        devImgLlp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        devImgRl.addView(devImgView, devImgLlp);

        ImageView iv1 = new ImageView(context);
        iv1.setImageResource(R.drawable.main_divider);
        // One pixel wide, half the block tall: the vertical line between the image box and tile 0.
        iv1.setLayoutParams(new LinearLayout.LayoutParams(1, layoutHeight / 2));
        iv1.setId(998);

        //-1----小彩块1
        sbits[0] = new SmallBlockITClick(layoutWidth / 2 - 1, layoutHeight / 2, context) {

            @Override
            public void clickDeal() {
                switchClickDeal(0);
            }
        };

        ViewGroup sbit1View = sbits[0].genSmallBlockLayout(context.getResources().getString(
                R.string.name_iswitch), R.drawable.main_switch_close);
        sbit1View.setContentDescription("iSwitch_2");
        
        // The image view's selected state shows on or off; init sets it and switchClickDeal both
        // reads and flips it.
        sbits[0].devImgView.setImageResource(R.drawable.main_switch_btn);
        // Each tile's label gets a LengthLimitInputFilter built with the label view and the width
        // layoutWidth/2 - 1.
        sbits[0].tv.setFilters(new InputFilter[] { new LengthLimitInputFilter(sbits[0].tv,
                layoutWidth / 2 - 1) });

        // Must come after sbits[0] is constructed, since init writes into that tile's views.
        init(0);

        sbit1View.setId(901);
        topRl.addView(devImgRl);
        RelativeLayout.LayoutParams namerlparam = new RelativeLayout.LayoutParams(
                devTextView.getLayoutParams());
        // The label goes under the image box and the divider goes to its right; tile 0 is then
        // placed right of the divider.
        namerlparam.addRule(RelativeLayout.BELOW, devImgRl.getId());
        topRl.addView(devTextView, namerlparam);
        RelativeLayout.LayoutParams iv1rllp = new RelativeLayout.LayoutParams(iv1
                .getLayoutParams());
        iv1rllp.addRule(RelativeLayout.RIGHT_OF, devImgRl.getId());
        topRl.addView(iv1, iv1rllp);
        RelativeLayout.LayoutParams tvrllp = new RelativeLayout.LayoutParams(
                sbit1View.getLayoutParams());
        tvrllp.addRule(RelativeLayout.RIGHT_OF, iv1.getId());
        topRl.addView(sbit1View, tvrllp);

        ImageView iv2 = new ImageView(context);
        iv2.setImageResource(R.drawable.main_divider);
        iv2.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, 1));
        iv2.setId(996);

        RelativeLayout bottomRl = new RelativeLayout(context);
        // The bottom half is one pixel shorter to leave room for the horizontal divider: for
        // layoutHeight 400 that is 200 + 1 + 199 = 400.
        bottomRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
                (layoutHeight / 2) - 1));
        bottomRl.setId(995);

        //-1----小彩块2
        sbits[1] = new SmallBlockITClick(layoutWidth / 2, layoutHeight / 2 - 1, context) {

            @Override
            public void clickDeal() {
                switchClickDeal(1);
            }
        };
        AdapterDeviceListView.DeviceTemp temp = deviceTemps[1];
        ViewGroup sbit2View = sbits[1].genSmallBlockLayout(context.getResources().getString(
                R.string.name_iswitch), R.drawable.main_switch_close);
        sbit2View.setContentDescription("iSwitch_3");
        sbits[1].devImgView.setImageResource(R.drawable.main_switch_btn);
        sbits[1].tv.setFilters(new InputFilter[] { new LengthLimitInputFilter(sbits[1].tv,
                layoutWidth / 2 - 1) });
        init(1);
        sbit2View.setId(902);

        ImageView iv3 = new ImageView(context);
        iv3.setImageResource(R.drawable.main_divider);
        iv3.setLayoutParams(new LinearLayout.LayoutParams(1, layoutHeight / 2 - 1));
        iv3.setId(993);

        //-1----小彩块3
        sbits[2] = new SmallBlockITClick(layoutWidth / 2 - 1, layoutHeight / 2 - 1, context) {

            @Override
            public void clickDeal() {
                switchClickDeal(2);
            }
        };

        ViewGroup sbit3View = sbits[2].genSmallBlockLayout(context.getResources().getString(
                R.string.name_iswitch), R.drawable.main_switch_close);
        sbit3View.setContentDescription("iSwitch_4");
        sbits[2].devImgView.setImageResource(R.drawable.main_switch_btn);
        sbits[2].tv.setFilters(new InputFilter[] { new LengthLimitInputFilter(sbits[2].tv,
                layoutWidth / 2 - 1) });

        init(2);
        sbit3View.setId(903);

        // Added without rules, so it sits at the left edge; the divider and tile 2 chain off it
        // through RIGHT_OF.
        bottomRl.addView(sbit2View);
        RelativeLayout.LayoutParams iv3rllp = new RelativeLayout.LayoutParams(iv3
                .getLayoutParams());
        iv3rllp.addRule(RelativeLayout.RIGHT_OF, sbit2View.getId());
        bottomRl.addView(iv3, iv3rllp);
        RelativeLayout.LayoutParams tv3rllp = new RelativeLayout.LayoutParams(
                sbit3View.getLayoutParams());
        tv3rllp.addRule(RelativeLayout.RIGHT_OF, iv3.getId());
        bottomRl.addView(sbit3View, tv3rllp);

        // Outer container stacks the top half, the 1-pixel horizontal divider and the bottom half
        // through BELOW rules on their ids.
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
        rl.addView(topRl);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(iv2.getLayoutParams());
        rllp.addRule(RelativeLayout.BELOW, topRl.getId());
        rl.addView(iv2, rllp);
        RelativeLayout.LayoutParams brllp = new RelativeLayout.LayoutParams(
                bottomRl.getLayoutParams());
        brllp.addRule(RelativeLayout.BELOW, iv2.getId());
        rl.addView(bottomRl, brllp);

        return rl;
    }

    @Override
    public void refreshColorBlock() {
        // The device list is read again before init, so a tile whose device is gone gets a null
        // slot and the default name; init then skips that slot.
        getNames();

        for (int i = 0; i < deviceTemps.length; i++) {
            init(i);
        }

        // The dialog list is reloaded only while it is visible; a hidden dialog rebuilds its list
        // on the next show.
        if (md.isShowing()) {
            md.refresh();
        }
    }

    public void devImgClickDeal() {
        // ColorBlockDialog.show builds the list and calls dismiss instead of showing when no
        // device matches.
        md.show();
    }

    public void switchClickDeal(int i) {
        // Uses the tile's selected state as the current state instead of reading the device:
        // selected means on, so the channel is set CLOSE and the tile deselected; otherwise it is
        // set OPEN and selected. The channel index comes from DeviceUtils.getSwitchIndex on the
        // slot's element type. An empty slot, an uncached device or a device without status
        // changes nothing.
        if (deviceTemps[i] != null) {
            Device dev = ds.getDeviceFromCatche(deviceTemps[i].elePortNumTemp);
            if (dev != null && dev.getAttributeStatus() != null) {
                if (sbits[i].devImgView.isSelected()) {
                    ((ISwitchEntity) dev.getAttributeStatus()).setSwitchStatusbyAppType(
                            DeviceUtils.getSwitchIndex(deviceTemps[i].eleTypeTemp),
                            ISwitchEntity.Status.CLOSE);
                    sbits[i].devImgView.setSelected(false);
                } else {
                    ((ISwitchEntity) dev.getAttributeStatus()).setSwitchStatusbyAppType(
                            DeviceUtils.getSwitchIndex(deviceTemps[i].eleTypeTemp),
                            ISwitchEntity.Status.OPEN);
                    sbits[i].devImgView.setSelected(true);
                }

                // The status is first changed on the cached Device object, and that same object is
                // then passed to the service to be sent.
                ds.sendCtlCommand(dev);
            }
        }
    }

    public void init(int i) {
        // Copies slot i into tile i. The channel name falls back to the device element name when
        // it is null or empty, and the tile is selected only when the channel status equals the
        // OPEN index.
        if (deviceTemps[i] != null) {
            Device dev = ds.getDeviceFromCatche(deviceTemps[i].elePortNumTemp);
            if (dev != null && dev.getAttributeStatus() != null) {
                ISwitchEntity ise = ((ISwitchEntity) dev.getAttributeStatus());
                String name = ise.getSwitchNamebyAppType(DeviceUtils
                        .getSwitchIndex(deviceTemps[i].eleTypeTemp));
                if (name == null || "".equals(name)) {
                    name = dev.getEleName();
                }
                sbits[i].tv.setText(name);

                //根据状态设置imageview, isseleted
                if (ise.getSwitchStatusbyAppType(DeviceUtils
                        .getSwitchIndex(deviceTemps[i].eleTypeTemp)) == ISwitchEntity.Status.OPEN
                        .getIndex()) {
                    sbits[i].devImgView.setSelected(true);
                } else {
                    sbits[i].devImgView.setSelected(false);
                }
            }
        }
    }

    // 获取前3个设备类型为开关的名称
    private void getNames() {

        // Asks for at most three devices that match the element type and app type.
        Collection<AdapterDeviceListView.DeviceTemp> deviceTemp = ColorBlockLinearLayout.getDeviceName(3, devEleType,
                devAppType, ds);
        if (deviceTemp != null && deviceTemp.size() > 0) {
            int i = 0;
            for (AdapterDeviceListView.DeviceTemp devTemp : deviceTemp) {
                // Stops at three in case the collection holds more entries than the three slots.
                if (i == 3) {
                    break;
                }
                deviceTemps[i++] = devTemp;
            }

            // Slots after the last device are cleared and their labels reset: with two devices,
            // slot 2 becomes null and tile 2 shows the default name string.
            if (i < 3) {
                for (int j = i; j < 3; j++) {
                    deviceTemps[j] = null;
                    // Tiles do not exist yet on the first call from genBlock, so only already
                    // built tiles get their labels reset.
                    if (null != sbits[j])
                        sbits[j].tv.setText(context.getResources()
                                .getString(R.string.name_iswitch));
                }
            }
        } else {
            // A null or empty result clears all three slots and resets every built tile.
            deviceTemps[0] = null;
            deviceTemps[1] = null;
            deviceTemps[2] = null;
            if (null != sbits[0])
                sbits[0].tv.setText(context.getResources().getString(R.string.name_iswitch));
            if (null != sbits[1])
                sbits[1].tv.setText(context.getResources().getString(R.string.name_iswitch));
            if (null != sbits[2])
                sbits[2].tv.setText(context.getResources().getString(R.string.name_iswitch));
        }
    }
}
