/*
 * Shows a pull-to-refresh list of gateways and hands the list view and the note views to a
 * GwSwitchDeal, which does the loading, searching and request handling. A pull-down calls
 * getResumeData and starts a helper thread that polls gwSwitchDeal.isSearching and ends the
 * refresh state once it turns false. Results that AsyncActivity delivers to success and failed are
 * forwarded unchanged to the same GwSwitchDeal. On destroy the search is stopped, the static
 * online and offline gateway lists are emptied, and the connectivity receiver registered in
 * initWidget is unregistered. The top bar's right button switches to remote login mode and opens
 * the login screen.
 */
package com.h3c.shome.app.ui.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h3c.shome.app.R;
import com.h3c.shome.app.business.BusinessRequestType;
import com.h3c.shome.app.common.TopBarVisiEnum;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshBase;
import com.h3c.shome.app.common.widget.pullrefresh.PullToRefreshListView;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.websocket.NetWorkStateService;
import com.h3c.shome.app.ui.AsyncActivity;
import com.h3c.shome.app.ui.route.GwSwitchDeal;

import org.kymjs.kjframe.ui.BindView;

public class SearchGwListActivity extends AsyncActivity {

    @BindView(id = R.id.searchgwlist_tb_topbar)
    RelativeLayout mRlTopbar;
    @BindView(id = R.id.searchgwlist_ll_note)
    LinearLayout mLlNote;
    @BindView(id = R.id.searchgwlist_tv_note)
    TextView mTvNote;
    ListView mLvGwListView;

    @BindView(id = R.id.searchgwlist_ptrlv_gw)
    PullToRefreshListView mPtrflvGw;

    View mVDivider;

    private GwSwitchDeal gwSwitchDeal;

    private NetWorkStateService netWorkStateService;

    /**
     * Background waiter that ends the refresh only after the search finishes, checking every 500
     * ms; a null gwSwitchDeal ends the wait at once, and an interruption is ignored so polling
     * just continues.
     */
    private class GetSearchGwData extends Thread {
        // 不管获取数据是否成功，都结束下拉刷新
        public void run()
        {
            // 等待网关搜索结束
            while((gwSwitchDeal != null) && gwSwitchDeal.isSearching){
                try{
                    Thread.sleep(500);
                }catch (InterruptedException e){}
            }
            // 结束下拉刷新状态
            mPtrflvGw.onPullDownRefreshComplete();
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_serach_gwlist);
    }

    @Override
    public void initWidget() {
        initTopbar();
        mPtrflvGw.setPullLoadEnabled(false);
        mPtrflvGw.setScrollLoadEnabled(false);
        mPtrflvGw.setPullRefreshEnabled(true);
        mLvGwListView = mPtrflvGw.getRefreshableView();
        // The refresh listener and onResume call gwSwitchDeal without a null check, so it has to
        // be created here before either of them runs.
        gwSwitchDeal = new GwSwitchDeal(mLvGwListView, mLlNote, mTvNote, SearchGwListActivity.this);
        gwSwitchDeal.init();
        mPtrflvGw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                gwSwitchDeal.getResumeData();
                // getResumeData is called first, so the waiter thread sees isSearching while the
                // search it started is still running.
                new GetSearchGwData().start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //不会执行到此处
            }

            @Override
            public void onPullDownResetHeader(PullToRefreshBase<ListView> refreshView) {
                if (gwSwitchDeal != null) {
                    // Stopping the search here ends the gateway search whenever the pull-down
                    // header is reset.
                    gwSwitchDeal.stopSearch();
                }
            }
        });
        // When gateway data is needed, the pull-down refresh is started by code; otherwise the
        // list already held is reordered with putCurGwToFirst.
        if (GwSwitchDeal.isNeedGetGwData()) {
            mPtrflvGw.doPullRefreshing(true, 200);
        } else {
            gwSwitchDeal.putCurGwToFirst();
        }
        // 注册网络监听广播
        IntentFilter netChangeFilter = new IntentFilter();
        netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netWorkStateService = new NetWorkStateService();
        // The static state of NetWorkStateService is initialised and the login result is set to
        // true before the receiver starts getting connectivity broadcasts.
        NetWorkStateService.init();
        NetWorkStateService.setLoginResult(true);
        registerReceiver(netWorkStateService, netChangeFilter);
    }

    private void initTopbar() {
        int layoutId = R.id.searchgwlist_tb_topbar;

        mRlTopbar.setBackgroundColor(getResources().getColor(R.color.color_main_top_blue));
        String title = getResources().getString(R.string.local_gwlist);

        TextView mTvRight = (TextView) mRlTopbar.findViewById(R.id.topbar_tv_right);
        mTvRight.setText(getResources().getString(R.string.login_remote));

        android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
            public void onClick(View v)
            {
                switch (v.getId()) {
                    case R.id.topbar_rl_right:
                        remoteLogin();
                        break;
                }
            }
        };
        setTopBar(layoutId, title, listener, TopBarVisiEnum.ONLY_RIGHT_TV_VISIBILITY);
    }

    @Override
    protected void onDestroy() {
        if (gwSwitchDeal != null) {
            gwSwitchDeal.stopSearch();
        }
        // These lists are static, so they outlive this activity; clearing them means the next
        // opening of the screen starts empty.
        GwSwitchDeal.onLineGwList.clear();
        GwSwitchDeal.offLineGwList.clear();
        super.onDestroy();
        // The null check and the reset to null stop a second unregister of the same receiver.
        if (netWorkStateService != null) {
            unregisterReceiver(netWorkStateService);
            netWorkStateService = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen puts loginMode back to local, which undoes the remote mode
        // set by remoteLogin.
        AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION;
        if (GwSwitchDeal.isNeedGetGwData()) {
            gwSwitchDeal.getResumeData();
        } else {
            gwSwitchDeal.putCurGwToFirst();
        }
    }

    @Override
    public void success(BusinessRequestType reqType, Object resultObj) {
        gwSwitchDeal.success(reqType, resultObj);
    }
    @Override
    public void failed(BusinessRequestType reqType, int errorNo, String strMsg) {
        gwSwitchDeal.failed(reqType, errorNo, strMsg);
    }

    private void remoteLogin() {
        // The mode is switched before the login screen starts, so that screen works in remote
        // mode.
        AbsSmartHomeHttp.loginMode = AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_REMOTE;
        Intent exitIntent = new Intent("LoginActivity");
        startActivity(exitIntent);
    }
}
