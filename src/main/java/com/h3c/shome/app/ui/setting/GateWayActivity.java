/*
 * Shows the current gateway's software version and name, and lets the user rename the gateway or
 * start a firmware upgrade. Setup requests the version record, plus the CAPWAP connection record
 * on MAGIC_O2 gateways, and each reply comes back through success(). That method sends a version
 * record to initPage, an upgrade-status record to initUpdateInfo, and keeps a connection record in
 * capEntity. An upgrade runs from the confirmation dialog to updateGwVersion, which sends the
 * start command and launches a background poller that asks for upgrade status every 2 seconds
 * until initUpdateInfo stops it. A rename writes the name into AbsSmartHomeHttp.curGwInfo at once
 * and syncs the memory map and online gateway list when MOD_GWNAME succeeds.
 */
package com.h3c.shome.app.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.gateway.GatewayService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.CommonUtils;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.DeviceUtils;
import com.h3c.shome.app.common.MaxLengthWatcher;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.data.entity.CapwapConnEntity;
import com.h3c.shome.app.data.entity.Device;
import com.h3c.shome.app.data.entity.DeviceList;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.entity.MagicDeviceEnum;
import com.h3c.shome.app.data.entity.RouteUpdateEntity;
import com.h3c.shome.app.data.entity.RouteVersionEntity;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import java.util.Iterator;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 类说明   网关管理
 * 
 */
public class GateWayActivity extends AsyncActivity {
	@BindView(id = R.id.gateway_tb_topbar)
	RelativeLayout mRlTopbar;
	@BindView(id = R.id.gateway_et_gwname)
	TextView mTvGwName;
	@BindView(id = R.id.gateway_tv_gwupdate)
	TextView mTvGwUp;
	@BindView(id = R.id.gateway_tv_version_best)
	TextView mTvBestVersion;
	@BindView(id = R.id.gateway_btn_gwupdate,click = true)
	Button mBtnGwUp;
	@BindView(id = R.id.gateway_tv_undate_info)
	TextView mTvUpdateInfo;
	@BindView(id = R.id.gateway_rl_gwname,click = true)
	RelativeLayout mIvGwName;
	
	/**
	 * Latest clone of the ROUTE_VERSION reply; initPage reads it to fill the version texts and
	 * decide whether the upgrade button is enabled.
	 */
	private Device<RouteVersionEntity> gwVerEntity;
	/**
	 * Latest clone of the ROUTE_UPDATE reply, refreshed by every poll; initUpdateInfo reads its
	 * status number.
	 */
	private Device<RouteUpdateEntity> gwUpEntity;
	
