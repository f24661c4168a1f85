/*
 * Small working replacement for KJFrameForAndroid's KJLoger, written from the app's callers.
 */
package org.kymjs.kjframe.utils;

import android.util.Log;

/**
 * The app's debug log. IS_DEBUG sends entries to logcat; IS_SAVE_TO_FILE also appends them to the
 * log file through LogFileMgr.
 */
public final class KJLoger {

    private static final String TAG = "KJLoger";

    /** Whether debug entries go to logcat. */
    public static boolean IS_DEBUG = true;

    /** Whether debug entries are also appended to the log file. */
    public static boolean IS_SAVE_TO_FILE = false;

    private KJLoger() {
    }

    public static void debug(String msg) {
        debug(msg, null);
    }

    public static void debug(String msg, Throwable tr) {
        if (IS_DEBUG) {
            if (tr == null) {
                Log.d(TAG, String.valueOf(msg));
            } else {
                Log.d(TAG, String.valueOf(msg), tr);
            }
        }
        if (IS_SAVE_TO_FILE) {
            // One writer at a time, so entries from several threads do not mix in the file.
            synchronized (KJLoger.class) {
                LogFileMgr.saveLog(msg, tr);
            }
        }
    }
}
