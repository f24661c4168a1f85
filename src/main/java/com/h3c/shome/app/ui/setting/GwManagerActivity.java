/*
 * Lists the user's gateways with pull-to-refresh and hands list building, searching and request
 * results to a GwSwitchDeal created in initWidget. A pull down reloads data through GwSwitchDeal,
 * and a background thread waits for its search to end before closing the refresh header. Pause,
 * stop, destroy and header reset each stop the search. The top bar's right button builds the list
 * of deletable gateways and opens GwDeleteActivity with it. When hasBack is false the screen acts
 * as the entry point: resuming closes all other activities, and back or the left button log out
 * and open LoginActivity.
 */
package com.h3c.shome.app.ui.setting;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.business.upgrade.UpgradeService;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.ViewInject;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshBase;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.data.entity.GWInfoEntity;
import com.h3c.shome.app.data.entity.GwItem;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.monitor.MemoryDataManager;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.data.websocket.WebsocketService;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.login.LoginActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;
import com.h3c.shome.app.ui.route.IGwSwitchDeal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;

/**
 * 功能描述：网关列表页面
 */
public class GwManagerActivity extends AsyncActivity implements IGwSwitchDeal {
	/** 网关列表 */
	@BindView(id = R.id.gwlist_ptrlv_gw)
	PullToRefreshListView mPtrflvGw;
	/**
	 * Owns the list view, the note views and the gateway data; it is created in initWidget, so it
	 * is null before that.
	 */
	private GwSwitchDeal gwSwitchDeal;
	/** 提示文字 */
	@BindView(id = R.id.gwlist_tv_note)
	TextView mTvNote;
	@BindView(id = R.id.gwlist_ll_note)
	LinearLayout mLlNote;
	@BindView(id = R.id.gwlist_tb_topbar)
	RelativeLayout mRlTopbar;
	private DeviceService dservice = (DeviceService) ServiceFactory
			.getService(ServiceType.DEVICE_SERVICE);

