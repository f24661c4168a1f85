/*
 * Builds the large home-screen color block for air conditioners: a device-type image in the top
 * left, one air conditioner panel in the top right, and two more panels side by side in the bottom
 * half, all separated by one-pixel dividers. genDeviceNames loads up to three DeviceTemp entries
 * into the shared deviceTemp field and yields a "temperature,name" message and a work-mode code
 * for each slot. genBlock draws the top-right panel itself, hands the two bottom panels to
 * genBlockIndex, and lets setAirconIcon choose each mode icon. Tapping the image opens a
 * ColorBlockDialog; tapping a filled panel starts the activity for the device in that slot.
 * genBlock must run before refreshColorBlock or clickDeal, because it is what creates the dialog.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.AirConEntity.ContrlRole;
import com.h3c.shome.app.data.entity.AirConEntity.WorkStatus;
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.RLAirconEntity;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView.DeviceTemp;

import java.util.Collection;

/**
 * Implements IRefreshColorBlock: genBlock supplies the view tree and refreshColorBlock reloads the
 * device data behind it.
 */
public class BigBlockAircon implements IRefreshColorBlock {
    /**
     * The device service is looked up once per instance and passed to
     * ColorBlockLinearLayout.getDeviceName each time device names are reloaded.
     */
    protected DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
    /**
     * Block size in pixels; every child size below is a fraction of these two values.
     */
    protected int layoutWidth;
    protected int layoutHeight;
    /**
     * Element type and app type select which devices getDeviceName returns, the default image and
     * the fallback name for empty slots.
     */
    protected String devEleType;
    protected int devAppType;
    protected Context context;
    /**
     * Created in genBlock and null until then, so refreshColorBlock and clickDeal depend on
     * genBlock having run.
     */
    private ColorBlockDialog md;
    
    // air1(top right)
    private int AIRCON1_ICON_WORKMODE = 950;
    /**
     * View ids give RelativeLayout rules such as RIGHT_OF and BELOW something to refer to; they
     * only need to be unique among siblings.
     */
    private int AIRCON1_CURRENT_TEMPER = 951;
    private int AIRCON1_TOP = 952;
    
    // air2(bottom left)
    private int AIRCON2_ICON_WORKMODE = 960;
    /**
     * genBlockIndex reuses these ids for both bottom panels, which works because each panel's
     * children sit in their own RelativeLayout, where the rules are resolved.
     */
    private int AIRCON2_CURRENT_TEMPER = 961;
    private int AIRCON2_TOP = 962;
    /**
     * Id of the bottom-left panel, which the bottom divider's RIGHT_OF rule refers to.
     */
    private int AIRCON2_RL = 963;
    
    // air3(bottom right)
    private int AIRCON3_RL = 973;

    AnimationDrawable anim;
    /**
     * Device list from the last genDeviceNames call; click listeners read it at tap time, so a
     * refresh changes which device a panel opens.
     */
    Collection<DeviceTemp> deviceTemp;

