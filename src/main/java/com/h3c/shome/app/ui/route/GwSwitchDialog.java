/*
 * A dialog that lists gateways for switching. On show it sizes its content to two-thirds of the
 * screen height and hands the pull-to-refresh list and the note views to a GwSwitchDeal helper. It
 * seeds the helper with cached route-version data, then either starts a pull refresh to fetch
 * gateway data or moves the current gateway to the top. A pull refresh calls getResumeData and
 * starts a thread that polls the helper's isSearching flag until the search ends, then completes
 * the refresh header. Dismissing, stopping and resetting the header all stop the helper's search.
 */
package com.h3c.shome.app.ui.route;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.ServiceFactory;
import com.h3c.shome.app.business.ServiceType;
import com.h3c.shome.app.business.device.DeviceService;
import com.h3c.shome.app.common.CommonDialog;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshBase;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.entity.DeviceTypeEnum;
import com.h3c.shome.app.ui.AppContext;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * <p>
 *  切换网关弹框
 * <br/>
 *
 */
public class GwSwitchDialog extends CommonDialog {
    
    /**
     * Used here only to read the cached route version, with no network request.
     */
    private DeviceService dservice = (DeviceService) ServiceFactory.getService(ServiceType.DEVICE_SERVICE);

    public PullToRefreshListView mPtrflvGw;
    
    ListView mLvGwListView;
    
    LinearLayout mLlNote;
    
    TextView mTvNote;
    
    View mVDivider;
    
    /**
     * Created in show, so it is null before the first show; dismiss and onStop check for that.
     */
    public GwSwitchDeal gwSwitchDeal;
    
    private Context context;

    public GwSwitchDialog(Context context) {
        super(context, false, R.layout.dialog_gw_switch, true, true);
        this.context = context;
    }

    @Override
    public void show() {
        LinearLayout mLlContent = (LinearLayout) findViewById(R.id.gwswitchdg_ll_content);
        // The height is two-thirds of the screen, so a 1920-pixel screen gives 1280; the width
        // comes from CommonDialog.
        mLlContent.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, AppContext.screenHeight * 2 / 3));

        mPtrflvGw = (PullToRefreshListView) findViewById(R.id.gwswitchdg_ptrlv_gw);
        mLlNote = (LinearLayout) findViewById(R.id.gwswitchdg_ll_note);
        mTvNote = (TextView) findViewById(R.id.gwswitchdg_tv_note);
        // Only pull-down refresh is enabled; both load-more modes are off.
        mPtrflvGw.setPullLoadEnabled(false);
        mPtrflvGw.setScrollLoadEnabled(false);
        mPtrflvGw.setPullRefreshEnabled(true);
        mPtrflvGw.setHeaderDescId(R.string.pull_to_refresh_header_hint_loading1);
        mLvGwListView = mPtrflvGw.getRefreshableView();
        gwSwitchDeal = new GwSwitchDeal(mLvGwListView, mLlNote, mTvNote, context);
        gwSwitchDeal.init();
        // The cached route version is given to the helper after init, and the adapter is notified
        // so the rows reflect it.
        gwSwitchDeal.gwVerEntity = dservice.getRouteFromCache(DeviceTypeEnum.ROUTE_VERSION);
        gwSwitchDeal.adapter.notifyDataSetChanged();
        mPtrflvGw.setOnRefreshListener(new Mode2Listener());
        // When the helper reports that gateway data is needed, a refresh is triggered in code;
        // otherwise the existing list is reordered so the current gateway comes first.
        if (GwSwitchDeal.isNeedGetGwData()) {
            mPtrflvGw.doPullRefreshing(true, 200);
        } else {
            gwSwitchDeal.putCurGwToFirst();
            
        }
        super.show();
    }
    
    @Override
    public void dismiss() {
        // Stopping the search also ends the polling thread's loop, so neither outlives the dialog.
        if (null != gwSwitchDeal) {
            gwSwitchDeal.stopSearch();
        }
        super.dismiss();
    }
    
    @Override
    protected void onStop() {
        KJLoger.debug("---------dialog stop");
        if (null != gwSwitchDeal) {
            gwSwitchDeal.stopSearch();
        }
        super.onStop();
    }
    
    /*****************
     * 内部类定义*开始
     *****************/
    class Mode2Listener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // 下拉刷新的操作,并且获得切换需要的数据
            gwSwitchDeal.getResumeData();
            // The thread waits for the search that getResumeData starts and only then closes the
            // refresh header.
            new GetSearchGwData().start();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullDownResetHeader(PullToRefreshBase<ListView> refreshView) {
            // Resetting the header stops the search, which also ends any polling thread.
            if (null != gwSwitchDeal) {
                gwSwitchDeal.stopSearch();
            }
        }

    }
    
    private class GetSearchGwData extends Thread {

        @Override
        public void run() {
            // Polls every 500 ms while the helper exists and is searching; an interrupt is
            // swallowed and polling continues. A search that ends after 1.2 s completes the header
            // at about 1.5 s.
            while (null != gwSwitchDeal && gwSwitchDeal.isSearching) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            }
            mPtrflvGw.onPullDownRefreshComplete();
        }

    }
    /*****************
     * 内部类定义*结束
     *****************/
}
