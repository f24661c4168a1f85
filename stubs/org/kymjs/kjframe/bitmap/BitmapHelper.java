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

    /**
     * A copy of src scaled to width x height pixels; src itself when it is null or a size is not
     * positive (a grid binds its first item while measuring, before it has a size).
     */
    public static Bitmap scaleWithWH(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