    /**
     * Only stores the arguments; no views are built until genBlock.
     */
    public BigBlockAircon(int layoutWidth, int layoutHeight, String devEleType, int devAppType, Context context) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.devEleType = devEleType;
        this.devAppType = devAppType;
        this.context = context;
    }

    /**
     * Builds a fresh view tree on each call and replaces md with a new dialog; the result is a
     * layoutWidth x layoutHeight RelativeLayout holding the top row, a horizontal divider and the
     * bottom row, stacked with BELOW rules.
     */
    @Override
    public ViewGroup genBlock() {
        String[] names = new String[3];
        int[] workmodes = new int[3];
        // Fills names and workmodes for three slots; empty slots get the app type's name and work
        // mode 0.
        genDeviceNames(names, workmodes);

        RelativeLayout topRl = new RelativeLayout(context);
        topRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight / 2));
        // This id lets the horizontal divider be placed BELOW the top row.
        topRl.setId(999);
        
        ImageView devImgView = new ImageView(context);
        devImgView.setId(988);
        // The resource id is found by building a drawable name from the app type plus the
        // "_home_def" suffix.
        int imgId = CommonUtils.swDrawableToRId(DeviceUtils.genAppType(devAppType) + "_home_def");
        devImgView.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 4, layoutHeight / 4));
        devImgView.setImageResource(imgId);
        
        // A new dialog is made on every genBlock call; clickDeal and refreshColorBlock act on this
        // one.
        md = new ColorBlockDialog(context, devEleType,devAppType);
        devImgView.setContentDescription("aircondition_1");
        devImgView.setOnClickListener(new OnClickListener() {
        	@Override 
        	public void onClick(View v) {
        		clickDeal();
        	}
        });
        RelativeLayout devImgRl = new RelativeLayout(context);
        devImgRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2, layoutHeight / 2));
        devImgRl.setId(966);
        RelativeLayout.LayoutParams devImgLlp = new RelativeLayout.LayoutParams(devImgView.getLayoutParams());
        // -1 is RelativeLayout.TRUE, so this rule centers the image in its half-width, half-height
        // cell.
        devImgLlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        devImgRl.addView(devImgView, devImgLlp);
        
        // vertical divider between device image and aircon1
        ImageView iv1 = new ImageView(context);
        iv1.setImageResource(R.drawable.main_divider);
        // The divider is one pixel wide, which is why the top-right panel takes layoutWidth / 2 -
        // 1.
        iv1.setLayoutParams(new LinearLayout.LayoutParams(1, layoutHeight / 2));
        iv1.setId(998);
        
        // top right: aircon1
        int marginLeft = (int) context.getResources().getDimension(R.dimen.length_5);
        RelativeLayout rlaircon1 = new RelativeLayout(context);
        // Example: layoutWidth 400 and layoutHeight 400 give 200 for the image cell, 1 for the
        // divider and 199 here, all 200 tall.
        rlaircon1.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2 - 1, layoutHeight / 2));
        
        // A slot counts as filled only when its message is non-empty and differs from the fixed
        // placeholder label; otherwise the else branch shows that label centered.
        if (names[0] != null && !names[0].equals("") && !names[0].equals("空调")) {
            RelativeLayout aircon1top = new RelativeLayout(context);
            // The upper 3/10 of the block height holds the icon and temperature and the lower 2/10
            // holds the name; with height 400 that is 120 plus 80, filling the 200-pixel row.
            aircon1top.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth / 2 - 1, layoutHeight * 3 / 10));
            aircon1top.setId(AIRCON1_TOP);
            
            RelativeLayout aircon1bottom = new RelativeLayout(context);
            aircon1bottom.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2 - 1, layoutHeight * 2 / 10));
            
            RelativeLayout rlTop = new RelativeLayout(context);
            RelativeLayout.LayoutParams reTopParams = new RelativeLayout.LayoutParams(layoutWidth * 5 / 12,
                    layoutHeight / 5);
            // Anchored to the bottom of the upper part so the temperature line sits just above the
            // name.
            reTopParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            reTopParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rlTop.setLayoutParams(reTopParams);
            
            // 1.2 ac1 work mode icon
            ImageView icon1 = new ImageView(context);
            RelativeLayout.LayoutParams icon1ivParam = new RelativeLayout.LayoutParams(layoutWidth / 10,
                    layoutHeight / 10);
            icon1ivParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            // The top margin pushes the icon down from the top of the temperature row.
            icon1ivParam.setMargins(0, marginLeft, 0, 0);
            icon1.setLayoutParams(icon1ivParam);

            // 1.3 ac1 work mode icon image
            int workmode = workmodes[0];
            setAirconIcon(icon1, workmode);
            icon1.setId(AIRCON1_ICON_WORKMODE);
            
            // device message is "temperature,name"
            String name[] = names[0].split(",");
            TextView curtemp1 = new TextView(context);
            RelativeLayout.LayoutParams curtemp1rlparam = new RelativeLayout.LayoutParams(-2, -2);
            curtemp1rlparam.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            curtemp1rlparam.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            curtemp1.setLayoutParams(curtemp1rlparam);
            curtemp1.setIncludeFontPadding(false);
            curtemp1.setGravity(Gravity.TOP);
            curtemp1.setText(name[0]);
            curtemp1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_28));
            curtemp1.setTextColor(Color.WHITE);
            curtemp1.setId(AIRCON1_CURRENT_TEMPER);
            
            TextView tempunit1 = new TextView(context);
            RelativeLayout.LayoutParams unit1tvParam = new RelativeLayout.LayoutParams(-2, -2);
            unit1tvParam.setMargins(0, marginLeft, 0, 0);
            tempunit1.setLayoutParams(unit1tvParam);
            // The unit is a separate, smaller view placed right of the digits, unlike the bottom
            // panels, which append it to the temperature text.
            tempunit1.setText("℃");
            tempunit1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            tempunit1.setTextColor(Color.WHITE);

            rlTop.addView(icon1);
            // getLayoutParams() has the static type ViewGroup.LayoutParams, so this copy keeps
            // only width and height; the rules and margins set earlier do not carry over, and the
            // placement comes from the rules added here.
            RelativeLayout.LayoutParams toptemp1TvParam = new RelativeLayout.LayoutParams(
                    curtemp1.getLayoutParams());
            toptemp1TvParam.addRule(RelativeLayout.RIGHT_OF, icon1.getId());
            toptemp1TvParam.setMargins(marginLeft, 0, 0, 0);
            rlTop.addView(curtemp1, toptemp1TvParam);
            RelativeLayout.LayoutParams topunit1TvParam = new RelativeLayout.LayoutParams(
                    tempunit1.getLayoutParams());
            topunit1TvParam.addRule(RelativeLayout.RIGHT_OF, curtemp1.getId());
            rlTop.addView(tempunit1, topunit1TvParam);
            aircon1top.addView(rlTop);
            
            TextView devname1 = new TextView(context);
            RelativeLayout.LayoutParams devnameparams = new RelativeLayout.LayoutParams(
                    layoutWidth * 5 / 12, layoutHeight * 2 / 10);
            devnameparams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            devnameparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            devname1.setLayoutParams(devnameparams);
            devname1.setText(name[1]);
            // Long names are cut with an ellipsis on a single line, within 5/12 of the block
            // width.
            devname1.setEllipsize(TruncateAt.END);
            devname1.setSingleLine(true);
            devname1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            devname1.setTextColor(Color.WHITE);
            aircon1bottom.addView(devname1);
            rlaircon1.addView(aircon1top);
            RelativeLayout.LayoutParams aircon1rllp = new RelativeLayout.LayoutParams(
                    aircon1bottom.getLayoutParams());
            aircon1rllp.addRule(RelativeLayout.BELOW, aircon1top.getId());
            rlaircon1.addView(aircon1bottom, aircon1rllp);
            rlaircon1.setContentDescription("aircondition_2");
            // When tapped, the listener takes the device at position 0 of deviceTemp, matching
            // names[0], and starts the activity for that device's app type.
            rlaircon1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions are counted by hand because deviceTemp is a Collection without
                    // index access; the loop continues after the match but starts only one
                    // activity.
                    int i = 0;
                    for (DeviceTemp devTemp : deviceTemp) {
                        if (i == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("portNum", devTemp.elePortNumTemp);
                            bundle.putInt("eleType", devTemp.eleTypeTemp.getDteIndex());
                            // The action name is the fixed prefix plus the string form of the app
                            // type object; portNum and eleType tell the target which element to
                            // show.
                            Intent intent = new Intent("com.h3c.shome.app.action."
                                    + DeviceUtils.genAppType(devTemp.eleTypeTemp.getAppIndex()));
                            intent.putExtras(bundle);
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ++i;
                    }
                }
            });
        } else {
            // For an empty slot, the centered placeholder label fills the whole panel and no click
            // listener is set.
            TextView noAircon1 = new TextView(context);
            RelativeLayout.LayoutParams noAircon1tvParam = new RelativeLayout.LayoutParams(-1, -1);
            noAircon1.setLayoutParams(noAircon1tvParam);
            noAircon1.setGravity(Gravity.CENTER);
            noAircon1.setText("空调");
            noAircon1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            noAircon1.setTextColor(Color.WHITE);
            rlaircon1.addView(noAircon1);
        }
        
        // Top row order: the image cell, then the divider RIGHT_OF the cell, then the panel
        // RIGHT_OF the divider; each rule needs the id set earlier.
        topRl.addView(devImgRl);
        RelativeLayout.LayoutParams iv1rllp = new RelativeLayout.LayoutParams(iv1.getLayoutParams());
        iv1rllp.addRule(RelativeLayout.RIGHT_OF, devImgRl.getId());
        topRl.addView(iv1, iv1rllp);
        RelativeLayout.LayoutParams tvrllp = new RelativeLayout.LayoutParams(rlaircon1.getLayoutParams());
        tvrllp.addRule(RelativeLayout.RIGHT_OF, iv1.getId());
        topRl.addView(rlaircon1, tvrllp);
        
        // font bottom
        ImageView iv2 = new ImageView(context);
        iv2.setImageResource(R.drawable.main_divider);
        // A full-width horizontal line one pixel tall, hence the bottom row's height of
        // layoutHeight / 2 - 1.
        iv2.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, 1));
        iv2.setId(996);
        
        RelativeLayout bottomRl = new RelativeLayout(context);
        bottomRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
                layoutHeight / 2 - 1));
        bottomRl.setId(995);
        
        // AC2
        RelativeLayout rlaircon2 = new RelativeLayout(context);
        rlaircon2.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2, layoutHeight / 2 - 1 ));
        rlaircon2.setId(AIRCON2_RL);
        // Slot 1 feeds the bottom-left panel; the index passed also selects which deviceTemp entry
        // a tap on it opens.
        genBlockIndex(rlaircon2, names[1], 1, workmodes[1], marginLeft);
        
        // line
        ImageView iv3 = new ImageView(context);
        iv3.setImageResource(R.drawable.main_divider);
        iv3.setLayoutParams(new LinearLayout.LayoutParams(1, layoutHeight / 2 - 1));
        iv3.setId(993);
        
        // AC3 
        RelativeLayout rlaircon3 = new RelativeLayout(context);
        rlaircon3.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2 , layoutHeight / 2 - 1 ));
        rlaircon3.setId(AIRCON3_RL);
        // Slot 2 feeds the bottom-right panel, with index 2 for its tap.
        genBlockIndex(rlaircon3, names[2], 2, workmodes[2], marginLeft);
        
        // Add bottom block
        bottomRl.addView(rlaircon2);
        RelativeLayout.LayoutParams iv3rllp = new RelativeLayout.LayoutParams(iv3.getLayoutParams());
        iv3rllp.addRule(RelativeLayout.RIGHT_OF, rlaircon2.getId());
        bottomRl.addView(iv3, iv3rllp);
        RelativeLayout.LayoutParams tv3rllp = new RelativeLayout.LayoutParams(rlaircon3.getLayoutParams());
        tv3rllp.addRule(RelativeLayout.RIGHT_OF, iv3.getId());
        bottomRl.addView(rlaircon3, tv3rllp);
        
        // Add Main Structure(immutable block)
        RelativeLayout rl = new RelativeLayout(context);
        rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));

        rl.addView(topRl);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(iv2.getLayoutParams());
        rllp.addRule(RelativeLayout.BELOW, topRl.getId());
        rl.addView(iv2, rllp);
        RelativeLayout.LayoutParams brllp = new RelativeLayout.LayoutParams(bottomRl.getLayoutParams());
        brllp.addRule(RelativeLayout.BELOW, iv2.getId());
        rl.addView(bottomRl, brllp);
        return rl;
    }

    /**
     * Reloads deviceTemp so taps on existing panels open the current devices; the names and
     * workmodes arrays here are local and are not applied to the views, so drawn text and icons
     * stay as built until genBlock runs again.
     */
    @Override
    public void refreshColorBlock() {
        String[] names = new String[3];
        int[] workmodes = new int[3];
        genDeviceNames(names, workmodes);
        // md is set only by genBlock, so this needs genBlock to have run first; an open dialog
        // refreshes its own content.
        if(md.isShowing()) {
        	md.refresh();
        }
    }
    
	/**
	 * Fills the caller's three-element arrays in place from up to three devices; devices past the
	 * third are ignored.
	 */
	private void genDeviceNames(String[] names, int[] workmode) {
        // Asks for at most three entries and also replaces the shared deviceTemp field that the
        // click listeners read.
        deviceTemp = ColorBlockLinearLayout.getDeviceName(3, devEleType, devAppType, ds);
        if (deviceTemp != null && deviceTemp.size() > 0) {
            int i = 0;
            for (DeviceTemp devTemp : deviceTemp) {
                // Stops at the array length so a larger collection cannot overflow names.
                if (i == 3) {
                    break;
                } else {
                    names[i] = devTemp.eleNameTemp;
                    // Missing slots keep work mode 0, for which setAirconIcon sets no image.
                    workmode[i] = devTemp.getWorkMode();
                    ++i;
                }
            }
        }
        // This second pass covers slots the loop did not reach and entries with null or empty
        // names; for example, two devices found leaves names[2] to get the app type's name.
        for (int j = 0; j < names.length; ++j) {
            if (names[j] == null || "".equals(names[j])) {
                names[j] = DeviceUtils.genAppType(devAppType).getName();
            }
        }
    }

    /**
     * Opens the dialog created by the last genBlock call; the image's click listener calls this
     * too.
     */
    public void clickDeal() {
    	md.show();
    }

	/**
	 * Returns true when at least one online air conditioner of any of the three handled types
	 * reports its running state as open; every device is still checked after a match.
	 */
	public boolean isAirStart()
	{
		boolean isStart = false;
		// Reads cached device lists from MemoryDataManager, one list per device type.
		Collection<Device> aircons = MemoryDataManager.getDevicesByType(DeviceTypeEnum.AIRCON);
		Collection<Device> dj_aircons = MemoryDataManager.getDevicesByType(DeviceTypeEnum.DAJIN_AIRCON);
		Collection<Device> rl_aircons = MemoryDataManager.getDevicesByType(DeviceTypeEnum.RILI_AIRCON);
		
		for (Device dev : aircons) {
			// The casts assume each device of a type carries that type's entity as its attribute
			// status.
			AirConEntity ace = (AirConEntity) dev.getAttributeStatus();
			// Plain air conditioners must also have a control role equal to AIRCON to count as
			// started.
			if (dev.isDevOnline() && ace.getWorkStatus() == WorkStatus.OPEN.getIndex()
                        && ace.getControlRole() == ContrlRole.AIRCON.getIndex()) {
				isStart = true;
			}
		}
		for (Device dev : dj_aircons) {
			DJAirConEntity djace = (DJAirConEntity) dev.getAttributeStatus();
			// The other two types only need to be online with run status OPEN.
			if (dev.isDevOnline() && djace.getRunStatus() == DJAirConEntity.RunStatus.OPEN.getIndex() ) {
				isStart = true;
			}
		}
		for (Device dev : rl_aircons) {
			RLAirconEntity rlace = (RLAirconEntity) dev.getAttributeStatus();
			if (dev.isDevOnline() && rlace.getRunStatus() == RLAirconEntity.RunStatus.OPEN.getIndex() ) {
				isStart = true;
			}
		}
		return isStart;
	}
	
	/**
	 * Builds one bottom panel into rlaircon from a "temperature,name" message; index is the
	 * position in deviceTemp that a tap on the panel opens, so it must match the slot the message
	 * came from.
	 */
	private void genBlockIndex(RelativeLayout rlaircon, String devmsg, final int index, int workmode, int marleft) {
        if (devmsg != null && !devmsg.equals("") && !devmsg.equals("空调")) {
            RelativeLayout aircontop = new RelativeLayout(context);
            // The upper part is a quarter of the block height, with icon and temperature on one
            // line; the name row below is 3/10 tall.
            aircontop.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth / 2 , layoutHeight / 4));
            aircontop.setId(AIRCON2_TOP);
            
            RelativeLayout airconbottom = new RelativeLayout(context);
            airconbottom.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth / 2 , 
            		layoutHeight * 3 / 10));
            
            RelativeLayout rlTop = new RelativeLayout(context);
            RelativeLayout.LayoutParams reTopParams = new RelativeLayout.LayoutParams(layoutWidth * 5 / 12,
                    layoutHeight / 5);
            reTopParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            reTopParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            rlTop.setLayoutParams(reTopParams);

            // 1.2 ac2 work mode icon
            ImageView icon = new ImageView(context);
            RelativeLayout.LayoutParams iconivParam = new RelativeLayout.LayoutParams(layoutWidth / 10,
                    layoutHeight / 10);
            // This icon is centered vertically, unlike the top-right icon, which is pinned to the
            // top with a margin.
            iconivParam.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            icon.setLayoutParams(iconivParam);
            
            // 1.3 ac2 work mode icon image
            setAirconIcon(icon, workmode);
            icon.setId(AIRCON2_ICON_WORKMODE);
            
            String name[] = devmsg.split(",");
            TextView curtemp = new TextView(context);
            // The MATCH_PARENT size carries into toptemp2TvParam, so the text fills the row to the
            // right of the icon and gravity centers it vertically.
            RelativeLayout.LayoutParams temptvParam = new RelativeLayout.LayoutParams(-1, -1);
            curtemp.setLayoutParams(temptvParam);
            curtemp.setGravity(Gravity.CENTER_VERTICAL);
            // The unit is appended to the temperature string at the same small size instead of
            // being a separate view.
            curtemp.setText(name[0] + "℃");
            curtemp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            curtemp.setTextColor(Color.WHITE);
            curtemp.setId(AIRCON2_CURRENT_TEMPER);
            rlTop.addView(icon);
            RelativeLayout.LayoutParams toptemp2TvParam = new RelativeLayout.LayoutParams(
                    curtemp.getLayoutParams());
            toptemp2TvParam.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            toptemp2TvParam.setMargins(marleft, 0, 0, 0);
            rlTop.addView(curtemp, toptemp2TvParam);
            aircontop.addView(rlTop);

            TextView devname = new TextView(context);
            RelativeLayout.LayoutParams devnameparams = new RelativeLayout.LayoutParams(layoutWidth * 5 / 12,
                    layoutHeight / 4 -1 );
            devnameparams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            devnameparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            devname.setLayoutParams(devnameparams);
            devname.setText(name[1]);
            devname.setEllipsize(TruncateAt.END);
            devname.setSingleLine(true);
            devname.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            devname.setTextColor(Color.WHITE);
            airconbottom.addView(devname);
            rlaircon.addView(aircontop);
            RelativeLayout.LayoutParams airconrllp = new RelativeLayout.LayoutParams(
                    airconbottom.getLayoutParams());
            airconrllp.addRule(RelativeLayout.BELOW, aircontop.getId());
            rlaircon.addView(airconbottom, airconrllp);
            
            // Both bottom panels get the same label.
            rlaircon.setContentDescription("aircondition_3");
            rlaircon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int i = 0;
                    for (DeviceTemp devTemp : deviceTemp) {
                        // Compares against the final index parameter captured by the listener.
                        if (i == index) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("portNum", devTemp.elePortNumTemp);
                            bundle.putInt("eleType", devTemp.eleTypeTemp.getDteIndex());
                            Intent intent = new Intent("com.h3c.shome.app.action."
                                    + DeviceUtils.genAppType(devTemp.eleTypeTemp.getAppIndex()));
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ++i;
                    }
                }
            });
        } else {
            // Same placeholder handling as the top-right panel's else branch.
            TextView noAircon = new TextView(context);
            RelativeLayout.LayoutParams noAircontvParam = new RelativeLayout.LayoutParams(-1, -1);
            noAircon.setLayoutParams(noAircontvParam);
            noAircon.setGravity(Gravity.CENTER);
            noAircon.setText("空调");
            noAircon.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) context.getResources().getDimension(R.dimen.length_14));
            noAircon.setTextColor(Color.WHITE);
            rlaircon.addView(noAircon);
        }

    }
    
    /**
     * Maps work-mode codes to the panel icon: 2 gives the warm image and 1, 3, 4 and 5 the cold
     * image; any other code, including 0 for an empty slot, sets no image.
     */
    private void setAirconIcon(ImageView ivac,int workmode)
    {
    	 switch (workmode) {
         case 1:
             ivac.setImageResource(R.drawable.homepage_cold);
             break;
         case 2:
             ivac.setImageResource(R.drawable.homepage_warm);
             break;
         case 3:
        	 ivac.setImageResource(R.drawable.homepage_cold);
             break;
         case 4:
        	 ivac.setImageResource(R.drawable.homepage_cold);
             break;
         case 5:
             ivac.setImageResource(R.drawable.homepage_cold);
             break;
     }
    }
}
