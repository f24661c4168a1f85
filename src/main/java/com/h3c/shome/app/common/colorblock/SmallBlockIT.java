/*
 * Builds a small square colour block that acts as a WiFi switch, a router shortcut or an ordinary
 * device tile. The kind is chosen once in genBlock from devEleType and devAppType, which set the
 * isWifi and isRouter flags. refreshColorBlock, clickDeal and the click listener then branch on
 * those flags. Ordinary devices get a ColorBlockDialog. The WiFi tile shows a confirmation dialog
 * that sends WiFi and LED control commands through the device service. The router tile starts
 * RouterSettingActivity.
 */
package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.data.entity.APLightEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WifiConfigEntity;
import com.h3c.shome.app.ui.devmgr.AdapterDeviceListView;
import com.h3c.shome.app.ui.route.RouterSettingActivity;

import java.util.Collection;

/**
 * 小方块实体类
 * 
 * 
 */
public class SmallBlockIT implements IRefreshColorBlock {

	private DeviceService ds = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	
	private Context context;
	private int layoutWidth;
	private int layoutHeight;
	private String devEleType;
	private int devAppType;
	private TextView tv;
	private AdapterDeviceListView.DeviceTemp dev;
	private ImageView devImgView;
	
	/**
	 * Set only in genBlock and never reset, so they fix the tile's kind for all later refreshes
	 * and taps.
	 */
	private boolean isWifi = false;
	private boolean isRouter = false;

	private ColorBlockDialog md;

	public SmallBlockIT(Context context, int layoutWidth, int layoutHeight, String devEleType, int devAppType) {
		this.context = context;
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;
		this.devEleType = devEleType;
		this.devAppType = devAppType;
	}

