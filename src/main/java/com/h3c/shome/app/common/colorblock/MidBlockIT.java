/*
 * Builds one wide colour block for a single device type and opens that type's device dialog when
 * the block is tapped. genBlock looks up the first device of devEleType and devAppType through
 * getName, lays out an icon and a white label, creates the ColorBlockDialog and wires the click.
 * The label comes from the device name, or from the app type name when no name is found.
 * refreshColorBlock later re-reads the device name into the same TextView and refreshes the dialog
 * if it is open. For that reason genBlock must run before refreshColorBlock or clickDeal, since tv
 * and md are only created there.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.AppDevTypeEnum;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;

import java.util.Collection;

/**
 * 中间小方块
 * 
 */
public class MidBlockIT implements IRefreshColorBlock {

	/**
	 * Device service taken from the shared ServiceFactory and passed to
	 * ColorBlockLinearLayout.getDeviceName for each name lookup.
	 */
	protected DeviceService ds = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);

	protected int layoutWidth;
	protected int layoutHeight;
	protected String devEleType;
	protected int devAppType;
	protected Context context;
	private TextView tv;
	/**
	 * Device picked by the last getName call; it keeps its previous value when a lookup finds
	 * nothing, and refreshColorBlock reads its name from it.
	 */
	private AdapterDeviceListView.DeviceTemp dev;
	/**
	 * Dialog created in genBlock; clickDeal and refreshColorBlock both dereference it.
	 */
	private ColorBlockDialog md;

	public MidBlockIT(int layoutWidth, int layoutHeight, String devEleType,
			int devAppType, Context context) {
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.devEleType = devEleType;
		this.devAppType = devAppType;
		this.context = context;
	}

	@Override
	public ViewGroup genBlock() {

		// Besides returning the first device's name, this call stores that device in dev.
		String name = getName();

		RelativeLayout rl = new RelativeLayout(context);
		// A null or empty device name falls back to the display name of the app type.
		if (name == null || "".equals(name)) {
			name = DeviceUtils.genAppType(devAppType).getName();
		}

		// 不同的应用名称不同
		if (devAppType == AppDevTypeEnum.WSLW.getAppIndex()) {
			// For this app type the lookup result is replaced by a fixed alarm label, and icon and
			// text are stacked vertically: with layoutHeight 200 the icon row is 120 px and the
			// text row 80 px.
			name = "报警器";
			// 设备图片
			RelativeLayout imgRl = new RelativeLayout(context);
			imgRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
					layoutHeight * 3 / 5));
			// The ids let the parent RelativeLayout place the text row BELOW or RIGHT_OF the icon
			// row.
			imgRl.setId(999);
			ImageView devImgView = new ImageView(context);
			// The drawable name is the app type's string form plus "_home_def"; a non-positive id
			// leaves the ImageView empty.
			int imgId = CommonUtils.swDrawableToRId(DeviceUtils.genAppType(
					devAppType )
					+ "_home_def");
			devImgView.setLayoutParams(new LinearLayout.LayoutParams(
					layoutWidth / 4, layoutHeight / 2));
			if (imgId > 0) {
				devImgView.setImageResource(imgId);
			}
			RelativeLayout.LayoutParams imgrllp = new RelativeLayout.LayoutParams(
					devImgView.getLayoutParams());
			// -1 is RelativeLayout.TRUE, which turns these verb-less rules on.
			imgrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			imgrllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			imgRl.addView(devImgView, imgrllp);

			// 设备文字
			RelativeLayout textRl = new RelativeLayout(context);
			textRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
					layoutHeight * 2 / 5));
			textRl.setId(998);
			tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText(name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ColorBlockLinearLayout.textSize);
			tv.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams textrllp = new RelativeLayout.LayoutParams(
					tv.getLayoutParams());
			textrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			textrllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			textRl.addView(tv, textrllp);

			rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
					layoutHeight));
			rl.addView(imgRl);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					textRl.getLayoutParams());
			rllp.addRule(RelativeLayout.BELOW, imgRl.getId());
			rl.addView(textRl, rllp);
		} else {
			// 设备图片
			RelativeLayout imgRl = new RelativeLayout(context);
			// Other app types put icon and label side by side in two halves: with layoutWidth 300
			// each half is 150 px wide and the full height.
			imgRl.setLayoutParams(new LinearLayout.LayoutParams(
					layoutWidth / 2, layoutHeight));
			imgRl.setId(999);
			ImageView devImgView = new ImageView(context);
			int imgId = CommonUtils.swDrawableToRId(DeviceUtils.genAppType(
					devAppType )
					+ "_home_def");
			devImgView.setLayoutParams(new LinearLayout.LayoutParams(
					layoutWidth / 4, layoutHeight / 2));
			if (imgId > 0) {
				devImgView.setImageResource(imgId);
			}
			RelativeLayout.LayoutParams imgrllp = new RelativeLayout.LayoutParams(
					devImgView.getLayoutParams());
			imgrllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			imgRl.addView(devImgView, imgrllp);

			// 设备文字
			RelativeLayout textRl = new RelativeLayout(context);
			textRl.setLayoutParams(new LinearLayout.LayoutParams(
					layoutWidth / 2, layoutHeight));
			textRl.setId(998);
			tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText(name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ColorBlockLinearLayout.textSize);
			tv.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams textrllp = new RelativeLayout.LayoutParams(
					tv.getLayoutParams());
			textrllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			textRl.addView(tv, textrllp);

			rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
					layoutHeight));
			rl.addView(imgRl);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
					textRl.getLayoutParams());
			// RIGHT_OF only resolves because imgRl was added to rl before textRl with id 999.
			rllp.addRule(RelativeLayout.RIGHT_OF, imgRl.getId());
			rl.addView(textRl, rllp);
		}

		// A new dialog is made on each genBlock call and replaces the previous one.
		md = new ColorBlockDialog(context, devEleType, devAppType);

		rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickDeal();
			}
		});

		return rl;
	}

	@Override
	public void refreshColorBlock() {
		// Called for its side effect of refreshing dev, not for the returned name.
		getName();
		if (dev != null) {
			tv.setText(dev.eleNameTemp);
		}
		// Only an open dialog is refreshed; a closed one is left as it is.
		if (md.isShowing()) {
			md.refresh();
		}
	}

	public void clickDeal() {
		md.show();
	}

	private String getName() {
		String name = null;
		Collection<AdapterDeviceListView.DeviceTemp> deviceTemp = ColorBlockLinearLayout
				.getDeviceName(1, devEleType, devAppType, ds);
		// Only the first element of the collection is used; the loop breaks after one pass.
		if (deviceTemp != null && deviceTemp.size() > 0) {
			for (AdapterDeviceListView.DeviceTemp devTemp : deviceTemp) {
				dev = devTemp;
				name = dev.eleNameTemp;
				break;
			}
		}
		return name;
	}

}
