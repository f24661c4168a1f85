/*
 * Drives a floor-heating screen for an air-conditioning device whose control role is floor
 * heating. isDevAttrsComplete checks and stores the device, then updateActivity calls initPage,
 * which copies the room temperature, target temperature and work status into fields and redraws
 * through setBackground. The switch and the circular seek control edit the device's attribute
 * status and then go through sendCtlCommand. That method either sends the device or, in
 * scene-setting mode, only marks it as changed.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.SeekCircle;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 地暖
 */
public class FloorHeatingActivity extends BaseDeviceAsyncActivity {
	@BindView(id = R.id.floorheating_tb_topbar)
	RelativeLayout mRlTopbar;
	@BindView(id = R.id.floorheating_sc_temp, click = true)
	private SeekCircle mScTemp;
	// 开关状态，开:on;关:off
	@BindView(click = true, id = R.id.floorheating_iv_iswitch)
	private ImageView mIvSwitch;
	@BindView(id = R.id.floorheating_tv_curtemp)
	private TextView mTvCurTemp;
	/**
	 * Starts true; initPage overwrites it from the device's work status, dealSwitchClick flips it,
	 * and setBackground draws from it.
	 */
	boolean running = true;
	// 用于显示地暖状态
	Device<AirConEntity> floorHeating;
	/**
	 * Room temperature, shown only while running.
	 */
	int curTemperature;
	/**
	 * Target temperature, read from the device in initPage and rewritten when the user releases
	 * the seek control.
	 */
	int setTemperature;

	@Override
	public void initWidget() {
		super.initWidget();
		// 最大角度270度
		mScTemp.setmMaxCircleAngle(270);
		// Initial position before any device data arrives; setBackground later calls setEnable
		// with the target temperature, or setDisable.
		mScTemp.setCurrPer(-225);
		mScTemp.setOnSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekCircle seekCircle) {
			}

			// Only releasing a drag sends a command, since onProgressChanged does nothing.
			// Progress is offset by getMax: progress 10 with getMax 16 gives a target of 26.
			@Override
			public void onStopTrackingTouch(SeekCircle seekCircle) {
				// 设定地暖温度
				setTemperature = seekCircle.getProgress()
						+ (int) seekCircle.getMax();
				setTemprature();
			}

			@Override
			public void onProgressChanged(SeekCircle seekCircle, int progress,
					boolean fromUser) {
			}
		});
		initTopbar();
	}

	// 初始化顶部栏
	private void initTopbar() {
		int layoutId = R.id.floorheating_tb_topbar;
		String title;
		// Falls back to the resource name when no device is stored yet or its name is null or
		// empty.
		if (floorHeating != null && floorHeating.getEleName() != null
				&& !"".equals(floorHeating.getEleName()))
			title = floorHeating.getEleName();
		else
			title = getResources().getString(R.string.name_floorheating);
		// In scene-setting mode the left button is relabelled, and pressing it only shows a toast
		// before finishing, because each edit was already marked in sendCtlCommand.
		if (isSceneSet)
			((TextView) mRlTopbar.findViewById(R.id.topbar_tv_left)).setText("保存设备");
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					if (isSceneSet)
						ViewInject.toast("保存设备");
					finish();
					break;
				default:
					break;
				}
			}
		};
		setTopBar(layoutId, title, listener,
				TopBarVisiEnum.ONLY_LEFT_VISIBILITY);
	}

	@Override
	protected void initPage() {
		// Needs floorHeating to have been set by an accepted isDevAttrsComplete call, or this
		// dereference fails.
		curTemperature = floorHeating.getAttributeStatus().getCurrTemplate();
		setTemperature = floorHeating.getAttributeStatus().getSetTemplate();
		running = (floorHeating.getAttributeStatus().getWorkStatus() == AirConEntity.WorkStatus.OPEN
				.getIndex());
		setBackground();
	}

	private void setBackground() {
		// When off, the seek control is disabled and the room temperature is hidden, so only the
		// switch can change state.
		if (running) {
			// 暖炉工作的背景图片
			mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
			mScTemp.setEnable(setTemperature);
			// 室温
			mTvCurTemp.setVisibility(View.VISIBLE);
			mTvCurTemp.setText(String.valueOf("室温:" + curTemperature + "℃"));
		} else {
			mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
			mScTemp.setDisable();
			mTvCurTemp.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 更新开关状态
	 */
	private void dealSwitchClick() {
		if (running) {
			running = false;
			floorHeating.getAttributeStatus().setWorkStatus(
					AirConEntity.WorkStatus.CLOSE.getIndex());
		} else {
			running = true;
			floorHeating.getAttributeStatus().setWorkStatus(
					AirConEntity.WorkStatus.OPEN.getIndex());
		}
		// The screen is redrawn from the new running value before the command goes out.
		setBackground();
		sendCtlCommand();
	}

	private void setTemprature() {
		floorHeating.getAttributeStatus().setSetTemplate(setTemperature);
		sendCtlCommand();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_floorheating);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.floorheating_iv_iswitch:
			dealSwitchClick();
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateActivity(Device dev) {
		super.updateActivity(dev);
		initPage();
	}

	@Override
	protected boolean isDevAttrsComplete(Device dev) {
		// A null type and any type other than AIRCON are both refused.
		if (dev.getEleType() == null
				|| dev.getEleType().intValue() != DeviceTypeEnum.AIRCON
						.getIndex()) {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum() + ", type is"
					+ dev.getEleType()
					+ " . But the device must be AIRCON-FLOORHEATING.");
			return false;
		}
		// The device is stored before the role check, so floorHeating keeps it even when the check
		// then returns false.
		floorHeating = dev;
		if (floorHeating.getAttributeStatus().getControlRole() != AirConEntity.ContrlRole.FLOORHEATING
				.getIndex()) {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum()
					+ ", Role is"
					+ floorHeating.getAttributeStatus().getControlRole()
					+ " . But the device must be FLOORHEATING.");
			return false;
		}
		return true;
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		super.failed(type, errorNo, strMsg);
		// If loading the device by port number fails, there is nothing to show, so the screen
		// closes.
		if (type == BusinessRequestType.GETDEV_BY_PN) {
			finish();
		}
	}

	private void sendCtlCommand() {
		// Outside scene setting, the modified device goes straight to dservice. In scene setting
		// nothing is sent; only a scene mode of 1 is changed to 4, and other modes are left as
		// they are.
		if (!isSceneSet) {
			dservice.sendCtlCommand(floorHeating);
		} else {
			// 场景中新增的设备被修改后标记为修改状态
			if(floorHeating.getSceneMode()==1){
				floorHeating.setSceneMode(4);
			}
		}
	}
}
