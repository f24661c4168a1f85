/*
 * Builds a wide block split into a WiFi switch half and a router half with a one-pixel divider
 * between them. Two SmallBlockITClick instances supply the halves, each with its own overridden
 * clickDeal. The left half flips its icon between open and closed on each tap, and the right half
 * starts the router settings activity. The three views are chained left to right inside one
 * RelativeLayout.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.ui.route.RouterSettingActivity;

/**
 * 中间小方块WIFI开关和路由器
 * 
 */
public class MidBlockWifi implements IRefreshColorBlock {

	protected DeviceService ds = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);

	private SmallBlockITClick left;
	private SmallBlockITClick right;

	/**
	 * Counts taps on the left half; its parity picks the icon. Starting at 0, the first tap shows
	 * the open icon and sets it to 1, and the second shows the closed icon.
	 */
	private int leftTemp = 0;
	private int rightTemp = 0;

	private Device<WifiConfigEntity> wifiEntity;

	protected int layoutWidth;
	protected int layoutHeight;
	protected String devEleType;
	protected int devAppType;
	protected Context context;

	public MidBlockWifi(int layoutWidth, int layoutHeight, String devEleType,
			int devAppType, Context context) {
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.devEleType = devEleType;
		this.devAppType = devAppType;
		this.context = context;
	}

	@Override
	public ViewGroup genBlock() {

		// One pixel is taken from the left half for the divider: with layoutWidth 300 the parts
		// are 149, 1 and 150 px.
		left = new SmallBlockITClick(layoutWidth / 2 - 1, layoutHeight, context) {
			@Override
			public void clickDeal() {
				if (leftTemp % 2 == 0) {
					left.devImgView.setImageResource(R.drawable.main_wifi_open);
				} else {
					left.devImgView
							.setImageResource(R.drawable.main_wifi_close);
				}
				leftTemp++;
			}
		};

		// Reads the cached WiFi state into wifiEntity before the views are built.
		getWifiStatus();// 初始化Wifi Entity

		ViewGroup leftView = left.genSmallBlockLayout("WIFI开关",
				R.drawable.main_wifi_open);
		// Distinct ids 999, 998 and 997 let each view be placed RIGHT_OF the one before it.
		leftView.setId(999);

		ImageView iv1 = new ImageView(context);
		iv1.setImageResource(R.drawable.main_divider);
		iv1.setLayoutParams(new LinearLayout.LayoutParams(1, layoutHeight));
		iv1.setId(998);

		right = new SmallBlockITClick(layoutWidth / 2, layoutHeight, context) {
			@Override
			public void clickDeal() {
				Intent intent = new Intent();
				intent.setClass(context, RouterSettingActivity.class);
				context.startActivity(intent);
			}
		};
		ViewGroup rightView = right.genSmallBlockLayout("路由器",
				R.drawable.router_good);
		rightView.setId(997);

		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth,
				layoutHeight));
		rl.addView(leftView);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				iv1.getLayoutParams());
		rllp.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
		rl.addView(iv1, rllp);
		RelativeLayout.LayoutParams rrllp = new RelativeLayout.LayoutParams(
				rightView.getLayoutParams());
		rrllp.addRule(RelativeLayout.RIGHT_OF, iv1.getId());
		rl.addView(rightView, rrllp);

		return rl;
	}

	/**
	 * Nothing is redrawn on refresh; the left icon changes only through taps.
	 */
	@Override
	public void refreshColorBlock() {
	}

	/**
	 * 取出路由器缓存中的WIFI状态放入
	 */
	private void getWifiStatus() {
		wifiEntity = ds.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);
	}

}
