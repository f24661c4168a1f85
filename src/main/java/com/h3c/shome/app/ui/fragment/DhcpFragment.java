/*
 * Tab that switches the router's WAN mode to DHCP. It reads the cached INTERNET_SETTING device
 * when the view is created and again on each resume, and makes the main layout visible once that
 * entity has the right type and non-null attributes. The save button is refused while
 * InternetSettingActivity reports its thread running, and also on MAGIC_B1 gateways that are in
 * wireless or wired repeater mode. Otherwise it sets the mode to DHCP, sends the control command
 * and posts message 5 to the activity's static handler. The async callbacks can supply the entity,
 * and a failed send shows a toast.
 */
package com.h3c.shome.app.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.InternetEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.route.InternetSettingActivity;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * @ClassName DhcpFragment
 * 
 * @Description DHCP Tab内容Fgmt
 */
public class DhcpFragment extends Fragment implements IAsyncOptResult, View.OnClickListener{
	LinearLayout mLlmain;
	Button mBtnSaveDhcp;
	private DeviceService dservice;
	/**
	 * Each refresh replaces it with the cached entity, and a GETROUTE_BY_TYPE result replaces it
	 * with a clone; saveAsDhcp edits its attributes in place.
	 */
	private Device<InternetEntity> interEntity;
	
	public DhcpFragment() {
		super();
		// The service is looked up at construction, before the fragment is attached, so any later
		// callback can use it.
		dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		Log.v("DhcpFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v("DhcpFragment", "onCreateView");
		View view = inflater.inflate(R.layout.frag_dhcpsetting, container, false);
		mLlmain = (LinearLayout)view.findViewById(R.id.wifirepeater_ll_dhcp);
		mBtnSaveDhcp = (Button)view.findViewById(R.id.wifirepeater_btn_save_dhcp);
		BitmapUtil.setBgDrawable(mBtnSaveDhcp, R.drawable.routersetting_circlebtn);
		mBtnSaveDhcp.setOnClickListener(this);
		//读取当前缓存中的WAN口的实体信息.
		interEntity = (Device<InternetEntity>) dservice
				.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
		// The view is built before this check, so when the cache is empty the layout is simply
		// left as inflated until refresh or success finds a complete entity.
		if (interEntity != null && isDevAttrsComplete(interEntity)) {
			initPage();
		}
		return view;
	}
	
	/**
	 * This only ever makes the layout visible; nothing in this class hides it again.
	 */
	private void initPage() {
		if (mLlmain != null) {
			mLlmain.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.wifirepeater_btn_save_dhcp:
			saveAsDhcp();
			break;

		default:
			break;
		}
	}

	private void saveAsDhcp() {
		if(InternetSettingActivity.isthreadRunning){
			ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
			return ;
		}
		
		// The repeater check runs only for MAGIC_B1 gateways. Wireless repeater status is tested
		// before wired, so when both are on, only the wireless message shows.
		if(CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn())==MagicDeviceEnum.MAGIC_B1){
			Device<CapwapConnEntity> cap = (Device<CapwapConnEntity>) dservice
					.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
			if (cap != null && cap.getAttributeStatus()!=null) {
				if(cap.getAttributeStatus().getRepeaterStatus()==CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex()){
					ViewInject.toast(getString(R.string.wifirepeater_alarm_repeatered));
					return;
				}else if(cap.getAttributeStatus().getWireRepeaterStatus()==CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES.getIndex()){
					ViewInject.toast(getString(R.string.wirerepeater_alarm_repeatered));
					return;
				}
			} 
		}
		// Nothing happens and no message is shown when no complete entity has loaded yet.
		if(interEntity!=null && interEntity.getAttributeStatus()!=null){
			interEntity.getAttributeStatus().setNetPlayMode(
					InternetEntity.NetPlayMode.DHCP.getIndex());
			//发送控制命令更新操作模式到路由器
			dservice.sendCtrlRoute(interEntity);
			Message msg = new Message();
			// what 5 with obj 0 is posted to the activity's static handler only after
			// sendCtrlRoute returns.
			msg.what = 5;
			msg.obj = 0;
			InternetSettingActivity.mHandler.sendMessage(msg);
		}
	}

	/**
	 * True only when the type matches INTERNET_SETTING and the attributes are present. A matching
	 * type without attributes is logged; any other type returns false without a log.
	 */
	private boolean isDevAttrsComplete(Device dev) {
		if (dev.getEleType() != null
				&& dev.getEleType().intValue() == DeviceTypeEnum.INTERNET_SETTING
						.getIndex()) {
			if (dev.getAttributeStatus() != null) {
				return true;
			}
			KJLoger.debug("The dev's AttributeStatus is null,portNum = "
					+ dev.getPortNum());
		}
		return false;
	}

	@Override
	public void success(BusinessRequestType type, Object o) {
		if (type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE: {
				DeviceList devicelist = DeviceUtils.getDeviceList(o.toString());
				if (devicelist.getAppliances() != null
						&& devicelist.getAppliances().size() > 0) {
					// Only the first appliance in the result is used; any others are ignored.
					Device dev = devicelist.getAppliances().get(0);
					if (isDevAttrsComplete(dev)) {
						// A clone is kept so that later edits in saveAsDhcp change this copy and
						// not the object in the parsed list.
						interEntity = (Device) dev.clone();
						if (interEntity != null) {
							initPage();
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		if (type != null) {
			switch (type) {
			case ROUTE_SEND_CMD:
				ViewInject.toast(getString(R.string.msg_route_cmd_failed));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() { 
		// The cache is read again on every resume, before super, so changes made by other tabs
		// show up when this one comes back.
		refresh();
		super.onResume();
	}
	
	public void refresh() { 
		//读取当前缓存中的WAN口的实体信息.
		interEntity = (Device<InternetEntity>) dservice
				.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
		if (interEntity != null && isDevAttrsComplete(interEntity)) {
			initPage();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the button background that was set in onCreateView.
		BitmapUtil.bgDrawableRecycle(mBtnSaveDhcp);
		super.onDestroy();
	}
}
