package com.h3c.shome.app.ui.route;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.data.http.AbsSmartHomeHttp;
import com.h3c.shome.app.data.http.LocalModeHttp;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 路由管理WebView页面
 */
public class RouterMgrWv extends KJActivity {

    @BindView(id = R.id.routermgr_progressbar)
    private ProgressBar mPbWebView;

    @BindView(id = R.id.routermgr_context)
    private WebView mWvRouterMgr;

    /**
     * Set by onBackPressed to the page being left. initWidget builds the start address in its own
     * local variable instead.
     */
    private String url = "";

    private CustomProgressDialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.wv_routermgr);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        WebSettings setting = mWvRouterMgr.getSettings();
        // Turns on JavaScript, plugins and zoom for the router's pages.
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true); // 显示放大缩小 controler

        // Casts the local-mode HTTP instance to LocalModeHttp to get the gateway IP.
        String url = "http://" + ((LocalModeHttp)AbsSmartHomeHttp.getInstance(AbsSmartHomeHttp.LoginModeEnum.CTRL_MODEL_LOCATION)).getLocalServerIp();
        loadUrl(url);
        // The dialog is never shown directly; only onPageStarted shows it, and only if it exists
        // and is hidden.
        if (mWvRouterMgr != null) {
            mWvRouterMgr.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (dialog != null && dialog.isShowing()) {
                         dialog.dismiss();
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    super.onPageStarted(view, url, favicon);
                }
            });
        }
    }

    public void loadUrl(String url) {
        if (mWvRouterMgr != null) {
            // Each call replaces the previous dialog with a new one, using a 5000 ms close time
            // and a fixed loading message.
            dialog = new CustomProgressDialog(this, R.style.CustomProgressDialog, true);
            dialog.setCLOSE_TIME(5000L);
            dialog.setMessage("\u9875\u9762\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
            mWvRouterMgr.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back in history only when there is history and the URL contains neither
        // "/mobile.asp" nor "/router_password_mobile.asp". Otherwise back closes the activity.
        if (mWvRouterMgr.canGoBack() && !mWvRouterMgr.getUrl().contains("/mobile.asp") && !mWvRouterMgr.getUrl().contains("/router_password_mobile.asp")) {
            KJLoger.debug("mWvRouterMgr.goBack() : mWvRouterMgr.getUrl() = " + mWvRouterMgr.getUrl());
            url = mWvRouterMgr.getUrl();
            mWvRouterMgr.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the reference so any later page callback skips the dialog, because both callbacks
        // check for null first.
        dialog = null;
        super.onDestroy();
    }

}
