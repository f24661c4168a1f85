/*
 * Small working replacement for KJFrameForAndroid's BitmapHelper, written from the app's callers
 * (AdapterRouterSettingGridView).
 */
package org.kymjs.kjframe.bitmap;

import android.graphics.Bitmap;

/** Bitmap transformations. */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /** A copy of src scaled to width x height pixels; null when src is null. */
    public static Bitmap scaleWithWH(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
