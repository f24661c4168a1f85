/*
 * Shows and controls one air-conditioner device. isDevAttrsComplete accepts a device only when its
 * type and control role are both AIRCON, and stores it in airCon. initPage then copies the
 * temperatures, the on/off state and the wind speed into fields, and setBackground redraws the
 * toggle, mode icons, speed buttons and temperature dial. Each button tap or dial release first
 * changes airCon's attribute status, then calls sendCtrMsg. When isSceneSet is false, sendCtrMsg
 * sends the device as a control command; when it is true, it only adjusts the scene mode. Every
 * handler dereferences airCon, so it must be set before initPage runs or clicks arrive.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.NotConflictScrollView;
import com.h3c.shome.app.common.SeekCircle;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class AirConActivity extends BaseDeviceAsyncActivity {

	/**
	 * With click = true the view's taps reach widgetClick, which switches on these IDs.
	 */
	@BindView(id = R.id.aircon_sc_temp, click = true)
	private SeekCircle mScTemp;
	@BindView(id = R.id.aircon_tb_topbar)
	RelativeLayout mRlTopbar;

	@BindView(id = R.id.aircon_ncsv_container)
	private NotConflictScrollView mNcSvContainer;
	
	@BindView(id = R.id.aircon_tv_curtemp)
	private TextView mTvCurTemp;

	@BindView(id = R.id.aircon_tv_settemp)
	private TextView mTvSetTemp;
	
	@BindView(id = R.id.aircon_iv_switch, click = true)
	private ImageView mIvSwitch;

	@BindView(id = R.id.aircon_iv_modelsnow, click = true)
	private ImageView mTvSnowmode;

	@BindView(id = R.id.aircon_iv_modelsun, click = true)
	private ImageView mIvSunmode;

	@BindView(id = R.id.aircon_iv_modelwind, click = true)
	private ImageView mTvWindmode;

	@BindView(id = R.id.aircon_iv_stop, click = true)
	private ImageView mIvStop;

	@BindView(id = R.id.aircon_iv_small, click = true)
	private ImageView mIvSmall;

	@BindView(id = R.id.aircon_iv_mid, click = true)
	private ImageView mIvMid;

	@BindView(id = R.id.aircon_iv_big, click = true)
	private ImageView mIvBig;

	@BindView(id = R.id.aircon_iv_auto, click = true)
	private ImageView mIvAuto;

	/**
	 * Assigned in isDevAttrsComplete and null before then.
	 */
	private Device<AirConEntity> airCon;

	/**
	 * Both are copied from the status in initPage. setTemperature is also overwritten when the
	 * dial is released.
	 */
	int curTemperature;
	int setTemperature;

	/**
	 * setBackground draws from this field, not from the status, so it must be updated before
	 * setBackground runs.
	 */
	boolean running = true;
	/**
	 * Holds the WindSpeMode index shown as selected.
	 */
	int speedLev = 0;

	@Override
	public void initWidget() {
		super.initWidget();

		// The dial spans 270 degrees and starts at -225.0. The scroll container is passed to it as
		// well.
		mScTemp.setmMaxCircleAngle(270);
		mScTemp.setCurrPer(-225.0);
		mScTemp.setnCSV(mNcSvContainer);
		mScTemp.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekCircle seekCircle) {
				// The target temperature is the dial's progress plus getMax(), truncated to an
				// int: progress 10 with getMax() of 16.0 gives 26.
				setTemperature = seekCircle.getProgress()
						+ (int) seekCircle.getMax();
				mTvSetTemp.setText(setTemperature + "");
				// A command is sent only on release. Dragging only updates the label in
				// onProgressChanged.
				updateTempValue(setTemperature);
			}

			@Override
			public void onStartTrackingTouch(SeekCircle seekCircle) {

			}

			@Override
			public void onProgressChanged(SeekCircle seekCircle, int progress,
					boolean fromUser) {
				mTvSetTemp.setText(((int) seekCircle.getMax() + progress) + "");
			}
		});
		initTopbar();
	}

	private void initTopbar() {

		int layoutId = R.id.aircon_tb_topbar;
		String Title = "";
		// An absent device or a null or empty device name falls back to the default aircon title.
		if (airCon == null || airCon.getEleName() == null || "".equals(airCon.getEleName())) {
			Title = getResources().getString(R.string.name_aircon);
		} else {
			Title = airCon.getEleName();
		}

		// In scene-setting mode the left top-bar label is replaced.
		if(isSceneSet)
		{
			TextView tv = (TextView)mRlTopbar.findViewById(R.id.topbar_tv_left);
			tv.setText("保存设备");
		}
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The left button finishes the activity, first showing a toast when in
				// scene-setting mode.
				case R.id.topbar_rl_left:
					if(isSceneSet)
					{
						ViewInject.  toast("保存设备");
					}
					finish();
					break;
				default:
					break;
				}
			}
		};
		setTopBar(layoutId, Title, listener,
				TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	}

	@Override
	protected void initPage() {

		// Requires airCon to be set, which isDevAttrsComplete does.
		curTemperature = airCon.getAttributeStatus().getCurrTemplate();
		setTemperature = airCon.getAttributeStatus().getSetTemplate();
		// running is true only when the work status equals the OPEN index.
		running = airCon.getAttributeStatus().getWorkStatus()==AirConEntity.WorkStatus.OPEN.getIndex();
		speedLev = airCon.getAttributeStatus().getWindSpeMode();

		setBackground();
	}

	private void setBackground() {
		// The dial is always disabled first. It is re-enabled below only while running and not in
		// VENTILATE mode.
		mScTemp.setDisable();
		// When off, the mode and speed buttons become non-clickable and the speed images reset.
		// The switch and the ventilate icon keep their clickability, so the unit can still be
		// turned on or put into ventilate.
		if (!running) {
			mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
			mTvSnowmode.setImageResource(R.drawable.aircon_snow_c);
			mIvSunmode.setImageResource(R.drawable.aircon_sun_c);
			mTvWindmode.setImageResource(R.drawable.aircon_ventilate_c);
			mIvAuto.setImageResource(R.drawable.aircon_speed_normal_btn5);
			mIvBig.setImageResource(R.drawable.aircon_speed_normal_btn4);
			mIvMid.setImageResource(R.drawable.aircon_speed_normal_btn3);
			mIvSmall.setImageResource(R.drawable.aircon_speed_normal_btn2);
			mIvStop.setImageResource(R.drawable.aircon_speed_normal_btn1);

			mTvSnowmode.setClickable(false);
			mIvSunmode.setClickable(false);
			mIvAuto.setClickable(false);
			mIvBig.setClickable(false);
			mIvMid.setClickable(false);
			mIvSmall.setClickable(false);
			mIvStop.setClickable(false);
			mTvCurTemp.setVisibility(View.INVISIBLE);
			mTvSetTemp.setVisibility(View.INVISIBLE);

		} else {
			mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
			// Any work mode other than WARM or COLD falls into the ventilate branch. There, STOP
			// is clickable and AUTO is not; WARM and COLD are the other way round.
			if (AirConEntity.WorkMode.WARM.getIndex() == airCon.getAttributeStatus()
					.getWorkMode()) {
				mTvSnowmode.setImageResource(R.drawable.aircon_snow_c);
				mIvSunmode.setImageResource(R.drawable.aircon_sun_o);
				mTvWindmode.setImageResource(R.drawable.aircon_ventilate_c);
				mIvStop.setClickable(false);
				mIvAuto.setClickable(true);
			} else if (AirConEntity.WorkMode.COLD.getIndex() == airCon.getAttributeStatus()
					.getWorkMode()) {
				mTvSnowmode.setImageResource(R.drawable.aircon_snow_o);
				mIvSunmode.setImageResource(R.drawable.aircon_sun_c);
				mTvWindmode.setImageResource(R.drawable.aircon_ventilate_c);
				mIvStop.setClickable(false);
				mIvAuto.setClickable(true);
			} else {
				mTvSnowmode.setImageResource(R.drawable.aircon_snow_c);
				mIvSunmode.setImageResource(R.drawable.aircon_sun_c);
				mTvWindmode.setImageResource(R.drawable.aircon_ventilate_o);
				mIvStop.setClickable(true);
				mIvAuto.setClickable(false);
			}
			mTvCurTemp.setVisibility(View.VISIBLE);
			mTvSetTemp.setVisibility(View.VISIBLE);

			// These five buttons are clickable in every running mode. The ventilate icon's
			// clickability is never changed here.
			mTvSnowmode.setClickable(true);
			mIvSunmode.setClickable(true);
			mIvMid.setClickable(true);
			mIvSmall.setClickable(true);
			mIvBig.setClickable(true);
			mTvCurTemp.setText(String.valueOf("室温:"+curTemperature+"℃"));

			// Outside VENTILATE, the dial and its label take the stored set temperature.
			if (AirConEntity.WorkMode.VENTILATE.getIndex() != airCon.getAttributeStatus()
					.getWorkMode()) {
				mScTemp.setEnable(airCon.getAttributeStatus().getSetTemplate());
				mTvSetTemp.setText(airCon.getAttributeStatus().getSetTemplate() + "");
			}
			updateSpeedLev(AirConEntity.WindSpeMode.valueof(speedLev));
		}
	}

	/**
	 * The argument is the current state and the opposite is written: widgetClick passes OPEN while
	 * on, so CLOSE is stored.
	 */
	private void updateSwitch(AirConEntity.WorkStatus status) {
		switch (status) {
		case CLOSE:
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			sendCtrMsg();
			setBackground();

			break;
		case OPEN:
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.CLOSE.getIndex());
			sendCtrMsg();
			setBackground();

			break;
		default:
			break;
		}
	}

	/**
	 * Each mode also writes OPEN to the status. Only VENTILATE sets running as well, and
	 * setBackground draws from running.
	 */
	private void setWorkMode(AirConEntity.WorkMode mode) {
		switch (mode) {
		case COLD:
			airCon.getAttributeStatus().setWorkMode(AirConEntity.WorkMode.COLD.getIndex());
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			sendCtrMsg();
			setBackground();

			break;
		case WARM:
			airCon.getAttributeStatus().setWorkMode(AirConEntity.WorkMode.WARM.getIndex());
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			sendCtrMsg();
			setBackground();

			break;
		case VENTILATE:
			airCon.getAttributeStatus().setWorkMode(AirConEntity.WorkMode.VENTILATE.getIndex());
			running = true;
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			sendCtrMsg();
			setBackground();
			break;
		default:
			break;
		}
	}

	/**
	 * All five speed buttons are reset to their normal image, then only the selected one is
	 * highlighted.
	 */
	private void updateSpeedLev(AirConEntity.WindSpeMode speedMode) {
		mIvStop.setImageResource(R.drawable.aircon_speed_normal_btn1);
		mIvSmall.setImageResource(R.drawable.aircon_speed_normal_btn2);
		mIvMid.setImageResource(R.drawable.aircon_speed_normal_btn3);
		mIvBig.setImageResource(R.drawable.aircon_speed_normal_btn4);
		mIvAuto.setImageResource(R.drawable.aircon_speed_normal_btn5);

		switch (speedMode) {
		case STOP:
			mIvStop.setImageResource(R.drawable.aircon_speed_pressed_btn1);
			break;
		case BREEZE:
			mIvSmall.setImageResource(R.drawable.aircon_speed_pressed_btn2);
			break;
		case STROKE:
			mIvMid.setImageResource(R.drawable.aircon_speed_pressed_btn3);
			break;
		case GALE:
			mIvBig.setImageResource(R.drawable.aircon_speed_pressed_btn4);

			break;
		case AUTO:
			mIvAuto.setImageResource(R.drawable.aircon_speed_pressed_btn5);
			break;
		default:
			break;
		}

	}

	private void setWindSpeed() {

		// In VENTILATE mode AUTO is disabled. Otherwise it returns early if already AUTO, or if
		// COLD with room ≤ target, or WARM with room ≥ target. For example, COLD with 28 in the
		// room and a target of 24 switches to AUTO and sends.
		if (airCon.getAttributeStatus().getWorkMode() == AirConEntity.WorkMode.VENTILATE.getIndex()) {
			mIvAuto.setEnabled(false);
		} else {
			if (airCon.getAttributeStatus().getWindSpeMode() == AirConEntity.WindSpeMode.AUTO
					.getIndex()) {
				return;
			}
			if (airCon.getAttributeStatus().getWorkMode() == AirConEntity.WorkMode.COLD.getIndex()
					&& curTemperature <= setTemperature) {
				return;
			}
			if (airCon.getAttributeStatus().getWorkMode() == AirConEntity.WorkMode.WARM.getIndex()
					&& curTemperature >= setTemperature) {
				return;
			}
			speedLev = AirConEntity.WindSpeMode.AUTO.getIndex();
			airCon.getAttributeStatus().setWindSpeMode(speedLev);
			updateSpeedLev(AirConEntity.WindSpeMode.AUTO);
			sendCtrMsg();
		}
	}

	/**
	 * In VENTILATE mode the temperature is ignored. Otherwise the status is forced to OPEN before
	 * the new target is sent.
	 */
	private void updateTempValue(int temperature) {

		if (airCon.getAttributeStatus().getWorkMode() != AirConEntity.WorkMode.VENTILATE.getIndex()) {
			airCon.getAttributeStatus().setWorkStatus(AirConEntity.WorkStatus.OPEN.getIndex());
			airCon.getAttributeStatus().setSetTemplate(temperature);
			sendCtrMsg();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_aircon);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// running is flipped before updateSwitch so that setBackground draws the new state.
		case R.id.aircon_iv_switch:
			if (running) {
				running = false;
				updateSwitch(AirConEntity.WorkStatus.OPEN);
			} else {
				running = true;
				updateSwitch(AirConEntity.WorkStatus.CLOSE);
			}
			break;
		case R.id.aircon_iv_modelsnow:
			// setWorkMode then calls setBackground, which disables the dial again and re-enables
			// it with the set temperature only while running is true.
			mScTemp.setEnable(airCon.getAttributeStatus().getCurrTemplate());
			setWorkMode(AirConEntity.WorkMode.COLD);
			break;
		case R.id.aircon_iv_modelsun:
			mScTemp.setEnable(airCon.getAttributeStatus().getCurrTemplate());
			setWorkMode(AirConEntity.WorkMode.WARM);
			break;
		case R.id.aircon_iv_modelwind:
			mScTemp.setDisable();
			setWorkMode(AirConEntity.WorkMode.VENTILATE);
			break;
		case R.id.aircon_iv_stop:
			setWindSpeed(AirConEntity.WindSpeMode.STOP);
			break;

		case R.id.aircon_iv_small:
			setWindSpeed(AirConEntity.WindSpeMode.BREEZE);
			break;
		case R.id.aircon_iv_mid:
			setWindSpeed(AirConEntity.WindSpeMode.STROKE);
			break;
		case R.id.aircon_iv_big:
			setWindSpeed(AirConEntity.WindSpeMode.GALE);
			break;
		case R.id.aircon_iv_auto:
			setWindSpeed(AirConEntity.WindSpeMode.AUTO);
			break;
		default:
			break;
		}

	}

	/**
	 * The highlight, the speedLev field and the status are all updated before sending, whatever
	 * the mode.
	 */
	private void setWindSpeed(AirConEntity.WindSpeMode wSpeMode) {
		updateSpeedLev(wSpeMode);
		speedLev = wSpeMode.getIndex();
		airCon.getAttributeStatus().setWindSpeMode(wSpeMode.getIndex());
		sendCtrMsg();
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		super.failed(type, errorNo, strMsg);
		// A failed device lookup leaves nothing to control, so the page closes.
		if (BusinessRequestType.GETDEV_BY_PN == type) {
			// 获取不到设备。页面无法操作，直接关闭
			this.finish();
		}
	}

	@Override
	protected void updateActivity(Device dev) {
		super.updateActivity(dev);
		// Every device update re-reads its values and redraws through initPage.
		initPage();
	}

	@Override
	protected boolean isDevAttrsComplete(Device dev) {
		// airCon is assigned before the role check. A device of type AIRCON with another role is
		// still stored, even though false is returned.
		if (dev.getEleType() != null
				&& dev.getEleType().intValue() == DeviceTypeEnum.AIRCON
						.getIndex()) {
			airCon = dev;
			if (airCon.getAttributeStatus().getControlRole() == AirConEntity.ContrlRole.AIRCON
					.getIndex()) {
				return true;
			} else {
				ViewInject.toast(getString(R.string.msg_deviceType_is_notset));
				KJLoger.debug("The dev's portNum is " + dev.getPortNum()
						+ ", Role is" + airCon.getAttributeStatus().getControlRole()
						+ " . But the device must be AIRCON.");
			}
		} else {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum()
					+ ", type is" + dev.getEleType()
					+ " . But the device must be AIRCON.");
		}
		return false;
	}

	private void sendCtrMsg()
	{
		// Outside scene setting the device is sent as a command. In scene setting nothing is sent,
		// and only a scene mode of 1 is changed to 4.
		if(!isSceneSet)
			dservice.sendCtlCommand(airCon);
		else
		{
			if(airCon.getSceneMode()==1)
				airCon.setSceneMode(4);
		}
			
	}
}
