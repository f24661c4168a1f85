/*
 * Opens a server page in an embedded WebView with JavaScript, plugins, zoom and wide viewport
 * enabled, building the address from ShomeConfig.serverAddress plus /rest/magic/getApp. loadUrl
 * creates a progress dialog that the WebViewClient shows when a page starts and dismisses when it
 * finishes. Back walks the WebView history except on two router pages. Destroying this activity
 * finishes the whole activity stack and kills the app's process.
 */
package com.h3c.shome.app.ui.upgrademgr;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.h3c.shome.app.R;
import com.h3c.shome.app.common.CustomProgressDialog;
import com.h3c.shome.app.common.ShomeConfig;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.KJLoger;

public class UpgradeMgrWv extends KJActivity {
    @BindView(id = R.id.routermgr_progressbar)
    private ProgressBar      mPbWebView;
    @BindView(id = R.id.routermgr_context)
    private WebView          mWvUpgradeMgr;
    /**
     * Holds the page address; onBackPressed overwrites it with the page being left.
     */
    private String           url    = "";
    private CustomProgressDialog dialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.wv_routermgr);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        WebSettings setting = mWvUpgradeMgr.getSettings();
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);

        url = "http://" + ShomeConfig.serverAddress + "/rest/magic/getApp";


        loadUrl(url);

        if (mWvUpgradeMgr != null) {
            mWvUpgradeMgr.setWebViewClient(new WebViewClient() {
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

    public void loadUrl(final String url) {
        if (mWvUpgradeMgr != null) {
            // Each call replaces any previous dialog with a new one, which onPageStarted shows
            // rather than this method. With no WebView nothing loads and dialog stays null, so
            // both client callbacks skip it.
            dialog = new CustomProgressDialog(this,
                    R.style.CustomProgressDialog, true);
            dialog.setCLOSE_TIME(5000);
            dialog.setMessage("页面加载中，请稍后..");

            mWvUpgradeMgr.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {

        // Goes back only when history exists and the current address contains neither /mobile.asp
        // nor /router_password_mobile.asp. On those pages, or with no history, back leaves the
        // activity.
        if (mWvUpgradeMgr.canGoBack()
                && !mWvUpgradeMgr.getUrl().contains("/mobile.asp")
                && !mWvUpgradeMgr.getUrl().contains("/router_password_mobile.asp")) {
            KJLoger.debug("mWvRouterMgr.goBack() : mWvRouterMgr.getUrl() = "
                    + mWvUpgradeMgr.getUrl());
            url = mWvUpgradeMgr.getUrl();
            mWvUpgradeMgr.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        dialog = null;
        super.onDestroy();
        // After the base cleanup, every activity on the KJ stack is finished and the process
        // itself is killed, so leaving this screen ends the app.
        KJActivityStack.create().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
