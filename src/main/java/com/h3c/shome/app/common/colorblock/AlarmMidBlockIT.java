package com.h3c.shome.app.common.colorblock;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.data.entity.AlarmEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.WirelessSLAlarm;

import java.util.Collection;

/**
 * 中间方块：无线声光报警器
 * 
 * The mid block of MidBlockIT for the alarm, framed: it is given its size with the margins on
 * both axes, shows the mid block inset by the margin, and fills that frame with the alarm colour
 * while any cached alarm device is alarming.
 */
public class AlarmMidBlockIT extends MidBlockIT {

	private int outerWidth;
	private int outerHeight;
	private int margin;
	private FrameLayout frame;

	public AlarmMidBlockIT(int layoutWidth, int layoutHeight, String devEleType,
			int devAppType, Context context, int margin) {
		super(layoutWidth - margin * 2, layoutHeight - margin * 2, devEleType,
				devAppType, context);
		this.outerWidth = layoutWidth;
		this.outerHeight = layoutHeight;
		this.margin = margin;
	}

	@Override
	public ViewGroup genBlock() {
		ViewGroup inner = super.genBlock();
		frame = new FrameLayout(context);
		frame.setLayoutParams(new LinearLayout.LayoutParams(outerWidth,
				outerHeight));
		frame.setPadding(margin, margin, margin, margin);
		frame.addView(inner, new FrameLayout.LayoutParams(layoutWidth,
				layoutHeight));
		refreshAlarm();
		return frame;
	}

	@Override
	public void refreshColorBlock() {
		super.refreshColorBlock();
		refreshAlarm();
	}

	/**
	 * 有报警时边框显示报警颜色，否则透明
	 */
	private void refreshAlarm() {
		if (frame == null) {
			return;
		}
		if (isAlarming()) {
			frame.setBackgroundColor(context.getResources().getColor(
					R.color.alarm));
		} else {
			frame.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * True when a cached wireless alarm reports an alarm other than ALARM_OFF.
	 */
	private boolean isAlarming() {
		Collection<Device> devices = ds
				.getDeviceByTypeFromCache(DeviceTypeEnum.WSLW);
		if (devices == null) {
			return false;
		}
		for (Device dev : devices) {
			if (dev != null
					&& dev.getAttributeStatus() instanceof WirelessSLAlarm
					&& ((WirelessSLAlarm) dev.getAttributeStatus()).getAlarm() != AlarmEntity.ALARM.ALARM_OFF
							.getIndex()) {
				return true;
			}
		}
		return false;
	}
}