	ListView mLvGwListView;
	private NetWorkStateService netWorkStateService;
	/**
	 * With no extras it stays true; when extras exist it takes their hasBack value, and getBoolean
	 * gives false if that key is absent.
	 */
	private boolean hasBack=true;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_gwlist);
	}

	@Override
	public void initData() {
		Bundle data = this.getIntent().getExtras();
		UpgradeService upgradeService = (UpgradeService) ServiceFactory
				.getService(ServiceType.UPGRADE_SERVER);
		upgradeService.getUpgradeFlag("1");
		// Launch with extras: only hasBack is read. Launch without extras: a connectivity receiver
		// is registered, which onDestroy later unregisters because netWorkStateService is then
		// non-null.
		if (data != null) {
			hasBack=data.getBoolean("hasBack");
		}else{
			// 注册网络状态改变广播
			IntentFilter netChangeFilter = new IntentFilter();
			netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netWorkStateService = new NetWorkStateService();
			NetWorkStateService.init();
			NetWorkStateService.setLoginResult(true);
			registerReceiver(netWorkStateService, netChangeFilter);
		}
	}

	@Override
	public void initWidget() {
		initTopbar();
		// Only pull-down refresh is enabled; pulling up and loading on scroll are both off.
		mPtrflvGw.setPullLoadEnabled(false);
		mPtrflvGw.setScrollLoadEnabled(false);
		mPtrflvGw.setPullRefreshEnabled(true);
		mPtrflvGw.setHeaderDescId(R.string.pull_to_refresh_header_hint_loading1);
		mLvGwListView = mPtrflvGw.getRefreshableView();
		gwSwitchDeal = new GwSwitchDeal(mLvGwListView, mLlNote, mTvNote, this);
		gwSwitchDeal.init();
		mPtrflvGw.setOnRefreshListener(new OnRefreshListener());
		getGwData();

	}

	private void initTopbar() {
		int layoutId = R.id.gwlist_tb_topbar;
		mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
		String Title = getResources().getString(R.string.gwmanager);
		TextView tvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
		tvRight.setText(getString(R.string.gateway_delete));
		ImageView ivLeft = (ImageView)mRlTopbar.findViewById(R.id.topbar_iv_left);
		ivLeft.setImageResource(R.drawable.back_white);
		View.OnClickListener listener =new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.topbar_rl_left:
						if(hasBack){
							GwManagerActivity.this.finish();
						}else{
							skipLoginAty();
						}
						break;
					case R.id.topbar_rl_right:
						List<GwItem> list = new ArrayList<GwItem>();
						// When the only known gateway is the current one and it is online, there
						// is nothing that may be deleted.
						if(GwSwitchDeal.offLineGwList.size()==0 && GwSwitchDeal.onLineGwList.size() == 1
								&& GwSwitchDeal.onLineGwList.get(0).gwSn.equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())){//只有在线的当前网关，不能删除
							ViewInject.toast(getString(R.string.msg_not_gw_to_delete_noself));
							break;
						}
						//收集数据库中保存的、非当前连接的网关
						AbsSmartHomeDB kgdbAdapter = AbsSmartHomeDB.getInstance();
						// Candidates are stored gateways, other than the current one, that appear
						// in either live list; the lookup uses a GwItem built from the serial
						// alone, so it relies on how GwItem compares. Example: stored A (current),
						// B and C, with online [A, B] and offline [D], gives [B] here and [B, D]
						// after the offline pass; C is in neither list and is left out.
						List<GWInfoEntity> localInfo = kgdbAdapter.findAll(GWInfoEntity.class);
						if(localInfo != null && localInfo.size() > 0){
							for(GWInfoEntity gwe :localInfo){
								if(!gwe.getGateWaySn().equals(AbsSmartHomeHttp.curGwInfo.getGateWaySn())){//去除当前正在连接的网关
									GwItem gwitem = new GwItem(gwe.getGateWaySn());
									if(GwSwitchDeal.offLineGwList.contains(gwitem)){
										int indext = GwSwitchDeal.offLineGwList.indexOf(gwitem);
										if(indext >= 0){
											list.add(GwSwitchDeal.offLineGwList.get(indext));
										}

									}
									if(GwSwitchDeal.onLineGwList.contains(gwitem)){
										int indext = GwSwitchDeal.onLineGwList.indexOf(gwitem);
										if(indext>=0){
											list.add(GwSwitchDeal.onLineGwList.get(indext));
										}

									}
								}
							}

						}
						//网关离线
						for(GwItem gwitem :GwSwitchDeal.offLineGwList){
							if(!list.contains(gwitem)){
								list.add(gwitem);
							}
						}
						// An empty candidate list shows a toast instead of opening the delete
						// screen.
						if(list.size()==0){
							ViewInject.toast(getString(R.string.msg_not_gw_to_delete_default));
							break;
						}
						Intent intent = new Intent(GwManagerActivity.this,GwDeleteActivity.class);
						intent.putExtra("gwList", (Serializable)list);
						showActivity(GwManagerActivity.this, intent);
						break;
					default:
						break;
				}
			}
		};
		setTopBar(layoutId, Title, listener, TopBarVisiEnum.LEFT_IV_RIGHT_TV_VISIBILITY);
	}

	/** 获取要显示的网关数据 */
	private void getGwData() {
		// When GwSwitchDeal reports that data is needed, the current list and note are redrawn and
		// a pull refresh is started in code; otherwise the current gateway is just moved to the
		// top.
		if (GwSwitchDeal.isNeedGetGwData()) {
			gwSwitchDeal.adapter.notifyDataSetChanged();
			gwSwitchDeal.updateTvNote();
			mPtrflvGw.doPullRefreshing(true, 200);
		}
		else{
			gwSwitchDeal.putCurGwToFirst();
		}
	}

	@Override
	protected void onDestroy() {
		// The search is stopped before the activity is torn down; the receiver is unregistered
		// only if initData registered it.
		if(gwSwitchDeal != null){
			gwSwitchDeal.stopSearch();
		}
		super.onDestroy();
		if(netWorkStateService != null)
		{
			unregisterReceiver(netWorkStateService);
			netWorkStateService=null;
		}
	}
	@Override
	protected void onPause() {
		if(gwSwitchDeal != null){
			gwSwitchDeal.stopSearch();
		}
	   
		super.onPause();
	}
	@Override
	protected void onStop() {
		if(gwSwitchDeal != null){
			gwSwitchDeal.stopSearch();
		}
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (gwSwitchDeal != null) {
			// Reloads the cached router version entry on each resume so the adapter redraws with
			// it.
			gwSwitchDeal.gwVerEntity = dservice
					.getRouteFromCache(DeviceTypeEnum.ROUTE_VERSION);
			gwSwitchDeal.adapter.notifyDataSetChanged();
		}
		 if(!hasBack)//是闸口就删除自己之外到所有界面
		 {
			 KJActivityStack.create().finishOthersActivity(GwManagerActivity.class);
		 }
	}
	@Override
	public void success(BusinessRequestType type, Object data) {
		// Request results go straight to GwSwitchDeal, which is null until initWidget has run.
		gwSwitchDeal.success(type, data);

	}
	@Override
	public void failed(BusinessRequestType type, int errorNo, String strMsg) {
		gwSwitchDeal.failed(type, errorNo, strMsg);
	}

	@Override
	public void refresh() {
		getGwData();

	}
	/** 刷新监听 */
	class OnRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reloads data, then a separate thread waits for the search to finish so the header
			// closes only afterwards.
			gwSwitchDeal.getResumeData();
			new GetSearchGwData().start();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullDownResetHeader(
				PullToRefreshBase<ListView> refreshView) {
			if (gwSwitchDeal != null) {
				gwSwitchDeal.stopSearch();
			}
		}
	}
	/** 等待网关搜索结束后再结束下拉刷新 */
	private class GetSearchGwData extends Thread {
		@Override
		public void run() {
			// Polls every 500 ms while isSearching is set; an interrupt is ignored and the loop
			// simply checks again, and the loop ends at once if gwSwitchDeal is null.
			while (gwSwitchDeal != null && gwSwitchDeal.isSearching) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}
			// Runs on this worker thread once searching has ended.
			mPtrflvGw.onPullDownRefreshComplete();
		}
	}
	@Override
	public void onBackPressed() {
		if(hasBack)// 闸口退出就是返回
		{
			super.onBackPressed();
		}
		else// 闸口退出 是真正的退出
		{
			skipLoginAty();
		}
	}

	private void skipLoginAty() {
		// Clears cached devices and scenes, marks the in-memory data inactive, closes every
		// activity and stops the websocket before LoginActivity is opened with noBack and the
		// logout exit flag.
		MemoryDataManager.isActive=false;
		MemoryDataManager.clearAllDevices();
		MemoryDataManager.clearAllScene();
		KJActivityStack.create().finishAllActivity();
		WebsocketService.stopService();
		Intent intent = new Intent();
		intent.putExtra("noBack", true);
		intent.putExtra("exit", "logout");
		intent.setClass(this, LoginActivity.class);
		skipActivity(this, intent);
	}
}