	@Override
	public ViewGroup genBlock() {

		String name = "";
		// Element type "-1" marks the two router-side tiles: app type 1 is the WiFi switch and app
		// type 2 the router. Any other pair is looked up as a device.
		if ("-1".equals(devEleType) && devAppType == 1) {
			dev = DeviceUtils.genWiFiDev(ds);
			isWifi = true;
			name = "WIFI开关";
		} else if ("-1".equals(devEleType) && devAppType == 2) {
			isRouter = true;
			name = "路由器";
		}
		if (!isWifi && !isRouter) {
			// Only the first device is used, and its name becomes the label; a null or empty name
			// falls back to the app type's display name.
			Collection<AdapterDeviceListView.DeviceTemp> deviceTemp = ColorBlockLinearLayout.getDeviceName(1, devEleType, devAppType, ds);
			if (deviceTemp != null && deviceTemp.size() > 0) {
				for (AdapterDeviceListView.DeviceTemp devTemp : deviceTemp) {
					dev = devTemp;
					name = dev.eleNameTemp;
					break;
				}
			}
			if (name == null || "".equals(name)) {
				name = DeviceUtils.genAppType(devAppType).getName();
			}
		}

		RelativeLayout rl = new RelativeLayout(context);

		// 设备图片
		RelativeLayout imgRl = new RelativeLayout(context);
		// The icon row takes 10/16 and the text row 6/16 of the height, and the icon is a square
		// of 11/20 of the height. With layoutHeight 160 these are 100 px, 60 px and an 88 px icon.
		imgRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight * 10 / 16));
		imgRl.setId(999);
		devImgView = new ImageView(context);

		int imgId = 0;
		if (isWifi) {
			imgId = R.drawable.main_wifi_open;
			// With no WiFi device the open icon stays; otherwise work status 1 means open and any
			// other value means closed.
			if (dev != null) {
				if (dev.workStatusTemp == 1) {
					imgId = R.drawable.main_wifi_open;
				} else {
					imgId = R.drawable.main_wifi_close;
				}
			}
		} else if (isRouter) {
			imgId = R.drawable.router_good;
		} else {
			imgId = CommonUtils.swDrawableToRId(DeviceUtils.genAppType(
					devAppType) + "_home_def");
		}

		devImgView.setLayoutParams(new LinearLayout.LayoutParams(
				layoutHeight * 11 / 20, layoutHeight * 11 / 20));
		if (imgId > 0) {
			devImgView.setImageResource(imgId);
		}
		RelativeLayout.LayoutParams imgrllp = new RelativeLayout.LayoutParams(
				devImgView.getLayoutParams());
		imgrllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		imgrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		imgRl.addView(devImgView, imgrllp);

		// 设备文字
		RelativeLayout textRl = new RelativeLayout(context);
		textRl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight * 6 / 16));
		textRl.setId(998);
		tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText(name);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ColorBlockLinearLayout.textSize);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams textrllp = new RelativeLayout.LayoutParams(tv.getLayoutParams());
		textrllp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		textrllp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		textRl.addView(tv, textrllp);

		rl.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
		rl.addView(imgRl);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(textRl.getLayoutParams());
		rllp.addRule(RelativeLayout.BELOW, imgRl.getId());
		rl.addView(textRl, rllp);

		// Only ordinary device tiles get a dialog; clickDeal calls md.show only in that branch.
		if (!isWifi && !isRouter) {
			md = new ColorBlockDialog(context, devEleType, devAppType);
		}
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
		if (isWifi) {
			// Re-reads the WiFi device each time, so a status changed elsewhere shows up here.
			dev = DeviceUtils.genWiFiDev(ds);
			if (dev != null) {
				if (dev.workStatusTemp == 1) {
					devImgView.setImageResource(R.drawable.main_wifi_open);
				} else {
					devImgView.setImageResource(R.drawable.main_wifi_close);
				}
			}
		} else if (isRouter) {
			// 路由器暂不能刷新
		} else {
			// Air conditioner devices keep their label; other devices take the name cached under
			// their port number when it is non-empty.
			if (dev != null && dev.eleTypeTemp.getDteIndex() != DeviceTypeEnum.AIRCON.getIndex()) {
				Device device = ds.getDeviceFromCatche(dev.elePortNumTemp);
				if (device.getEleName() != null && !"".equals(device.getEleName())) {
					tv.setText(device.getEleName());
				}
			}
			// md is null for WiFi and router tiles, but this branch runs only for ordinary tiles,
			// where genBlock created it.
			if (md != null && md.isShowing()) {//已经打开
				md.refresh();
			}
		}
	}

	public void clickDeal() {
		if (isWifi) {
			clickDealWifi();
		} else if (isRouter) {
			Intent intent = new Intent();
			intent.setClass(context, RouterSettingActivity.class);
			context.startActivity(intent);
		} else {
			md.show();
		}
	}

	private void clickDealWifi() {
		// Both the WiFi and LED states are read from the route cache; the LED entry may be absent.
		final Device<WifiConfigEntity> wifi = ds.getRouteFromCache(DeviceTypeEnum.WIFI_STATE);
		final Device<APLightEntity> apLight = ds.getRouteFromCache(DeviceTypeEnum.LED_SWITCH);
		// With no cached WiFi state the tap does nothing.
		if (wifi != null) {
			CommonDialog dialog = new CommonDialog(context, false,
					R.layout.dialog_alert_noinput, true, true) {
				@Override
				public void show() {
					Button yes_btn = (Button) findViewById(R.id.alert_noinput_btn_yes);
					Button cancel_btn = (Button) findViewById(R.id.alert_noinput_btn_cancel);
					TextView content = (TextView) findViewById(R.id.alert_noinput_tv_content);
					
					// Work status 0 means WiFi is off, so the prompt offers to turn it on; any
					// other value gets the turn-off prompt.
					if (dev.workStatusTemp == 0) {
						content.setText(context
								.getString(R.string.wifi_setting_open_content));
					} else {
						content.setText(context
								.getString(R.string.wifi_setting_alarm_content));
					}
					
					yes_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tile icon is switched at once, before the command is sent. dev
							// itself is not updated; the next refreshColorBlock re-reads it.
							if (dev.workStatusTemp == 0) {
								devImgView
										.setImageResource(R.drawable.main_wifi_open);
								wifi.getAttributeStatus().setWifiStatusCtrl(
										WifiConfigEntity.WorkStatus.OPEN.getIndex());
								if (apLight != null) {
									apLight.getAttributeStatus()
											.setLedMode(
													APLightEntity.WorkStatus.OPEN
															.getIndex());
									// When an LED entry exists, its mode is set to match the WiFi
									// state and it is sent before the WiFi command.
									ds.sendCtrlWifi(apLight);
								}
								ds.sendCtrlWifi(wifi);
							} else {
								devImgView
										.setImageResource(R.drawable.main_wifi_close);
								wifi.getAttributeStatus().setWifiStatusCtrl(
										WifiConfigEntity.WorkStatus.CLOSE.getIndex());
								if (apLight != null) {
									apLight.getAttributeStatus()
											.setLedMode(
													APLightEntity.WorkStatus.CLOSE
															.getIndex());
									ds.sendCtrlWifi(apLight);
								}
								ds.sendCtrlWifi(wifi);
							}
							
							// The dialog closes after sending, whichever direction was chosen.
							dismiss();
						}
					});
					
					cancel_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					
					super.show();
				}
			};
			dialog.show();
		}
	}
}
