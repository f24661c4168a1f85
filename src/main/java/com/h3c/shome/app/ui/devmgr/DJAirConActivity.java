/*
 * Shows and controls one air conditioner. isDevAttrsComplete picks the device, initPage copies its
 * cached status into fields, and setBackground, updateModel and updateBlow repaint the switch,
 * mode and fan-speed icons from that status. Each user action (power switch, mode, fan speed,
 * temperature dial) first writes the new value into the device's attribute status, then repaints,
 * then calls sendCtrMsg. sendCtrMsg either sends the whole device as a control command or, in
 * scene setup, only marks it as edited. A unit set as slave may only choose modes that fit the
 * mode of a master unit found in the cache.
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
import com.h3c.shome.app.data.entity.DJAirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import java.util.Collection;
import java.util.Iterator;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 空调Activity
 */
public class DJAirConActivity extends BaseDeviceAsyncActivity  {
	@BindView(id = R.id.djaircon_ncsv_container, click = false)
	private NotConflictScrollView mNcSvContainer;
	@BindView(id = R.id.djaircon_tb_topbar)
	RelativeLayout mRlTopbar;
	@BindView(id = R.id.djaircon_tv_curtemp, click = false)
	private TextView mTvCurTemp;

	@BindView(id = R.id.djaircon_sc_temp, click = false)
	private SeekCircle mScTemp;
	@BindView(id = R.id.djaircon_iv_switch, click = true)
	private ImageView mIvSwitch;
	@BindView(id = R.id.djaircon_iv_modelsnow, click = true)
	private ImageView mIvModelSnow;
	@BindView(id = R.id.djaircon_iv_modelsun, click = true)
	private ImageView mIvModelSun;
	@BindView(id = R.id.djaircon_iv_modelventilate, click = true)
	private ImageView mIvModelVentilate;
	@BindView(id = R.id.djaircon_iv_modeldeh, click = true)
	private ImageView mIvModelDeh;
	@BindView(id = R.id.djaircon_iv_small, click = true)
	private ImageView mIvSmall;
	@BindView(id = R.id.djaircon_iv_general, click = true)
	private ImageView mIvGeneral;
	@BindView(id = R.id.djaircon_iv_mid, click = true)
	private ImageView mIvMid;
	@BindView(id = R.id.djaircon_iv_quick, click = true)
	private ImageView mIvQuick;
	@BindView(id = R.id.djaircon_iv_high, click = true)
	private ImageView mIvHigh;

	/**
	 * Mirrors whether the run status is OPEN. initPage resets it from the device, and
	 * dealSwitchClick flips it to choose the next state.
	 */
	boolean running = true; // switch status is flag to control running status
	/**
	 * Air-conditioning mode of a master unit found in the device cache. It is read only when this
	 * unit is a slave. If no master is cached, it keeps its earlier value, which starts at 0. It
	 * gates the snow, sun and dry clicks in widgetClick.
	 */
	int modelOfMaster;
	/**
	 * True unless this unit's cold/hot choice is SLAVER. When true, every mode click is allowed.
	 */
	boolean isMaster;

	/**
	 * Set only by isDevAttrsComplete. Every page method reads or writes its attribute status, so
	 * it must be set before initPage or any click handler runs.
	 */
	private Device<DJAirConEntity> airCon;
	private static String eleName = "大金空调";

	/**
	 * Room temperature from the device, shown in the room-temperature label while the unit is on.
	 */
	int curTemperature;
	/**
	 * Target temperature, taken from the device in initPage or from the dial when the user
	 * releases it.
	 */
	int setTemperature;

	@Override
	public void initWidget() {
		super.initWidget();
		// The dial spans 270 degrees, with its start placed at -225 degrees.
		mScTemp.setmMaxCircleAngle(270);
		mScTemp.setCurrPer(-225.0);
		mScTemp.setnCSV(mNcSvContainer);
		mScTemp.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekCircle seekCircle) {
				// The target is the dial progress plus the dial maximum. For example, progress 10
				// with a maximum of 16 gives 26.
				setTemperature = seekCircle.getProgress()
						+ (int) seekCircle.getMax();
				// The value is sent only when the finger lifts, so dragging the dial sends no
				// commands.
				setTemprature(setTemperature);
			}

			@Override
			public void onStartTrackingTouch(SeekCircle seekCircle) {
			}

