package com.lvrenyang.label;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.StaticLayout;

/**
 * Drawing helpers for the label items.
 */
public class UIUtils {
	
	/**
	 * Draws the layout on a white ARGB_8888 bitmap of the layout's width and height, at least
	 * 1 x 1 so that an empty text still gives a bitmap.
	 */
	public static Bitmap getBitmapFromStaticLayout(StaticLayout staticLayout) {
		int width = Math.max(1, staticLayout.getWidth());
		int height = Math.max(1, staticLayout.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		staticLayout.draw(canvas);
		return bitmap;
	}
}
