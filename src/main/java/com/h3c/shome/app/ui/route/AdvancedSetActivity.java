/*
 * Shows the current gateway's serial number, IP address and firmware version, taken from the
 * shared AbsSmartHomeHttp.curGwInfo, and offers three actions: open the gateway detail screen,
 * reboot the gateway after a confirmation dialog, or open the router web management page.
 * Rebooting is offered only when the gateway's capability entry allows it, and web management only
 * in local login mode while the app's network state is normal. Pull-to-refresh asks DeviceService
 * for the route version. Replies arrive asynchronously in success or failed, keyed by
 * BusinessRequestType, and update both the new-version badge and the shared AppContext.hasGwNewVer
 * flag.
 */
package com.h3c.shome.app.ui.route;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.BitmapUtil;
import com.h3c.shome.app.data.entity.CapabilityRouterEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.RebootGwEntity;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AppContext;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.setting.GateWayActivity;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * <p>
 * WIFI高级设置
 * 
 */
public class AdvancedSetActivity extends AsyncActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	
	@BindView(id = R.id.advancedset_refresh_layout)
	SwipeRefreshLayout mSrfRefresh;
	
	@BindView(id = R.id.advancedset_ll_frame)
	LinearLayout mLlFrame;
	
	@BindView(id = R.id.advancedset_ll_gwversion, click = true)
	LinearLayout mLlGwVersion;
	
	@BindView(id = R.id.advancedset_tv_gwsn_details)
	TextView mTvGwSnDetails;
	
	@BindView(id = R.id.advancedset_tv_gwip_details)
	TextView mTvGwIpDetails;
	
	@BindView(id = R.id.advancedset_tv_gwversion_details)
	TextView mTvGwVersionDetails;
	
	@BindView(id = R.id.advancedset_iv_gwnewver)
	ImageView mIvGwNewVer;
	
	@BindView(id = R.id.advancedset_ll_gwreboot, click = true)
	LinearLayout mLlGwReboot;
	
	@BindView(id = R.id.advancedset_ll_gwtoweb, click = true)
	LinearLayout mLlGwToWeb;
	
	/**
	 * One service instance carries both the route-version query and the reboot command; its
	 * answers come back through success and failed.
	 */
	private DeviceService dservice = (DeviceService)ServiceFactory.getService(ServiceType.DEVICE_SERVICE);
	/**
	 * Holds a clone of the last route-version device that passed the completeness check; an
	 * incomplete reply leaves the previous value in place.
	 */
	public Device<RouteVersionEntity> gwVerEntity;
	/**重启网关实体*/
	private Device<RebootGwEntity> rebootEntity;
	/**当前网关是否支持重启*/
	private boolean canReboot = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_advancedset);
	}

	@Override
	public void initData() {
		super.initData();
		// The attribute status is attached as soon as the entity is built, so the dialog's null
		// checks pass and setRebootGw can be called on every confirm.
		rebootEntity = new Device<RebootGwEntity>(1, DeviceTypeEnum.REBOOT_GW.getIndex());
		RebootGwEntity tmpRebootStatus = new RebootGwEntity();
		rebootEntity.setAttributeStatus(tmpRebootStatus);
	};

	@Override
	public void initWidget() {
		super.initWidget();
		BitmapUtil.setBgDrawable(mLlFrame, R.drawable.routersetting_bg_blue);
		initTopbar();
		// These fields come straight from the cached gateway info; a pull refresh updates only the
		// new-version badge, never these texts.
		mTvGwSnDetails.setText(AbsSmartHomeHttp.curGwInfo.getGateWaySn());
		mTvGwIpDetails.setText(AbsSmartHomeHttp.curGwInfo.getIpAddress());
		mTvGwVersionDetails.setText(AbsSmartHomeHttp.curGwInfo.getGateWayVer());
		// The capability is looked up by serial and version. canReboot becomes true only when an
		// entry exists and its reboot field is exactly 1; a missing entry or any other value makes
		// the reboot row show a "not supported" toast.
		CapabilityRouterEntity gwCap = CommonUtils.getGwCapability(
				AbsSmartHomeHttp.curGwInfo.getGateWaySn(),
				AbsSmartHomeHttp.curGwInfo.getGateWayVer());
		if (null != gwCap && 1 == gwCap.getRebootGw()) {
			canReboot = true;
		}
		// The initial badge state comes from the shared flag, which success rewrites after each
		// route-version reply.
		if (AppContext.hasGwNewVer) {
			mIvGwNewVer.setVisibility(View.VISIBLE);
		} else {
			mIvGwNewVer.setVisibility(View.GONE);
		}
		mSrfRefresh.setColorScheme(R.color.color_main_top_blue);
		// Registering the listener routes the swipe gesture to onRefresh.
		mSrfRefresh.setOnRefreshListener(this);
	}

	private void initTopbar() {
		int layoutId = R.id.advancedset_tb_topbar;
		String title = this.getResources().getString(
				R.string.msg_wifisetting_advanceset_title);
		// Only the left icon is visible, and tapping it closes the screen.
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
				TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		Intent intent = new Intent();;
		switch (v.getId()) {
		case R.id.advancedset_ll_gwversion:
			intent = new Intent(this, GateWayActivity.class);
			// GateWayActivity receives the gateway's name and serial under the keys "gwName" and
			// "gwSn".
			intent.putExtra("gwName", AbsSmartHomeHttp.curGwInfo.getGateWayName());
			intent.putExtra("gwSn", AbsSmartHomeHttp.curGwInfo.getGateWaySn());
			startActivity(intent);
			break;
		case R.id.advancedset_ll_gwreboot:
			if (canReboot) {
				showRebootGwDialog();
			}else {
				ViewInject.toast(getString(R.string.func_not_support));
			}
			break;
		case R.id.advancedset_ll_gwtoweb:
			// Both conditions must hold. Remote login, or a normal local login with a network
			// state that is not normal, gets a long toast instead of the web page.
			if (AbsSmartHomeHttp.loginMode == AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION
					&& (NetWorkStateService.isAppNormal())) {
				intent = new Intent(this, RouterMgrWv.class);
				startActivity(intent);
			} else {
				ViewInject.longToast(getString(R.string.msg_gw_only_local_canuse));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * showRebootGwDialog:(重启网关弹框). <br/>
	 *
	 */
	private void showRebootGwDialog() {
		// The anonymous subclass overrides show so it can wire the buttons before super.show makes
		// the dialog visible.
		Dialog dialog = new CommonDialog(this, false,
				R.layout.dialog_alert_noinput, true, true) {
			@Override
			public void show() {
				Button yesBtn = (Button) this
						.findViewById(R.id.alert_noinput_btn_yes);
				Button cancelBtn = (Button) this
						.findViewById(R.id.alert_noinput_btn_cancel);
				TextView tvMsg = (TextView) this
						.findViewById(R.id.alert_noinput_tv_content);
				tvMsg.setText(R.string.notes_reboot_gw);
				yesBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Each confirm sets the reboot field to 1 and sends the command. The reply
						// surfaces as ROUTE_SEND_CMD in success (a "rebooting" toast) or in
						// failed.
						if (null != rebootEntity && null != rebootEntity.getAttributeStatus()) {
							rebootEntity.getAttributeStatus().setRebootGw(1);
							dservice.sendCtrlRoute(rebootEntity);
						}
						// The dialog closes on confirm whether or not the command was sent.
						dismiss();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
				super.show();
			}
		};
		dialog.show();
	}

	@Override
	public void onRefresh() {
		// The reply arrives as GETROUTE_BY_TYPE, and both success and failed stop the refresh
		// spinner.
		dservice.getRoute(DeviceTypeEnum.ROUTE_VERSION);
	}

	@Override
	public void success(BusinessRequestType type, Object data) {
	    // A reply with a null type or null data is ignored entirely.
	    if (type != null && data != null) {
            switch (type) {
            case GETROUTE_BY_TYPE:
                DeviceList list = DeviceUtils.getDeviceList(data.toString());
                // The spinner stops before the list is inspected, so an empty list still ends the
                // refresh.
                if(null != mSrfRefresh && mSrfRefresh.isRefreshing()) {
                    mSrfRefresh.setRefreshing(false);
                }
                
                // Only the first appliance is examined. An empty list leaves the badge and
                // gwVerEntity unchanged.
                if (null != list.getAppliances() && list.getAppliances().size() > 0) {
                    Device dev = list.getAppliances().get(0);
                    // 当前从网关返回数据是否完整
                    if (isDevAttrsComplete(dev)
                            && dev.getEleType() == DeviceTypeEnum.ROUTE_VERSION.getIndex()) {
                        // When the device is incomplete or of the wrong type, the break leaves the
                        // switch, so the earlier entity and the badge stay as they were.
                        gwVerEntity = (Device<RouteVersionEntity>) dev.clone();
                    } else {
                        // 错误信息在之前已经打印了
                        break;
                    }
                    // If versionStatus equals the HAS_NEW_VERSION index, the global flag becomes
                    // true and the badge shows. Any other value clears the flag and hides the
                    // badge. The flag is shared, so later screens see the new value.
                    if (gwVerEntity != null && gwVerEntity.getAttributeStatus() != null
                            && gwVerEntity.getAttributeStatus().getVersionStatus() 
                            == RouteVersionEntity.VersionStatusEnum.HAS_NEW_VERSION.getIndex()) {
                        AppContext.hasGwNewVer = true;
                        mIvGwNewVer.setVisibility(View.VISIBLE);
                    } else {
                        AppContext.hasGwNewVer = false;
                        mIvGwNewVer.setVisibility(View.GONE);
                    }
                }
                break;
            // This reply belongs to the reboot command sent from the confirmation dialog.
            case ROUTE_SEND_CMD:
                ViewInject.toast(getString(R.string.gw_rebooting));
                break;
            default:
                break;
            }
        }
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		KJLoger.debug("type = " + type + ", strMsg = " + strMsg);
		if (type != null) {
			switch (type) {
			// A failed version query shows a toast and stops the spinner, so the refresh never
			// hangs on an error.
			case GETROUTE_BY_TYPE:
				ViewInject.toast(this.getString(R.string.msg_route_get_failed));
				if (mSrfRefresh != null && mSrfRefresh.isRefreshing()) {
				    mSrfRefresh.setRefreshing(false);
				}
				break;
			case ROUTE_SEND_CMD:
	            ViewInject.toast(getString(R.string.msg_route_cmd_failed));
	            break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when the element type is non-null, equals the ROUTE_VERSION index and the
	 * attribute status is present; in every other case it logs which check failed and returns
	 * false.
	 */
	private boolean isDevAttrsComplete(Device dev) {
		boolean ret = false;
		if (dev.getEleType() != null && dev.getEleType() == DeviceTypeEnum.ROUTE_VERSION.getIndex()) {
			if (dev.getAttributeStatus() != null) {
				ret = true;
			} else {
				KJLoger.debug("The dev's AttributeStatus is null,portNum = "
						+ dev.getPortNum());
			}
		} else {
			KJLoger.debug("The dev's portNum is " + dev.getPortNum()
					+ ", type is" + dev.getEleType() + " . ");
		}
		return ret;
	}
}
