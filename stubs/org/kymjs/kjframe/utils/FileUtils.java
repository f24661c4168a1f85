/*
 * Small working replacement for KJFrameForAndroid's FileUtils, written from the app's callers
 * (LogFileMgr, AboutAppActivity).
 */
package org.kymjs.kjframe.utils;

import android.os.Environment;

import java.io.File;

/** Files on the external storage. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Whether the external storage is mounted and writable. */
    public static boolean checkSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file fileName in the folder folderPath of the external storage. The folder is created
     * if missing; the file itself is not.
     */
    public static File getSaveFile(String folderPath, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), folderPath);
        folder.mkdirs();
        return new File(folder, fileName);
    }
}
