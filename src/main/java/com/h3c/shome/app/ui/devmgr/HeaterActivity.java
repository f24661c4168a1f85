/*
 * Shows a heater screen with a back-only top bar and an on/off switch image. A switch click flips
 * running and passes an open or close action code to updateDev. On a new thread, updateDev picks a
 * resource template and a result string for that action and formats them with the device type.
 * isDevAttrsComplete accepts a device only when its type is HEATER.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.ImageView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;

import org.kymjs.kjframe.ui.BindView;

/**
 * 加热器
 */
public class HeaterActivity extends BaseDeviceAsyncActivity {

	@BindView(id = R.id.heater_iv_switch)
	ImageView mIvSwitch;

	boolean running = true;
	/**
	 * Created empty here; no method in this class assigns it, and the isDevAttrsComplete parameter
	 * of the same name shadows it.
	 */
	Device dev = new Device();
	private String message = null;
	/**
	 * Action codes passed to updateDev, each selecting one case of its switch.
	 */
	private static final int ACT_TPE_OPEN = 0x00;
	private static final int ACT_TPE_CLOSE = 0x01;
	private static final int ACT_TPE_TEMP = 0x02;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_heater);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.heater_iv_switch:
			// running starts true, so the first click sends the close action and the second the
			// open action.
			if (running) {
				running = false;
				updateDev(ACT_TPE_CLOSE);
			} else {
				running = true;
				updateDev(ACT_TPE_OPEN);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		int layoutId = R.id.heater_tb_topbar;
		String title = getResources().getString(R.string.name_heater);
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
		setTopBar(layoutId, title, listener,
				TopBarVisiEnum.ONLY_LEFT_VISIBILITY);

	}

	private void updateDev(final int actType) {
		// Each call starts a new thread, and message is written from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (actType) {
				case ACT_TPE_OPEN:
					String openFormat = getResources().getString(
							R.string.title_activity_heater_open);
					message = getResources().getString(R.string.success);
					
					
					String msgOpen = String.format(openFormat, dev.getEleType()
							+ "", message);
					
					break;

				case ACT_TPE_CLOSE:
					String closeFormat = getResources().getString(
							R.string.title_activity_heater_close);
					message = getResources().getString(R.string.overtime);

					
					
					String msgClose = String.format(closeFormat, dev.getEleType()
							+ "", message);

					break;
				case ACT_TPE_TEMP:
					String tempFormat = getResources().getString(
							R.string.title_activity_heater_temp);
					message = getResources().getString(R.string.success);

					String msgTemp = String.format(tempFormat, dev.getEleType()
							+ "", message);

					break;
				default:
					break;
				}
			}
		}).start();

	}

	@Override
	protected boolean isDevAttrsComplete(Device dev) {
		// The null check runs first, so intValue is never called on a null type.
		return dev.getEleType() != null && dev.getEleType().intValue() == DeviceTypeEnum.HEATER.getIndex();
	}

}
