package com.h3c.shome.app;

import android.os.Environment;

import com.h3c.shome.app.data.db.AbsSmartHomeDB;
import com.h3c.shome.app.ui.AppContext;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone that the tests run the app on (robolectric.properties names it): its SD card is
 * mounted, then the app starts as AppContext. Robolectric keeps static fields from one test to the
 * next in the same process, so the database holder starts empty as in a new process.
 */
public class PhoneApp extends AppContext {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field db = AbsSmartHomeDB.class.getDeclaredField("ashDB");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