	/**
	 * Stays null unless a CAPWAP_CONN reply arrives, which is only requested for MAGIC_O2
	 * gateways, so on other types renaming is never blocked by the CAPWAP check.
	 */
	private Device<CapwapConnEntity> capEntity;
	private DeviceService dService = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);
	private GatewayService gwService = (GatewayService) ServiceFactory.getService(ServiceType.GATEWAY_SERVICE);
	private String gwName;
	/**
	 * Non-null once a status poller thread has been started; initUpdateInfo checks it so that a
	 * second poller is not started.
	 */
	private GwUpdateStatusRunable gwUpdate;
	
	/**
	 * Set true when an upgrade is started or reported in progress, and nothing here sets it back,
	 * so initPage will not re-enable the upgrade button afterwards.
	 */
	private boolean isUpdatting = false;
	@Override
	public void setRootView() {
		 setContentView(R.layout.aty_gateway);
	}

	@Override
	public void initWidget() {
		this.initTopbar();
		// The version request is always sent; its reply drives initPage.
		dService.getRoute(DeviceTypeEnum.ROUTE_VERSION);
	MagicDeviceEnum mEnum =	CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(), AbsSmartHomeHttp.curGwInfo.getGateWaySn());
	if(mEnum == MagicDeviceEnum.MAGIC_O2){
		dService.getRoute(DeviceTypeEnum.CAPWAP_CONN);
	}
	
	// The button stays disabled until a version reply reports a newer version.
	mBtnGwUp.setClickable(false);
		
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Requires the starting intent to carry extras with a "gwName" string.
		gwName = intent.getExtras().getString("gwName");
		mTvGwName.setText(gwName);
	}

	/*
	 * 初始化顶部标题栏
	 */
	private void initTopbar() {

		
			int layoutId = R.id.gateway_tb_topbar;

			mRlTopbar.setBackgroundColor(getResources().getColor(
					R.color.color_main_top_blue));
			String Title = getResources().getString(R.string.gateway_update_tit);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.topbar_rl_left:
							// Stops the status poller before leaving, so it sends no more status
							// requests after the screen closes.
							if(gwUpdate!=null){
								gwUpdate.stopThread();
							}
							KJActivityStack.create().finishActivity();
							finish();
							break;
						default:
							break;
					}

				}
			};
		
			this.setTopBar(layoutId, Title, listener,
					TopBarVisiEnum.ONLY_LEFT_IV_VISIBILITY);
	
	}


	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		case R.id.gateway_rl_gwname:
			// Renaming is refused while the CAPWAP client flag reports connected.
			if (capEntity != null
					&& capEntity.getAttributeStatus().getCapwapCliConnFlag() == CapwapConnEntity.CapwapCliFlagEnum.CAPWAPCLI_FLAG_TRUE.getIndex()) {
				ViewInject
						.toast(getString(R.string.msg_f1_cannot_set_when_capcli));
			} else {
				showModGwNameDialog();
			}
			break;
		case R.id.gateway_btn_gwupdate:
			showUpdateNotesDialog();
			
			break;

		default:
			break;
		}
	}

	/*
	 * 网关软件升级
	 */
	private void updateGwVersion() {
		Device<RouteUpdateEntity> rEntity = new Device<RouteUpdateEntity>(
				1,
				DeviceTypeEnum.ROUTE_UPDATE.getIndex());
		rEntity.setAttributeStatus(new  RouteUpdateEntity());
		// Marks the control record as an upgrade start before it is sent.
		rEntity.getAttributeStatus().setUpgradeStart(RouteUpdateEntity.UpgradeStart.UPGRADE.getIndex());
		dService.sendCtrlRoute(rEntity);
		// Starts polling for upgrade status; each reply reaches initUpdateInfo through success().
		gwUpdate = new GwUpdateStatusRunable();
		new Thread(gwUpdate).start();
		isUpdatting=true;
		// Shown non-cancelable, so the user cannot dismiss it while the upgrade runs.
		showProgressDialog(getString(R.string.msg_gateway_update), false);
	}

	/**
	 * 展示修改网关弹窗
	 */
	private void showModGwNameDialog() {
		Dialog dialog = new CommonDialog(this, false, R.layout.dialog_gw_name,
				true, true) {
			@Override
			public void show() {
				Button yesBtn = (Button) this
						.findViewById(R.id.dialog_btn_yes);
				Button cancelBtn = (Button) this
						.findViewById(R.id.dialog_btn_cancel);
				TextView tit = (TextView) this
						.findViewById(R.id.dialog_tv_title);
				tit.setText(getString(R.string.mod_gateway));
				final EditText edit = (EditText) this
						.findViewById(R.id.dialog_editText);
				edit.setText(gwName);
				// Hands a limit of 30 and a pattern of CJK ideographs, underscore, ASCII letters,
				// digits and plus to MaxLengthWatcher for this field.
				edit.addTextChangedListener(new MaxLengthWatcher(30,
						"^[\u4e00-\u9fa5_a-zA-Z0-9\\+]+$", edit));
				yesBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						// Checked again on confirm because the CAPWAP reply may arrive after the
						// dialog has opened.
						if (capEntity != null
								&& capEntity.getAttributeStatus().getCapwapCliConnFlag() == CapwapConnEntity.CapwapCliFlagEnum.CAPWAPCLI_FLAG_TRUE.getIndex()) {
							ViewInject.toast(GateWayActivity.this
									.getString(R.string.msg_f1_cannot_set_when_capcli));
						} else {
							// The field takes the edited text before validation, and success()
							// later shows this field as the new name.
							gwName = edit.getText().toString();

							// A blank name leaves the dialog open so the user can correct it.
							if (CommonUtils.isBlank(gwName)) {
								// 无内容提示
								ViewInject
										.toast(getString(R.string.msg_gateway_name_empty));
								
							}else if((CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
									AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_B1 
									&& CommonUtils.getGatewayVersion(AbsSmartHomeHttp.curGwInfo.getGateWayVer())==7
									|| CommonUtils.getGwType(AbsSmartHomeHttp.curGwInfo.getGateWayVer(),
											AbsSmartHomeHttp.curGwInfo.getGateWaySn()) == MagicDeviceEnum.MAGIC_O2
									&& CommonUtils.getGatewayVersion(AbsSmartHomeHttp.curGwInfo.getGateWayVer())==2) &&
									CommonUtils.isContainChinese(gwName)){
								// Reached only for MAGIC_B1 at gateway version 7 or MAGIC_O2 at
								// version 2 when the name contains Chinese; because && binds
								// tighter than ||, each type is paired with its own version.
								ViewInject.toast(getString(R.string.msg_gateway_name_dont_support_chinese));
							} else {
								// 修改数据到网关并弹出等待框
								gwService.modGwName(gwName);
								// The cached gateway info is updated before the reply; on
								// MOD_GWNAME success that info is stored into the memory map.
								AbsSmartHomeHttp.curGwInfo.setGateWayName(gwName);
								showProgressDialog(getString(R.string.msg_mod_gwname));
								// The dialog closes only on this send path; the validation errors
								// above keep it open.
								dismiss();
							}

						}

					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				// The buttons are wired before the base show() displays the dialog.
				super.show();
			}

		};

		dialog.show();

	}
	
	/**
	 * 读取网关版本号 刷新界面数据 初始化界面
	 */
	public void initPage() {
		
		// Ignores a missing record or missing attributes, leaving the screen as it was.
		if(gwVerEntity!=null&&gwVerEntity.getAttributeStatus()!=null){
			mTvGwUp.setText(gwVerEntity.getAttributeStatus().getCurSysVersion());
			// Writes the reported version into the cached gateway info, so later getGwType and
			// getGatewayVersion checks in the rename dialog use it.
			AbsSmartHomeHttp.curGwInfo.setGateWayVer(gwVerEntity.getAttributeStatus().getCurSysVersion());
			if(gwVerEntity.getAttributeStatus().getVersionStatus()==RouteVersionEntity.VersionStatusEnum.HAS_NEW_VERSION.getIndex()){
				mTvBestVersion.setText(gwVerEntity.getAttributeStatus().getBestSysVersion());
				// Once an upgrade has started, a new-version reply no longer re-enables the
				// button.
				if(!isUpdatting){
					mBtnGwUp.setClickable(true);
					mBtnGwUp.setAlpha(1f);
				}
			}else{
				mBtnGwUp.setClickable(false);
				mBtnGwUp.setAlpha(0.5f);
				mTvBestVersion.setText(getString(R.string.version_newest));
			}
		}
		
	
	}
	
	private void initUpdateInfo(){
		if(gwUpEntity!=null){
			// Status 1 or 2 counts as in progress: the button is disabled, and if the screen
			// opened while an upgrade was already running (no poller yet), polling and the
			// progress dialog start here.
			if(gwUpEntity.getAttributeStatus().getUpdateStatus()>0&&gwUpEntity.getAttributeStatus().getUpdateStatus()<3){
				mBtnGwUp.setClickable(false);
				mBtnGwUp.setAlpha(0.5f);
				isUpdatting=true;
				if(gwUpdate ==null){
					gwUpdate = new GwUpdateStatusRunable();
					new Thread(gwUpdate).start();
					showProgressDialog(getString(R.string.msg_gateway_update), false);
				}
			
			}else if(gwUpEntity.getAttributeStatus().getUpdateStatus()>=3){
				if(gwUpdate!=null){
					gwUpdate.stopThread();
				}
				hideProgressDialog();
				 if(gwUpEntity.getAttributeStatus().getUpdateStatus()==7){
					mTvUpdateInfo.setText(getString(R.string.msg_gateway_update_success_info));
				}else if(gwUpEntity.getAttributeStatus().getUpdateStatus()==4){
					mTvUpdateInfo.setText(getString(R.string.msg_gateway_update_failed_info_download));
				}else if(gwUpEntity.getAttributeStatus().getUpdateStatus()==5){
					mTvUpdateInfo.setText(getString(R.string.msg_gateway_update_failed_info_check));
				}else{
					mTvUpdateInfo.setText(getString(R.string.msg_gateway_update_failed_info_default));
				}
				
			}else if(gwUpEntity.getAttributeStatus().getUpdateStatus()==0){
				hideProgressDialog();
				ViewInject.toast(getString(R.string.msg_gateway_update_failed_info_version_is_new));
			}
		}
	}
	

	@Override
	public void success(BusinessRequestType type, Object result) {
		
		// Only the first appliance of the reply is examined, and its element type decides which
		// record it updates.
		if (type == BusinessRequestType.GETROUTE_BY_TYPE) {
			DeviceList devicelist = DeviceUtils.getDeviceList(result
					.toString());
			if (devicelist.getAppliances() != null
					&& devicelist.getAppliances().size() > 0) {
				Device dev = devicelist.getAppliances().get(0);
				if (dev != null && dev.getEleType() != null) {
					if (dev.getEleType().intValue() == DeviceTypeEnum.ROUTE_VERSION
							.getIndex() && dev.getAttributeStatus() != null) {
						// A clone is kept rather than the parsed object itself.
						gwVerEntity = (Device<RouteVersionEntity>) dev.clone();
						initPage();
					}else if (dev.getEleType().intValue() == DeviceTypeEnum.ROUTE_UPDATE
							.getIndex() && dev.getAttributeStatus() != null) {
						gwUpEntity = (Device<RouteUpdateEntity>) dev.clone();
						initUpdateInfo();
					}else if (dev.getEleType().intValue() == DeviceTypeEnum.CAPWAP_CONN
							.getIndex() && dev.getAttributeStatus() != null) {
						capEntity = (Device<CapwapConnEntity>) dev.clone();
					}
				}
			}
		} else if (type == BusinessRequestType.MOD_GWNAME) {
			mTvGwName.setText(gwName);
			MemoryDataManager.addGwToMap(AbsSmartHomeHttp.curGwInfo);
			// Renames the matching online entry by serial number, stopping at the first match.
			if(GwSwitchDeal.onLineGwList.size()>0){
				for(GwItem gwitem: GwSwitchDeal.onLineGwList){
					if(gwitem.gwSn.equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())){
						gwitem.gwName=gwName;
						break;
					}
				}
			}
			ViewInject.toast(getString(R.string.msg_route_cmd_successed));
			hideProgressDialog();
		
		}

	}

	@Override
	public void onBackPressed() {
		// Same teardown as the top bar's back button: the poller is stopped before the activity
		// finishes.
		if(gwUpdate!=null){
			gwUpdate.stopThread();
		}
		KJActivityStack.create().finishActivity();
		finish();
	}

	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		// The progress dialog is hidden for every failure type, including ones handled by neither
		// branch below.
		hideProgressDialog();
		// A failed control command shows the upgrade-failure toast and text.
		if (type == BusinessRequestType.ROUTE_SEND_CMD) {
			ViewInject.toast(getString(R.string.msg_gateway_update_failed));
			mTvUpdateInfo.setText(getString(R.string.msg_gateway_update_info));
		} else if (type == BusinessRequestType.MOD_GWNAME) {
			ViewInject.toast(getString(R.string.msg_route_cmd_failed));
		}

	}

	/**
	 * 展示 网关升级提示
	 */
	public void showUpdateNotesDialog() {
		Dialog dialog = new CommonDialog(this, false,
				R.layout.dialog_alert_noinput, true, false) {
			@Override
			public void show() {

				Button yesBtn = (Button) this
						.findViewById(R.id.alert_noinput_btn_yes);
				Button cancelBtn = (Button) this
						.findViewById(R.id.alert_noinput_btn_cancel);
				TextView textView = (TextView) this
						.findViewById(R.id.alert_noinput_tv_content);

				String msg = GateWayActivity.this
						.getString(R.string.msg_gwversion_update);
				textView.setText(msg);
				yesBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The prompt closes before the upgrade starts, so only the progress dialog
						// stays on screen.
						dismiss();
						updateGwVersion();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				super.show();
			}

		};
		dialog.show();
	}
	/**
	 * 显示进度条
	 * 
	 * @param strContent
	 *            提示信息
	 * @param iscancel
	 *            是否可取消 true可取消 false不可取消
	 */
	@Override
	protected void showProgressDialog(String strContent, boolean iscancel) {

		// The dialog is built once with the first call's iscancel; later calls reuse it and only
		// update the message and cancelable setting.
		if (dialog == null) {
			dialog = new CustomProgressDialog(this,
					R.style.CustomProgressDialog, iscancel) {
				@Override
				public void onBackPressed() {
					// Back only closes the dialog when it was built cancelable.
					if (this.isCanCancel()) {
						super.onBackPressed();
					}
				}
			};
		}

		dialog.setMessage(strContent);
		dialog.setCancelable(iscancel);
		dialog.setCanceledOnTouchOutside(false);

		// An exception from show() is logged and swallowed so the caller carries on.
		try {
			dialog.show();
		} catch (Exception e) {
			KJLoger.debug("showdialog exception:" , e);
		}

	}
	/**
	 * 软件升级刷新任务
	 */
	class GwUpdateStatusRunable implements Runnable {
		/**
		 * Cleared by stopThread; the loop reads it only at the top of each pass.
		 */
		boolean running = true;
		public GwUpdateStatusRunable(){
			
		}
		@Override
		public void run() {
			// The loop counts requests: each pass sends one, breaks once ii reaches 90, and
			// otherwise sleeps 2 s. That makes 91 requests over 90 sleeps, about 180 s, before it
			// stops by itself.
			int ii = 0;
			while (running) {
				dService.getRoute(DeviceTypeEnum.ROUTE_UPDATE);
				if (ii >= 90) { //约3分钟没有结果则停止刷新
					break;
				}
				try {
					Thread.sleep(2000L);		//2秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ii++;
				
			}
			// Whether the loop ends by stop or by timeout, the progress dialog is hidden.
			hideProgressDialog();
		}
		public void stopThread(){

			// Takes effect at the next loop check, so a sleeping poller can still send one more
			// request after waking.
			running=false;
		}

	}
}
