// Stand-in for the lvrenyang label-printer SDK's ImageProcessing: resizes a bitmap, turns ARGB
// pixels to gray, gray to black/white at a fixed threshold of 128, and packs black/white pixels
// into printer raster rows (8 pixels a byte, bit 7 leftmost, 1 = black).
package com.lvrenyang.io;

import android.graphics.Bitmap;

public class ImageProcessing {

    /** Gray values below this print black. */
    public static final int THRESHOLD = 128;

    /** Scales by the two factors; the result is at least 1x1. */
    public static Bitmap resizeImage(Bitmap bitmap, float scaleW, float scaleH) {
        int w = Math.round(bitmap.getWidth() * scaleW);
        int h = Math.round(bitmap.getHeight() * scaleH);
        return resizeImage(bitmap, w, h);
    }

    /** Scales to w x h; the result is at least 1x1. */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, w), Math.max(1, h), true);
    }

    /**
     * Luminance (r*299 + g*587 + b*114) / 1000 of each pixel, 0..255 stored as a byte. A pixel
     * that is not opaque is first laid over white paper, so a transparent background stays white.
     */
    public static byte[] GrayImage(int[] pixels) {
        byte[] gray = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = (p >>> 24) & 0xff;
            int r = overWhite((p >> 16) & 0xff, a);
            int g = overWhite((p >> 8) & 0xff, a);
            int b = overWhite(p & 0xff, a);
            gray[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
        }
        return gray;
    }

    /** mono[i] = true (black) where the unsigned gray value is below THRESHOLD. */
    public static void format_K_threshold(int w, int h, byte[] gray, boolean[] mono) {
        int n = w * h;
        for (int i = 0; i < n; i++) {
            mono[i] = (gray[i] & 0xff) < THRESHOLD;
        }
    }

    /** Rows of (w + 7) / 8 bytes (w / 8 when w is a multiple of 8); bit 7 is the leftmost pixel. */
    public static byte[] Image1ToRasterData(int w, int h, boolean[] mono) {
        int rowBytes = (w + 7) / 8;
        byte[] data = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (mono[y * w + x]) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    private static int overWhite(int c, int alpha) {
        return (c * alpha + 255 * (255 - alpha)) / 255;
    }
}
