package com.h3c.shome.app.common;

import android.widget.Toast;

import com.h3c.shome.app.ui.AppContext;

/**
 * Toast helpers on the application context, so callers need no activity.
 */
public class ViewInject {

    private ViewInject() {
    }

    /**
     * Shows msg for a short time.
     */
    public static void toast(String msg) {
        Toast.makeText(AppContext.applicationContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows msg for a long time.
     */
    public static void longToast(String msg) {
        Toast.makeText(AppContext.applicationContext, msg, Toast.LENGTH_LONG).show();
    }
}
