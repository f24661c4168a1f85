/*
 * Shows and edits the static IP settings of the internet-setting route device: address, mask,
 * gateway and two DNS servers. The fields are filled from the device service cache when the view
 * is created and on each resume, and also when a swipe-triggered fetch reports back through
 * success. Saving is refused while the activity's thread flag is set, or when a B1 gateway is in
 * wireless or wired repeater mode. Otherwise the input is validated, copied into interEntity and
 * sent, and the activity's handler is notified. interEntity is the state that the load, refresh
 * and save paths all share.
 */
package com.h3c.shome.app.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.device.IAsyncOptResult;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.InternetEntity;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.ui.route.InternetSettingActivity;

import org.kymjs.kjframe.utils.KJLoger;

public class StaticFragment extends Fragment implements IAsyncOptResult,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener
{
	LinearLayout mLlmain;
	EditText mEtStaticIp;
	EditText mEtStaticMask;
	EditText mEtStaticGw;
	EditText mEtStaticDns1;
	EditText mEtStaticDns2;
	Button mBtnSaveStaticIp;
	
	private SwipeRefreshLayout mSrfRefresh=null;
	
	private DeviceService dservice = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);
	/**
	 * The device being edited. onCreateView and refresh replace it from the cache, and success
	 * replaces it with a clone. saveAsStaticIP changes it in place before sending it.
	 */
	private Device<InternetEntity> interEntity;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.v("StaticFragment", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Log.v("StaticFragment", "onCreateView");
		View view = inflater
				.inflate(R.layout.frag_staticipsetting, container, false);
		
		mLlmain = (LinearLayout) view
				.findViewById(R.id.wifirepeater_ll_staticip);
		mEtStaticIp = (EditText) view
				.findViewById(R.id.wifirepeaterice_et_ipaddress);
		mEtStaticMask = (EditText) view
				.findViewById(R.id.wifirepeaterice_et_static_mask);
		mEtStaticGw = (EditText) view
				.findViewById(R.id.wifirepeaterice_et_static_gateway);
		mEtStaticDns1 = (EditText) view
				.findViewById(R.id.wifirepeaterice_et_static_dns1);
		mEtStaticDns2 = (EditText) view
				.findViewById(R.id.wifirepeaterice_et_static_dns2);
		mBtnSaveStaticIp = (Button) view
				.findViewById(R.id.wifirepeater_btn_save_staticip);
		
		mSrfRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.staticip_refresh_layout);
		
		mEtStaticIp.addTextChangedListener(new MaxLengthWatcher(
				16, false, false, mEtStaticIp));
		mEtStaticMask.addTextChangedListener(new MaxLengthWatcher(
				16, false, false, mEtStaticMask));
		mEtStaticGw.addTextChangedListener(new MaxLengthWatcher(
				16, false, false, mEtStaticGw));
		mEtStaticDns1.addTextChangedListener(new MaxLengthWatcher(
				16, false, false, mEtStaticDns1));
		mEtStaticDns2.addTextChangedListener(new MaxLengthWatcher(
				16, false, false, mEtStaticDns2));
		
		mBtnSaveStaticIp.setOnClickListener(this);
		
		mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
		mSrfRefresh.setOnRefreshListener(this);
		
		// The page is filled only if the cache already holds a complete internet-setting entry;
		// otherwise the fields wait for refresh or a successful fetch.
		interEntity = dservice.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
		
		if (interEntity != null
				&& isDevAttrsComplete((Device) interEntity)) {
			initPage();
		}
		
		return view;
	}
	
	/**
	 * The null guard covers calls that come before onCreateView has bound the views, such as an
	 * early success callback. The static info must be non-null, because it is read without a
	 * check.
	 */
	private void initPage() {
		if (mLlmain != null && mEtStaticIp != null && mEtStaticMask != null
				&& mEtStaticGw != null && mEtStaticDns1 != null
				&& mEtStaticDns2 != null) {
			mLlmain.setVisibility(View.VISIBLE);
			mEtStaticIp.setText(interEntity.getAttributeStatus()
					.getStaticInfo().getIpAdress());
			mEtStaticMask.setText(interEntity.getAttributeStatus()
					.getStaticInfo().getMask());
			mEtStaticGw.setText(interEntity.getAttributeStatus()
					.getStaticInfo().getGateway());
			mEtStaticDns1.setText(interEntity.getAttributeStatus()
					.getStaticInfo().getDns1());
			mEtStaticDns2.setText(interEntity.getAttributeStatus()
					.getStaticInfo().getDns2());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifirepeater_btn_save_staticip:
			saveAsStaticIP();
			break;
		default:
			break;
		}
	}
	
	private void saveAsStaticIP() {
		// Saving is blocked with a toast while the activity reports that its thread is running.
		if (InternetSettingActivity.isthreadRunning) {
			ViewInject.toast(getString(R.string.wifirepeater_alarm_forbideen));
		} else {
			// The repeater checks apply only to B1 gateways. Wireless and wired repeater modes
			// each abort the save with their own toast, and a missing cached CAPWAP entry skips
			// both checks.
			if (CommonUtils.getGwType(
					AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
					AbsSmartHomeHttp.curGwInfo.getGateWaySn())
					== MagicDeviceEnum.MAGIC_B1) {
				Device<CapwapConnEntity> cap = dservice
						.getRouteFromCache(DeviceTypeEnum.CAPWAP_CONN);
				if (cap != null && cap.getAttributeStatus() != null) {
					if (cap.getAttributeStatus().getRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES
							.getIndex()) {
						ViewInject
								.toast(getString(R.string.wifirepeater_alarm_repeatered));
						return;
					}
					if (cap.getAttributeStatus().getWireRepeaterStatus() == CapwapConnEntity.RepeaterStatusEnum.REPEATER_YES
							.getIndex()) {
						ViewInject
								.toast(getString(R.string.wirerepeater_alarm_repeatered));
						return;
					}
				}
			}
			
			// The play mode is set to STATICIP before validation, so interEntity keeps that mode
			// even when checkAllMsg rejects the input.
			if (interEntity != null && interEntity.getAttributeStatus() != null) {
				interEntity
						.getAttributeStatus()
						.setNetPlayMode(
								InternetEntity.NetPlayMode.STATICIP.getIndex());
				String ip = mEtStaticIp.getText().toString();
				String mask = mEtStaticMask.getText().toString();
				String gateway = mEtStaticGw.getText().toString();
				String dns1 = mEtStaticDns1.getText().toString();
				String dns2 = mEtStaticDns2.getText().toString();
				// The values are copied, sent and announced only after every check passes. The
				// activity's handler then receives message 6 with obj 0.
				if (checkAllMsg(ip, mask, gateway, dns1, dns2)) {
					interEntity.getAttributeStatus().getStaticInfo()
							.setGateway(gateway);
					interEntity.getAttributeStatus().getStaticInfo()
							.setMask(mask);
					interEntity.getAttributeStatus().getStaticInfo()
							.setIpAdress(ip);
					interEntity.getAttributeStatus().getStaticInfo()
							.setDns1(dns1);
					interEntity.getAttributeStatus().getStaticInfo()
							.setDns2(dns2);
					dservice.sendCtrlRoute(interEntity);
					Message msg = new Message();
					msg.what = 6;
					msg.obj = 0;
					InternetSettingActivity.mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the element type is non-null, equals the INTERNET_SETTING index and
	 * the attribute status is present. A null attribute status is logged with the port number; a
	 * wrong type returns false silently.
	 */
	private boolean isDevAttrsComplete(Device dev) {
		
		if (null != dev.getEleType()
				&& dev.getEleType().intValue() == DeviceTypeEnum.INTERNET_SETTING
						.getIndex()) {
			if (dev.getAttributeStatus() != null) {
				return true;
			} else {
				KJLoger.debug("The dev's AttributeStatus is null,portNum = "
						+ dev.getPortNum());
			}
		}
		return false;
	}
	
	@Override
	public void success(BusinessRequestType type, Object o) {
		
		if (type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				// The reply is parsed from o.toString(). The spinner is stopped before the content
				// is checked, so it stops even for an empty list.
				DeviceList devicelist = DeviceUtils
						.getDeviceList(o.toString());
				
				//刷新完成
				if (mSrfRefresh != null
						&& mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				
				if (devicelist.getAppliances() != null
						&& devicelist.getAppliances().size() > 0) {
					// Only the first appliance is examined; any others in the list are ignored.
					Device dev =devicelist.getAppliances().get(0);
					if(isDevAttrsComplete(dev)){
						// The fragment works on a clone, so later edits in saveAsStaticIP don't
						// touch the parsed list's object.
						interEntity = (Device<InternetEntity>) dev.clone();
						if (interEntity != null) {
							initPage();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		if (type != null) {
			switch (type) {
			case GETROUTE_BY_TYPE:
				//刷新完成
				if (mSrfRefresh != null
						&& mSrfRefresh.isRefreshing()) {
					mSrfRefresh.setRefreshing(false);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onResume() {
		// Reloads from the cache before super.onResume, so the fields reflect whatever the cache
		// held when the fragment came back.
		refresh();
		super.onResume();
	}
	
	/**
	 * 本地刷新Flagment
	 */
	public void refresh() {
		interEntity = (Device<InternetEntity>) dservice
				.getRouteFromCache(DeviceTypeEnum.INTERNET_SETTING);
		if (interEntity != null
				&& isDevAttrsComplete((Device) interEntity)) {
			initPage();
		}
	}
	
	private boolean checkAllMsg(String ip, String mask, String gateway,
			String dns1, String dns2) {
		boolean ifmsgcurrect = false;
		if (!CommonUtils.isIpStr(ip) || CommonUtils.isSpecIp(ip)
				|| Integer.valueOf(ip.split("\\.")[3]) == 0
				|| Integer.valueOf(ip.split("\\.")[3]) == 255) {
			ViewInject.toast(getString(R.string.wifirepeater_static_ipinval));
		} else if (!CommonUtils.isSubMask(mask)) {
			ViewInject
					.toast(getString(R.string.wifirepeater_static_maskinval));
		} else if (!CommonUtils.isIpStr(gateway)
				|| CommonUtils.isSpecIp(gateway)
				|| Integer.valueOf(gateway.split("\\.")[3]) == 0
				|| Integer.valueOf(gateway.split("\\.")[3]) == 255) {
			ViewInject.toast(getString(R.string.wifirepeater_static_gwinval));
		} else if (!CommonUtils.isSameSegment(ip, gateway, mask)) {
			ViewInject
					.toast(getString(R.string.wifirepeater_static_notsamesegment));
		} else {
			// An empty DNS field is replaced by the input_ip_hint string resource and then
			// validated like typed input.
			if ("".equals(dns1)) {
				dns1 = getString(R.string.input_ip_hint);
			}
			if ("".equals(dns2)) {
				dns2 = getString(R.string.input_ip_hint);
			}
			if (!CommonUtils.isIpStr(dns1) && !dns1.equals("0.0.0.0")) {
				ViewInject
						.toast(getString(R.string.wifirepeater_static_dns_inval));
			} else if (!CommonUtils.isSpecIp(dns1)
					&& !dns1.equals("255.255.255.255")) {
				if (!CommonUtils.isIpStr(dns2) && !dns2.equals("0.0.0.0")) {
					ViewInject
							.toast(getString(R.string.wifirepeater_static_dns_inval));
				} else if (!CommonUtils.isSpecIp(dns2)
						&& !dns2.equals("255.255.255.255")) {
					if (dns1.equals(dns2) && !dns1.equals("0.0.0.0")
							&& !dns2.equals("0.0.0.0")) {
						ViewInject
								.toast(getString(R.string.wifirepeater_static_dns_save));
					} else {
						ifmsgcurrect = true;
					}
				} else {
					// A secondary DNS that fails the special-address test gets its own message,
					// distinct from the primary's.
					ViewInject.toast(getString(R.string.msg_slavedns_inval));
					
				}
			} else {
				ViewInject
						.toast(getString(R.string.wifirepeater_static_dns_inval));
			}
		}
		
		return ifmsgcurrect;
	}

	@Override
	public void onRefresh() {
		// Both requests are sent without waiting. In success, a list whose first appliance isn't
		// an internet-setting device is dropped by isDevAttrsComplete, and the spinner stops on
		// the first GETROUTE_BY_TYPE reply or failure.
		dservice.getRoute(DeviceTypeEnum.INTERNET_SETTING);
        dservice.getRoute(DeviceTypeEnum.CAPWAP_CONN);
	}
}
