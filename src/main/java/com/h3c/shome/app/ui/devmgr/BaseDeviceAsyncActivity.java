/*
 * Serves as the base for device pages that load one device by port number. initData reads portNum
 * and the scene flag from the intent extras and takes a cached device, from MemoryDataManager in
 * scene setting or from the device service otherwise, closing the page when none is found.
 * initWidget then renders from that cache if it is complete and, outside scene setting, asks the
 * service for a fresh copy. success checks the reply and hands a clone to updateActivity.
 * Subclasses supply isDevAttrsComplete, initPage and updateActivity, whose base versions return
 * false or do nothing.
 */
package com.h3c.shome.app.ui.devmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.RetCodeEnum;
import com.h3c.shome.app.data.monitor.IDeviceChangeListener;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AsyncActivity;

import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * <p>
 * Title:设备异步请求操作的基类
 * </p>
 * <p>
 * Description:设备异步请求操作的基类
 * </p>
 */

public class BaseDeviceAsyncActivity extends AsyncActivity implements IDeviceChangeListener, View.OnClickListener {

	protected int portNum = 0;
	protected DeviceService dservice;
	protected Device deviceCatche;
	// 标识是否是从场景设置中跳转过来
	protected boolean isSceneSet = false;

	public BaseDeviceAsyncActivity() {
		dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	}

	@Override
	public void deviceAdd(List<Device> devList) {

	}

	@Override
	public void deviceDelete(List<Device> devList) {
		// 1当前不是场景设置，(此时用户正作用于前端)
		// 2设备在被删除设备列表
		if (isSceneSet) {
			return;
		}
		// The loop stops at the first device with this page's port number, so the toast and finish
		// happen once even if the list repeats it.
		for (Device dev : devList) {
			if (dev.getPortNum() == portNum) {
				ViewInject.toast(getString(R.string.msg_dev_has_deleted));
				finish();
				break;
			}
		}
	}

	@Override
	public void deviceUpdate(List<Device> devList) {
		if (isSceneSet) {
			return;
		}
		for (Device dev : devList) {
			if (dev.getPortNum() == portNum) {
				// A matching update only triggers initPage; the new dev object is not stored in
				// deviceCatche or passed on, so the subclass renders from its own state.
				if (dev != null && dev.getAttributeStatus() != null && isDevAttrsComplete(dev)) {
					initPage();
				}
				break;
			}
		}

	}

	@Override
	public void setRootView() {
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 缓存的设备属性完整时先用缓存初始化界面
		if (deviceCatche != null && deviceCatche.getAttributeStatus() != null && isDevAttrsComplete(deviceCatche)) {
			initPage();
		}
		// 当前不是场景设置，才进行网络请求更新界面
		if (!isSceneSet && portNum != 0) {
			// portNum stays 0 when the intent had no extras, and in that case no request is sent.
			dservice.getDeviceByPortNum(portNum);
		}

	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			portNum = b.getInt("portNum");
			isSceneSet = b.getBoolean("scene");
			if (isSceneSet) {
				deviceCatche = MemoryDataManager.getDeviceByPortNumInDeviceInfo(portNum);
			} else {
				deviceCatche = dservice.getDeviceFromCatche(portNum);
			}
		}

		if (deviceCatche == null) {
			ViewInject.toast(getString(R.string.msg_dev_has_deleted));
			finish();
		}
	}

	/**
	 * 初始化界面组件
	 */
	protected void initPage() {

	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		if (type == null) {
			KJLoger.debug("Success ,but the type is null !!!");
			return;
		}
		switch (type) {
		case GETDEV_BY_PN:
			DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
			// An empty or missing appliance list means the port number matched nothing, and the
			// page closes.
			if (devicelist.getAppliances() == null || devicelist.getAppliances().size() <= 0) {
				ViewInject.toast(getString(R.string.msg_device_not_exist));
				finish();
			} else {
				// Only the first appliance is used. The online check comes before the attribute
				// check, so an offline device closes the page with its own message.
				Device dev = devicelist.getAppliances().get(0);
				
				if (!dev.isDevOnline()) {
					ViewInject.toast(getString(R.string.msg_device_not_online));
					finish();
				} else {
					// isDevAttrsComplete and updateActivity each get their own clone() result
					// rather than the element from the parsed list.
					if (dev.getAttributeStatus() != null && isDevAttrsComplete((Device) dev.clone())) {
						updateActivity((Device) dev.clone());
					} else {
						ViewInject.toast(getString(R.string.msg_device_data_wrong));
						finish();
					}
				}
			}
			break;
		}
	}

	/**
	 * 当前的设备对象是否属性完整
	 */
	protected boolean isDevAttrsComplete(Device dev) {
		return false;
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		KJLoger.debug("device : type=" + type + "errorNo=" + errorNo + "; strMsg=" + strMsg);
		RetCodeEnum retCode;
		try {
			// strMsg.toString() and the return-code parse sit inside the try, so a null message or
			// a parse exception is logged and no toast is shown.
			retCode = CommonUtils.getRetCode(strMsg.toString());
			if (type == null) {
				return;
			}
		} catch (Exception e) {
			KJLoger.debug("Exception : " + e);
			return;
		}
		switch (type) {
		case USER_QUERY:
			if (retCode == RetCodeEnum.RET_USER_EXIST) {
				ViewInject.toast(getString(R.string.msg_user_registered));
			} else {
				ViewInject.toast(getString(R.string.msg_user_not_register));
			}
			break;
		case GETDEV_BY_TYPE:
		case GETDEV_BY_PN:
			ViewInject.toast(getString(R.string.msg_device_get_failed));
			break;
		case MOD_DEV_INFO:
			ViewInject.toast(getString(R.string.msg_device_mod_failed));
			break;
		case DEVICE_SEND_CMD:
			if (errorNo != 8 && errorNo != -1) {
				ViewInject.toast(getString(R.string.msg_device_cmd_failed));
			}
			break;
		}

	}

	protected void updateActivity(Device dev) {

	}

}
