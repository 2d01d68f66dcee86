// Stand-in for the USB receipt printer SDK's Utils: scales an image to a given width, keeping
// its aspect ratio.
package com.printer.sdk.utils;

import android.graphics.Bitmap;

public class Utils {

    public static Bitmap zoomImage(Bitmap bitmap, int width) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
            return bitmap;
        }
        long h = Math.round((double) bitmap.getHeight() * width / bitmap.getWidth());
        int height = (int) Math.max(1, h);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
