/*
 * Screen for adding devices. While it is shown, AP joining is switched on with apJoin(1) on every
 * resume, and switched off with apJoin(0) before closing from either the top-bar back icon or the
 * system back key. Devices reported through deviceAdd update the count in the search view. Tapping
 * that view opens the list of found devices.
 */
package com.h3c.shome.app.ui.devmgr;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.Device;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 添加设备界面
 */
public class DeviceAddActivity extends BaseDeviceAsyncActivity{
	
	@BindView(id = R.id.adddevice_view_search, click = true)
	SearchDevicesView mViewSearch;
	@BindView(id = R.id.adddevice_ll_context, click = false)
	LinearLayout mLlContext;
	@BindView(id = R.id.adddevice_tb_topbar)
	RelativeLayout mRlTopbar;//topbar模块
	
	@Override
	public void setRootView() {
		//加载activity窗体布局
		setContentView(R.layout.aty_adddevice);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on each resume, including the return from the device list screen, so AP joining is
    	// requested again each time.
    	dservice.apJoin(1);
    }

	@Override
	public void initData() {
	}

	@Override
	public void initWidget() {
		BitmapUtil.setBgDrawable(mLlContext, R.drawable.search_bg);
		mViewSearch.setWillNotDraw(false);
		// 初始化topbar模块
		int layoutId = R.id.adddevice_tb_topbar;
		String Title = getResources().getString(R.string.add_device);//添加设备
		// The service's added-devices cache is cleared each time the widgets are built, before any
		// deviceAdd report reaches this screen.
		dservice.clearAddedDevicesCache();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.topbar_rl_left:
					dservice.apJoin(0);
					finish();
					break;
				default:
					break;
				}
			}
		};
		setTopBar(layoutId, Title, listener, TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);// 只显示左侧图标
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.adddevice_view_search:
			// 查看已扫描到的设备
			showActivity(this, DeviceAddListViewActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		super.failed(type, errorNo, strMsg);
		// Only AP_JOIN failures show a toast here; all other failures are left to the base class.
		if(type == BusinessRequestType.AP_JOIN){
			ViewInject.toast(getString(R.string.msg_device_cmd_failed));
		}
	}

	/**
	 * 增加设备
	 * 
	 * @param devList
	 */
	@Override
	public void deviceAdd(List<Device> devList) {
		/*
		 * 得到这个类型的数量 加入到searchDevicesView
		 */
		if(devList != null){
			// A null list is ignored, so the shown count is kept.
			mViewSearch.setAddedDevNum(devList);
		}
	}
	
	@Override
	public void deviceDelete(List<Device> devList) {

	}
	
	@Override
	public void deviceUpdate(List<Device> devList) {

	}
	
	@Override
	public void onBackPressed() {
		dservice.apJoin(0);// 关闭AP配置
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The background and the three search-view bitmaps are recycled before the base teardown,
		// so the views must not draw them after this point.
		BitmapUtil.bgDrawableRecycle(mLlContext);
		BitmapUtil.bitmapRecycle(mViewSearch.bitmap_device);
		BitmapUtil.bitmapRecycle(mViewSearch.bitmap_search_arg);
		BitmapUtil.bitmapRecycle(mViewSearch.bitmap_search_logo);
		super.onDestroy();
	}
}
