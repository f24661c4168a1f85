/*
 * Small working replacement for KJFrameForAndroid's SystemTool, written from the app's callers
 * (LogFileMgr).
 */
package org.kymjs.kjframe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** System helpers. */
public final class SystemTool {

    private SystemTool() {
    }

    /** The current date and time in the given SimpleDateFormat pattern. */
    public static String getDataTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
