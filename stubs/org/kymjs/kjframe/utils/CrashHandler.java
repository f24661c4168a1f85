/*
 * Small working replacement for KJFrameForAndroid's CrashHandler, written from the app's callers
 * (AppContext).
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.util.Log;

/**
 * Handler of uncaught exceptions: it logs the crash to logcat and to the log file (LogFileMgr),
 * then hands the exception on to the handler that was installed before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /** Installs a CrashHandler as the default handler of uncaught exceptions. */
    public static CrashHandler create(Context context) {
        CrashHandler handler = new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String msg = "uncaught exception in thread " + thread.getName();
        try {
            Log.e("CrashHandler", msg, ex);
            synchronized (KJLoger.class) {
                LogFileMgr.saveLog(msg, ex);
            }
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