			@Override
			public void onProgressChanged(SeekCircle seekCircle, int progress,
					boolean fromUser) {
			}
		});
		// 初始化topbar
		initTopbar();
	}

	/**
	 * 方法功能描述: 设置topbar
	 */
	private void initTopbar() {
		int layoutId = R.id.djaircon_tb_topbar;
		String Title = null;
		
		// airCon is set by isDevAttrsComplete when the cached device is complete. An absent device
		// or a null or empty device name falls back to the default name.
		if (null != airCon && null != airCon.getEleName() && !"".equals(airCon.getEleName())) {
			Title = airCon.getEleName();
		} else {
			Title = eleName;
		}
		// In scene setup, the left top-bar label becomes the save-device text.
		if(isSceneSet){
			((TextView) mRlTopbar.findViewById(R.id.topbar_tv_left)).setText("保存设备");
		}
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					finish();
					break;
				default:
					break;
				}

			}
		};

		// Only the left part of the top bar is shown. Its click closes the screen without sending
		// anything.
		setTopBar(layoutId, Title, listener,
				TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
	}

	@Override
	protected void initPage() {
		// Dereferences airCon, so the device must already have been accepted by
		// isDevAttrsComplete.
		curTemperature = airCon.getAttributeStatus().getCurrentTemperate();
		setTemperature = airCon.getAttributeStatus().getSetTemperate();
		running = airCon.getAttributeStatus().getRunStatus() == DJAirConEntity.RunStatus.OPEN
				.getIndex();
		// For a slave, every cached air conditioner is scanned for a master. If there are several
		// masters, the last one in iteration order decides modelOfMaster.
		if (airCon.getAttributeStatus().getColdHotChoice() == DJAirConEntity.ColdHotChoice.SLAVER.getIndex()) {
			isMaster = false;
			Collection<Device> dc = dservice
					.getDeviceByTypeFromCache(DeviceTypeEnum.DAJIN_AIRCON);
			Iterator<Device> iterator = dc.iterator();
			while (iterator.hasNext()) {
				Device<DJAirConEntity> device = iterator.next();
				if (device.getAttributeStatus().getColdHotChoice() == DJAirConEntity.ColdHotChoice.MASTER.getIndex()) {
					modelOfMaster = device.getAttributeStatus()
							.getAirConditionMode();
				}
			}
		} else {
			isMaster = true;
		}

		setBackground();
	}

	/**
	 * Branches on the run status stored in the device, not on the running field. When closed, all
	 * mode and fan icons turn grey and unclickable, the room temperature is hidden and the dial is
	 * disabled. When open, the mode icons become clickable, and updateModel decides whether the
	 * fan buttons are clickable.
	 */
	private void setBackground() {
		if (DJAirConEntity.RunStatus.CLOSE.getIndex() == airCon.getAttributeStatus()
				.getRunStatus()) {
			mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
			mIvModelSnow.setImageResource(R.drawable.aircon_snow_c);
			mIvModelSun.setImageResource(R.drawable.aircon_sun_c);
			mIvModelDeh.setImageResource(R.drawable.aircon_deh_c);
			mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_c);
			mIvMid.setImageResource(R.drawable.wind_speed_c);
			mIvGeneral.setImageResource(R.drawable.wind_speed_c);
			mIvSmall.setImageResource(R.drawable.wind_speed_c);
			mIvQuick.setImageResource(R.drawable.wind_speed_c);
			mIvHigh.setImageResource(R.drawable.wind_speed_c);
			mIvModelSnow.setClickable(false);
			mIvModelSun.setClickable(false);
			mIvModelDeh.setClickable(false);
			mIvModelVentilate.setClickable(false);
			mIvMid.setClickable(false);
			mIvGeneral.setClickable(false);
			mIvSmall.setClickable(false);
			mIvQuick.setClickable(false);
			mIvHigh.setClickable(false);
			mTvCurTemp.setVisibility(View.INVISIBLE);
			mScTemp.setDisable();
		} else {
			mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);

			mIvModelSnow.setClickable(true);
			mIvModelSun.setClickable(true);
			mIvModelDeh.setClickable(true);
			mIvModelVentilate.setClickable(true);
			mTvCurTemp.setVisibility(View.VISIBLE);
			mTvCurTemp.setText(String.valueOf("室温:" + curTemperature + "℃"));
			// updateModel runs after this and repaints the fan icons again, or clears them all in
			// dry mode.
			updateBlow(airCon.getAttributeStatus().getBlowRateType());
			updateModel(airCon.getAttributeStatus().getAirConditionMode());
		}
	}

	/**
	 * 方法功能描述: 设置模式
	 */
	private void updateModel(int model) {
		// All four mode icons are reset to grey before one is highlighted. An unknown mode value
		// leaves all four grey and leaves the dial and fan clickability unchanged.
		mIvModelSnow.setImageResource(R.drawable.aircon_snow_c);
		mIvModelSun.setImageResource(R.drawable.aircon_sun_c);
		mIvModelDeh.setImageResource(R.drawable.aircon_deh_c);
		mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_c);
		if (DJAirConEntity.AirConditionMode.MODE_SNOW.getIndex() == model) {
			mIvModelSnow.setImageResource(R.drawable.aircon_snow_o);
			// Snow and sun modes enable the dial at the stored set temperature. Wind and dry modes
			// disable it.
			mScTemp.setEnable(airCon.getAttributeStatus().getSetTemperate());
			mIvMid.setClickable(true);
			mIvGeneral.setClickable(true);
			mIvSmall.setClickable(true);
			mIvQuick.setClickable(true);
			mIvHigh.setClickable(true);
			updateBlow(airCon.getAttributeStatus().getBlowRateType());
		} else if (DJAirConEntity.AirConditionMode.MODE_SUN.getIndex() == model) {
			mIvModelSun.setImageResource(R.drawable.aircon_sun_o);
			mScTemp.setEnable(airCon.getAttributeStatus().getSetTemperate());
			mIvMid.setClickable(true);
			mIvGeneral.setClickable(true);
			mIvSmall.setClickable(true);
			mIvQuick.setClickable(true);
			mIvHigh.setClickable(true);
			updateBlow(airCon.getAttributeStatus().getBlowRateType());
		} else if (DJAirConEntity.AirConditionMode.MODE_WIND.getIndex() == model) {
			mIvModelVentilate.setImageResource(R.drawable.aircon_ventilate_o);
			mScTemp.setDisable();
			mIvMid.setClickable(true);
			mIvGeneral.setClickable(true);
			mIvSmall.setClickable(true);
			mIvQuick.setClickable(true);
			mIvHigh.setClickable(true);
			updateBlow(airCon.getAttributeStatus().getBlowRateType());
		} else if (DJAirConEntity.AirConditionMode.MODE_DRY.getIndex() == model) {
			mIvModelDeh.setImageResource(R.drawable.aircon_deh_o);
			mScTemp.setDisable();
			mIvMid.setClickable(false);
			mIvGeneral.setClickable(false);
			mIvSmall.setClickable(false);
			mIvQuick.setClickable(false);
			mIvHigh.setClickable(false);
			// Dry mode makes the fan buttons unclickable and greys all five icons, because 0
			// matches no case in updateBlow.
			updateBlow(0);
		}
	}

	/**
	 * 方法功能描述: 设置风量
	 */
	private void updateBlow(int blow) {
		// All five fan icons are greyed first. Values 1 to 5 then highlight small, general, mid,
		// quick and high in that order, and any other value leaves all of them grey.
		mIvMid.setImageResource(R.drawable.wind_speed_c);
		mIvGeneral.setImageResource(R.drawable.wind_speed_c);
		mIvSmall.setImageResource(R.drawable.wind_speed_c);
		mIvQuick.setImageResource(R.drawable.wind_speed_c);
		mIvHigh.setImageResource(R.drawable.wind_speed_c);
		switch (blow) {
		case 1:
			mIvSmall.setImageResource(R.drawable.wind_speed_o);
			break;
		case 2:
			mIvGeneral.setImageResource(R.drawable.wind_speed_o);
			break;
		case 3:
			mIvMid.setImageResource(R.drawable.wind_speed_o);
			break;
		case 4:
			mIvQuick.setImageResource(R.drawable.wind_speed_o);
			break;
		case 5:
			mIvHigh.setImageResource(R.drawable.wind_speed_o);
			break;
		default:
			break;
		}
	}

	public void dealModelClick(int mode) {
		// The status is written first, so that sendCtrMsg sends the new mode and updateModel reads
		// the current blow rate from the same status.
		airCon.getAttributeStatus().setAirConditionMode(mode);
		updateModel(mode);
		sendCtrMsg();
	}

	public void dealBlowClick(int blow) {
		airCon.getAttributeStatus().setBlowRateType(blow);
		updateBlow(blow);
		sendCtrMsg();
	}

	/**
	 * 方法功能描述: 空调开关
	 */
	private void dealSwitchClick() {
		// setBackground reads the run status written just before it, so the write must come first.
		if (running) {
			running = false;
			airCon.getAttributeStatus().setRunStatus(DJAirConEntity.RunStatus.CLOSE.getIndex());
			setBackground();
			mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
		} else {
			running = true;
			airCon.getAttributeStatus().setRunStatus(DJAirConEntity.RunStatus.OPEN.getIndex());
			setBackground();
			mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
		}
		sendCtrMsg();
	}

	/**
	 * 设置温度
	 * 
	 * @param setTemperature
	 */
	private void setTemprature(int setTemperature) {
		// Only stores and sends the value. The dial keeps the position the user left it at.
		airCon.getAttributeStatus().setSetTemperate(setTemperature);
		sendCtrMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_djaircon);
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.djaircon_iv_switch:
			dealSwitchClick();
			break;
		case R.id.djaircon_iv_modelsnow:
			// Snow is allowed for a master, or for a slave whose master is in snow or dry mode.
			// Otherwise the click is ignored.
			if (isMaster
					|| modelOfMaster == DJAirConEntity.AirConditionMode.MODE_SNOW.getIndex()
					|| modelOfMaster == DJAirConEntity.AirConditionMode.MODE_DRY.getIndex()) {
				dealModelClick(DJAirConEntity.AirConditionMode.MODE_SNOW.getIndex());
			}
			break;
		case R.id.djaircon_iv_modelsun:
			// Sun is allowed for a slave only when its master is in sun mode.
			if (isMaster
					|| modelOfMaster == DJAirConEntity.AirConditionMode.MODE_SUN.getIndex()) {
				dealModelClick(DJAirConEntity.AirConditionMode.MODE_SUN.getIndex());
			}

			break;
		case R.id.djaircon_iv_modelventilate:
			// Ventilation is never restricted by the master's mode.
			dealModelClick(DJAirConEntity.AirConditionMode.MODE_WIND.getIndex());

			break;
		case R.id.djaircon_iv_modeldeh:
			if (isMaster
					|| modelOfMaster == DJAirConEntity.AirConditionMode.MODE_SNOW.getIndex()
					|| modelOfMaster == DJAirConEntity.AirConditionMode.MODE_DRY.getIndex()) {
				dealModelClick(DJAirConEntity.AirConditionMode.MODE_DRY.getIndex());
			}
			// Runs even when a slave's dry click was refused, so the dial is disabled in both
			// cases.
			mScTemp.setDisable();
			break;
		case R.id.djaircon_iv_small:
			dealBlowClick(DJAirConEntity.BlowRateType.BLOWRATE_LLOW.getIndex());

			break;
		case R.id.djaircon_iv_general:
			dealBlowClick(DJAirConEntity.BlowRateType.BLOWRATE_LOW.getIndex());

			break;
		case R.id.djaircon_iv_mid:
			dealBlowClick(DJAirConEntity.BlowRateType.BLOWRATE_NORMALL.getIndex());

			break;
		case R.id.djaircon_iv_quick:
			dealBlowClick(DJAirConEntity.BlowRateType.BLOWRATE_HIGH.getIndex());

			break;
		case R.id.djaircon_iv_high:
			dealBlowClick(DJAirConEntity.BlowRateType.BLOWRATE_HHIGH.getIndex());

			break;

		default:
			break;
		}

	}
	
	/**
	 * 发送控制命令；场景设置时只把设备标记为已编辑
	 */
	private void sendCtrMsg() {
		// Outside scene setup, the whole device is sent. In scene setup nothing is sent; a scene
		// mode of 1 becomes 4, and any other value is left as it is.
		if(!isSceneSet){
			dservice.sendCtlCommand(airCon);
		}else if(airCon.getSceneMode() == 1){
			airCon.setSceneMode(4);
		}
	}

	/**
	 * 更新界面
	 */
	@Override
	protected void updateActivity(Device dev) {
		super.updateActivity(dev);
		// Re-reads every field from the device status and repaints, dropping any local state that
		// was not written into the status.
		initPage();
	}
	
	/**
	 * 取得当前Activity的设备 和 当前Activity判断。
	 * @param dev
	 */
	@Override
	protected boolean isDevAttrsComplete(Device dev) {
		// Accepts only devices whose type is DAJIN_AIRCON and stores them as airCon. A null type,
		// or any other type, is logged and rejected.
		if (dev.getEleType() != null
				&& dev.getEleType().intValue() == DeviceTypeEnum.DAJIN_AIRCON.getIndex()) {// 是大金空调则作为当前设备

			airCon = dev;
			return true;
		} else {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum() + ", type is"
					+ dev.getEleType() + " . But the device must be DAJIN_AIRCON.");
		}
		return false;
	}
	
	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		super.failed(type, errorNo, strMsg);
		// When loading the device by port number fails, the screen closes instead of staying open
		// without a device.
		if(type == BusinessRequestType.GETDEV_BY_PN){
			finish();
		}
	}
}
