package com.h3c.shome.app.data.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.h3c.shome.app.data.monitor.MemoryDataManager;

/**
 * 屏幕锁屏监听, registered by MainActivity for ACTION_SCREEN_OFF.
 */
public class ScreenService extends BroadcastReceiver {

    /**
     * A screen turned off counts as leaving the app: clearing isActive makes the next resumed
     * activity ask for the gesture password, if one is set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            MemoryDataManager.isActive = false;
        }
    }
}
