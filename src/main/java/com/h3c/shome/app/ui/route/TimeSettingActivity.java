/*
 * Shows and edits a Wi-Fi schedule (start time, end time and an open/close mode) held in a route
 * entity of type WIFI_TIME. initData takes a cached entity, initWidget draws it and asks dservice
 * for a fresh one, and success replaces wifiEntity with a clone of the first returned appliance
 * and redraws. The switch flips wifiSet, and the time dialogs write "HH:mm" text into the two
 * TextViews. saveSettings parses that text back into the entity and sends it with sendCtrlRoute.
 * success and failed end the progress dialog and the pull-to-refresh spinner.
 */
package com.h3c.shome.app.ui.route;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WifiApTimerEntity;
import com.h3c.shome.app.ui.AsyncActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class TimeSettingActivity extends AsyncActivity implements SwipeRefreshLayout.OnRefreshListener {
	@BindView(id = R.id.timesetting_tb_topbar)
	RelativeLayout mRlTopbar;

	/**
	 * Last hour and minute seen by the picker listener, used to detect a minute wrap; setTime
	 * reseeds them each time a dialog opens.
	 */
	private int curHour;
	private int curMinute;

	@BindView(id = R.id.timesetting_refresh_layout)
	SwipeRefreshLayout mSrfRefresh;

	@BindView(id = R.id.timesetting_tv_starttime)
	TextView wifiStartTime;

	@BindView(click = true, id = R.id.timesetting_iv_setting)
	ImageView mIvTimerSwitch;

	@BindView(click = true, id = R.id.timersetting_rl_starttime)
	RelativeLayout mRlStartTime;

	@BindView(id = R.id.timesetting_tv_finishtime)
	TextView wifiFinishTime;

	@BindView(click = true, id = R.id.timesetting_iv_apply)
	Button mIvApply;

	@BindView(click = true, id = R.id.timersetting_rl_finishtime)
	RelativeLayout mRlFinishTime;

	@BindView(id = R.id.timesetting_ll_frame)
	LinearLayout mLlFrame;

	/**
	 * Stays null until a cached or fetched entity passes isDevAttrsComplete; while it is null the
	 * page shows nothing from it and Apply does nothing.
	 */
	private Device<WifiApTimerEntity> wifiEntity;

	/**
	 * True means the schedule is on (OPEN). initWifiPage sets it from the entity's control mode,
	 * each switch click flips it, and saveSettings reads it.
	 */
	private boolean wifiSet = true;

	private DeviceService dservice = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_timesetting);
	}

	@Override
	public void initData() {
		super.initData();
		// A cached entity of the wrong type or with no attribute status is dropped, so
		// initWifiPage never reads a null attribute status.
		wifiEntity = dservice.getRouteFromCache(DeviceTypeEnum.WIFI_TIME);
		if (wifiEntity != null && !isDevAttrsComplete(wifiEntity)) {
			wifiEntity = null;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initTopbar();
		BitmapUtil.setBgDrawable(mLlFrame, R.drawable.routersetting_bg_blue);
		// The page is drawn from the cache first, then a fresh request is sent; its answer arrives
		// in success or failed.
		initPage();
		dservice.getRoute(DeviceTypeEnum.WIFI_TIME);

		mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
		mSrfRefresh.setOnRefreshListener(this);
	}

	private void initTopbar() {
		int layoutId = R.id.timesetting_tb_topbar;
		String title = getResources().getString(R.string.timesetting_title);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					TimeSettingActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		setTopBar(layoutId, title, listener,
				TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	}

	/**
	 * Each value is padded to two digits, so hour 7 and minute 5 become "07:05". saveSettings and
	 * setTime later split this exact text on ':'.
	 */
	private void initWifiPage() {
		StringBuffer sbStart = new StringBuffer();
		DecimalFormat df = new DecimalFormat("00");
		if (null != wifiEntity) {
			sbStart.append(df.format(wifiEntity.getAttributeStatus()
					.getStartHour())).append(":");
			sbStart.append(df.format(wifiEntity.getAttributeStatus()
					.getStartMin()));
			wifiStartTime.setText(sbStart);
			StringBuffer sbEnd = new StringBuffer();
			sbEnd.append(df.format(wifiEntity.getAttributeStatus().getEndHour()))
					.append(":");
			sbEnd.append(df.format(wifiEntity.getAttributeStatus().getEndMin()));
			wifiFinishTime.setText(sbEnd);
			// Only CLOSE counts as off; any other control mode turns the switch on and enables
			// both time rows.
			if (wifiEntity.getAttributeStatus().getCtrlMode() == WifiApTimerEntity.CtrlMode.CLOSE
					.getIndex()) {
				mIvTimerSwitch.setSelected(false);
				wifiSet = false;
				mRlStartTime.setEnabled(false);
				mRlFinishTime.setEnabled(false);
				wifiStartTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_gray));
				wifiFinishTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_gray));
			} else {
				wifiSet = true;
				mIvTimerSwitch.setSelected(true);
				mRlStartTime.setEnabled(true);
				mRlFinishTime.setEnabled(true);
				wifiStartTime.requestFocus();
				wifiStartTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_black));
				wifiFinishTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_black));
			}
		}
	}

	private void initPage() {
		initWifiPage();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// Only the local UI and wifiSet change here; nothing is sent until Apply is pressed.
		case R.id.timesetting_iv_setting:
			if (wifiSet) {
				wifiSet = false;
				mIvTimerSwitch.setSelected(false);
				mRlStartTime.setEnabled(false);
				mRlFinishTime.setEnabled(false);
				wifiStartTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_gray));
				wifiFinishTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_gray));
			} else {
				wifiSet = true;
				mIvTimerSwitch.setSelected(true);
				mRlStartTime.setEnabled(true);
				wifiStartTime.requestFocus();
				mRlFinishTime.setEnabled(true);
				wifiStartTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_black));
				wifiFinishTime.setTextColor(getResources().getColor(
						R.color.routersetting_frag_title_black));
			}
			break;
		case R.id.timersetting_rl_starttime:
			setTime(wifiStartTime, true);
			break;
		case R.id.timersetting_rl_finishtime:
			setTime(wifiFinishTime, false);
			break;
		case R.id.timesetting_iv_apply:
			saveSettings();
			break;
		default:
			break;
		}
	}

	private void saveSettings() {
		// Turning the schedule on requires different start and end texts. For example, "22:30"
		// gives start hour 22 and minute 30. Turning it off changes only the mode, and the stored
		// times are kept.
		if (null != wifiEntity) {
			if (wifiSet) {
				wifiEntity.getAttributeStatus().setCtrlMode(WifiApTimerEntity.CtrlMode.OPEN.getIndex());
				String start = wifiStartTime.getText().toString();
				String finish = wifiFinishTime.getText().toString();
				if (start.equals(finish)) {
					ViewInject.toast(getString(R.string.msg_timesetting_start_and_end_issame));
					return;
				}
				wifiEntity.getAttributeStatus().setStartHour(Integer.valueOf(start.split(":")[0]));
				wifiEntity.getAttributeStatus().setStartMin(Integer.valueOf(start.split(":")[1]));
				wifiEntity.getAttributeStatus().setEndHour(Integer.valueOf(finish.split(":")[0]));
				wifiEntity.getAttributeStatus().setEndMin(Integer.valueOf(finish.split(":")[1]));
			} else {
				wifiEntity.getAttributeStatus().setCtrlMode(
						WifiApTimerEntity.CtrlMode.CLOSE.getIndex());
			}
			// The progress dialog is hidden by success on ROUTE_SEND_CMD or by failed.
			dservice.sendCtrlRoute(wifiEntity);
			showProgressDialog(getString(R.string.wifirepeater_send_msg));
		}
	}

	/**
	 * et is the TextView that receives the chosen time; start only picks the dialog title.
	 */
	private void setTime(final TextView et, boolean start) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_timepicker, null);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);

		timePicker.setIs24HourView(true);
		String ts = et.getText().toString();
		// With no text yet, the picker starts at the current hour and minute 12; otherwise it
		// parses the "HH:mm" text.
		if (null == ts || ts.equals("")) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(12);
		} else {
			timePicker.setCurrentHour(Integer.valueOf(ts.split(":")[0]));
			timePicker.setCurrentMinute(Integer.valueOf(ts.split(":")[1]));
		}

		// Seeds the wrap tracking with the picker's starting value, so the first change event has
		// something to compare against.
		curHour = timePicker.getCurrentHour();
		curMinute = timePicker.getCurrentMinute();

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Keep the hour unchanged when the minute wraps between 59 and 0
				if (curMinute == 59 && minute == 0) {
					// For example, at 10:59 the minute steps to 00; if the picker also moved the
					// hour to 11, it is set back to 10. The same applies when stepping from 00
					// back to 59.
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
				// Records the value after any correction, so the next event compares against what
				// the picker shows.
				curHour = hourOfDay;
				curMinute = minute;
			}
		});
		// Stops the picker's child views from taking focus.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		et.requestFocus();
		builder.setTitle(start ? getString(R.string.timesetting_set_starttime)
				: getString(R.string.timesetting_set_endtime));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes the same two-digit "HH:mm" form. Only the TextView changes; the
						// entity is updated when Apply is pressed.
						StringBuffer sb = new StringBuffer();
						DecimalFormat df = new DecimalFormat("00");
						sb.append(df.format(timePicker.getCurrentHour())).append(
								":");
						sb.append(df.format(timePicker.getCurrentMinute()));
						et.setText(sb);
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns true only when the element type is WIFI_TIME and the attribute status is non-null. A
	 * null type returns false, and only a matching type with missing attributes is logged.
	 */
	private boolean isDevAttrsComplete(Device dev) {
		if (null != dev.getEleType()
				&& dev.getEleType().intValue() == DeviceTypeEnum.WIFI_TIME
						.getIndex()) {
			if (null != dev.getAttributeStatus()) {
				return true;
			} else {
				KJLoger.debug("The dev's AttributeStatus is null, type is "
						+ dev.getEleType().intValue());
			}
		}
		return false;
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		if (null != type) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				// Only the first appliance in the response is considered; an empty list leaves the
				// current entity and page unchanged.
				DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
				if (null != mSrfRefresh && mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				if (null != devicelist.getAppliances() && devicelist.getAppliances().size() > 0) {
					Device dev = devicelist.getAppliances().get(0);
					if (isDevAttrsComplete(dev)
							&& dev.getEleType().intValue() == DeviceTypeEnum.WIFI_TIME
							.getIndex()) {
						// The stored value is the result of dev.clone(), which replaces any
						// earlier entity before the page is redrawn.
						wifiEntity = (Device<WifiApTimerEntity>) dev.clone();
						initWifiPage();
					}
				}
				break;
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
		// The progress dialog is hidden for every failed request type, including fetches.
		hideProgressDialog();
		if (null != type) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				ViewInject.toast(getString(R.string.msg_route_get_failed));
				if (null != mSrfRefresh && mSrfRefresh.isRefreshing()) {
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

	/**
	 * Sends the same request as initWidget; success or failed stop the spinner.
	 */
	@Override
	public void onRefresh() {
		dservice.getRoute(DeviceTypeEnum.WIFI_TIME);
	}

	@Override
	protected void onDestroy() {
		// Recycles the background set in initWidget before the base teardown runs.
		BitmapUtil.bgDrawableRecycle(mLlFrame);
		super.onDestroy();
	}
}
