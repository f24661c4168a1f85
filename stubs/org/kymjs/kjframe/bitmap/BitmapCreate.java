/*
 * Small working replacement for KJFrameForAndroid's BitmapCreate, written from the app's callers
 * (BitmapUtil, HomeFragment, SearchDevicesView).
 */
package org.kymjs.kjframe.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Makes bitmaps. */
public final class BitmapCreate {

    private BitmapCreate() {
    }

    /**
     * Decodes a drawable resource. With reqWidth and reqHeight both above 0 the image is decoded
     * at the largest power-of-two reduction that is still at least that size; with 0 it keeps its
     * full size.
     */
    public static Bitmap bitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth > 0 && reqHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= reqWidth
                    && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
