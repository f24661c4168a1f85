/*
 * Drives a fresh-air screen for an air-conditioning device whose control role is fresh air, with
 * an on/off switch and four wind-speed buttons. isDevAttrsComplete checks and stores the device,
 * then updateActivity calls initPage, which reads the work status and redraws through
 * setBackground. The switch and the wind buttons write into the device's attribute status and then
 * call sendCtlCommand. That method sends the device outside scene setting or marks it as changed
 * inside it. At most one wind icon is ever lit: both drawing paths grey all four first.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.AirConEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 新风
 */
public class FreshAirActivity extends BaseDeviceAsyncActivity {
	@BindView(id = R.id.freshair_tb_topbar)
	RelativeLayout mRlTopbar;
	// 开关状态，开:on;关:off
	@BindView(click = true, id = R.id.freshair_iv_switch)
	private ImageView mIvSwitch;
	@BindView(click = true, id = R.id.freshair_iv_small)
	private ImageView mIvWindSmall; // 风功率(小)
	@BindView(click = true, id = R.id.freshair_iv_middle)
	private ImageView mIvWindMiddle; // 风功率(中)
	@BindView(click = true, id = R.id.freshair_iv_big)
	private ImageView mIvWindBig; // 风功率(大)
	@BindView(click = true, id = R.id.freshair_iv_stop)
	private ImageView mIvWindStop;
	/**
	 * Starts true; initPage sets it from the device's work status and dealSwitchClick flips it.
	 */
	boolean running = true;
	// 用于获取新风状态
	private Device<AirConEntity> freshAir;
	// 风速
	private int speedLev;
	private int ISVISIBILITY = 2;

	@Override
	public void initWidget() {
		super.initWidget();
		initTopbar();
	}

	// 初始化顶部栏
	private void initTopbar() {
		int layoutId = R.id.freshair_tb_topbar;
		String title;
		if (freshAir != null && freshAir.getEleName() != null && !"".equals(freshAir.getEleName()))
			title = freshAir.getEleName();
		else
			title = getResources().getString(R.string.name_freshair);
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

		// Needs freshAir to have been set by an accepted isDevAttrsComplete call.
		running = (freshAir.getAttributeStatus().getWorkStatus() == AirConEntity.WorkStatus.OPEN
				.getIndex());
		setBackground();
	}

	private void setBackground() {
		if (running) {
			// 新风工作的背景图片
			updateWindSpeed(freshAir.getAttributeStatus().getWindSpeMode());
			mIvSwitch.setImageResource(R.drawable.toggle_btn_checked);
			
			mIvWindStop.setClickable(true);
			mIvWindSmall.setClickable(true);
			mIvWindMiddle.setClickable(true);
			mIvWindBig.setClickable(true);
		} else {
			// 新风关闭时的风速图标
			mIvWindStop.setImageResource(R.drawable.wind_speed_c);
			mIvWindSmall.setImageResource(R.drawable.wind_speed_c);
			mIvWindMiddle.setImageResource(R.drawable.wind_speed_c);
			mIvWindBig.setImageResource(R.drawable.wind_speed_c);
			// 开关在关时图片
			mIvSwitch.setImageResource(R.drawable.toggle_btn_unchecked);
			
			mIvWindStop.setClickable(false);
			mIvWindSmall.setClickable(false);
			mIvWindMiddle.setClickable(false);
			mIvWindBig.setClickable(false);
		}
	}

	/**
	 * 更新开关状态
	 */
	private void dealSwitchClick() {

		if (running) {
			running = false;
			freshAir.getAttributeStatus().setWorkStatus(
					AirConEntity.WorkStatus.CLOSE.getIndex());
		} else {
			running = true;
			freshAir.getAttributeStatus().setWorkStatus(
					AirConEntity.WorkStatus.OPEN.getIndex());
		}
		// The command goes out before the redraw; setBackground then re-reads the wind speed from
		// the device.
		sendCtlCommand();
		setBackground();
	}

	private void updateWindSpeed(int index) {

		// All four icons are reset first, so moving from one speed to another leaves only the new
		// one lit. An index that matches no WindSpeMode leaves all four reset.
		mIvWindStop.setImageResource(R.drawable.wind_speed_c);
		mIvWindSmall.setImageResource(R.drawable.wind_speed_c);
		mIvWindMiddle.setImageResource(R.drawable.wind_speed_c);
		mIvWindBig.setImageResource(R.drawable.wind_speed_c);
		// 设置对应风速的图标
		if (index == AirConEntity.WindSpeMode.STOP.getIndex())
			mIvWindStop.setImageResource(R.drawable.wind_speed_o);
		else if (index == AirConEntity.WindSpeMode.BREEZE.getIndex())
			mIvWindSmall.setImageResource(R.drawable.wind_speed_o);
		else if (index == AirConEntity.WindSpeMode.STROKE.getIndex())
			mIvWindMiddle.setImageResource(R.drawable.wind_speed_o);
		else if (index == AirConEntity.WindSpeMode.GALE.getIndex())
			mIvWindBig.setImageResource(R.drawable.wind_speed_o);
	}

	private void setWindSpeed(AirConEntity.WindSpeMode wSpeMode) {
		// The model is updated before the icons and before sending, so sendCtlCommand sends the
		// new speed. For example, tapping the middle button stores STROKE's index and lights only
		// mIvWindMiddle.
		freshAir.getAttributeStatus().setWindSpeMode(wSpeMode.getIndex());
		updateWindSpeed(wSpeMode.getIndex());
		sendCtlCommand();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_freshair);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.freshair_iv_switch:
			dealSwitchClick();
			break;
		case R.id.freshair_iv_stop: // 修改风功率为停止
			setWindSpeed(AirConEntity.WindSpeMode.STOP);
			break;
		case R.id.freshair_iv_small: // 修改风功率为微风
			setWindSpeed(AirConEntity.WindSpeMode.BREEZE);
			break;
		case R.id.freshair_iv_middle: // 修改风功率为正常
			setWindSpeed(AirConEntity.WindSpeMode.STROKE);
			break;
		case R.id.freshair_iv_big: // 修改风功率为强劲
			setWindSpeed(AirConEntity.WindSpeMode.GALE);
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
					+ " . But the device must be AIRCON-FRESHAIR.");
			return false;
		}
		// Stored before the role check, so freshAir keeps the device even when its role is not
		// FRESHAIR and false is returned.
		freshAir = dev;
		if (freshAir.getAttributeStatus().getControlRole() != AirConEntity.ContrlRole.FRESHAIR
				.getIndex()) {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum()
					+ ", Role is"
					+ freshAir.getAttributeStatus().getControlRole()
					+ " . But the device must be FRESHAIR.");
			return false;
		}
		return true;
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		super.failed(type, errorNo, strMsg);
		// A failed lookup by port number leaves no device to show, so the screen closes.
		if (type == BusinessRequestType.GETDEV_BY_PN) {
			finish();
		}
	}

	private void sendCtlCommand() {
		// Outside scene setting, the device is sent through dservice. In scene setting nothing is
		// sent; only a scene mode of 1 becomes 4.
		if (!isSceneSet) {
			dservice.sendCtlCommand(freshAir);
		} else {
			// 场景中新增的设备被修改后标记为修改状态
			if(freshAir.getSceneMode()==1){
				freshAir.setSceneMode(4);
			}
		}
	}
}
