/*
 * Renders a text string as a label item: a StaticLayout draws the text into a bitmap, which is
 * then stretched by the width and height scales. That bitmap, mBitmap, is what onDraw shows and
 * what cmdBytes encodes for the printer. Each setter that changes the layout rebuilds mBitmap.
 * updateSize then turns the bitmap's pixel size into millimetres for the item, and invalidate
 * redraws it. The direction, 0 to 3 quarter turns, is applied only when drawing or encoding; the
 * bitmap itself is never rotated.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lvrenyang.io.ImageProcessing;

public class DSItemText extends DSItemView {
	
	private Paint paint =  new Paint();
	private Matrix matrix =  new Matrix();
	
	private TextPaint textpaint = new TextPaint();
	private Typeface tf;
	private float fTextSize;
	private boolean bBold;
	private boolean bUnderline;
	/**
	 * Stretch factors for the rendered bitmap; the setters turn zero or negative input into 1,
	 * which keeps createBitmap's division by fWidthScale away from zero.
	 */
	protected double fWidthScale;
	protected double fHeightScale;
	private float fSpacingMult;
	private float fSpacingAdd;
	
	private String mStr;
	private int nDirection;
	/**
	 * Wrap width in millimetres at the stretched size; createBitmap divides it back by fWidthScale
	 * to get the unstretched layout width.
	 */
	private double mmOuterWidth;
	private Bitmap mBitmap;
	
	private void reloadTextPaint() {
		textpaint.setColor(Color.BLACK);
		textpaint.setTypeface(tf);
		textpaint.setTextSize(fTextSize);
		textpaint.setFakeBoldText(bBold);
		textpaint.setUnderlineText(bUnderline);
	}
	
	/**
	 * Converts the one-line text width from pixels to millimetres, including the width stretch.
	 * Example: 200 px at scale 1 and 203 dpi gives 200 × 1 / 203 × 25.4 ≈ 25.03 mm.
	 */
	private double caculateWidthMM() {
		reloadTextPaint();
		return StaticLayout.getDesiredWidth(mStr, textpaint) * fWidthScale / getItemDpiW() * 25.4;
	}
	
	private Bitmap createBitmap() {
		reloadTextPaint();
		
		// This inverts caculateWidthMM. A 200 px width can come back from the floating-point round
		// trip as 199.99…, which the int cast cuts to 199; the +1 restores 200 so one-line text is
		// not wrapped.
		int width = (int) (mmOuterWidth * getItemDpiW() / 25.4 / fWidthScale) + 1;
		StaticLayout staticLayout =
				new StaticLayout(mStr, textpaint, width, Layout.Alignment.ALIGN_NORMAL, fSpacingMult, fSpacingAdd, false);
		Bitmap bmp = UIUtils.getBitmapFromStaticLayout(staticLayout);
		bmp = ImageProcessing.resizeImage(bmp, (float)fWidthScale, (float)fHeightScale);
		return bmp;
	}
	private void updateSize() {
		// Quarter turns 1 and 3 swap width and height for the item; a direction outside 0 to 3
		// leaves the item size as it was.
		double mmWidth = mBitmap.getWidth() / getItemDpiW() * 25.4;
		double mmHeight = mBitmap.getHeight() / getItemDpiH() * 25.4;
		
		switch (nDirection) {
		case 0:
		case 2:
			setItemSize(mmWidth, mmHeight);
			break;
		case 1:
		case 3:
			setItemSize(mmHeight, mmWidth);
			break;
		}
	}
	
	public void setDirection(int nDirection) {
		if (this.nDirection != nDirection) {
			this.nDirection = nDirection;

			updateSize();
			invalidate();
		}
	}
	
	public int getDirection() {
		return nDirection;
	}
	
	public void setText(String str) {
		mStr = str;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
	
	public String getText() {
		return mStr;
	}
	
	public void setTextSize(float fSize) {
		fTextSize = fSize;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
		
	public float getTextSize() {
		return fTextSize;
	}
	
	public void setOuterWidth(double mmWidth) {
		// Zero or negative means fit the text on one line, measured from the current text and
		// font.
		mmOuterWidth = mmWidth <= 0 ? caculateWidthMM() : mmWidth;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
	
	public double getOuterWidth() {
		return mmOuterWidth;
	}
	
	public void setBold(boolean bold) {
		bBold = bold;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
	
	public boolean getBold() {
		return bBold;
	}
	
	public void setWidthScale(double widthScale) {
		fWidthScale = widthScale <= 0 ? 1 : widthScale;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
	
	public double getWidthScale() {
		return fWidthScale;
	}
	
	public void setHeightScale(double heightScale) {
		fHeightScale = heightScale <= 0 ? 1 : heightScale;
		mBitmap = createBitmap();
		
		updateSize();
		invalidate();
	}
	
	public double getHeightScale() {
		return fHeightScale;
	}

	protected DSItemText(Context context, String str, final double mmx, final double mmy, final double dpix, final double dpiy, final double scale) {
		super(context, DSItemType.TEXT);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		this.setItemDpi(dpix, dpiy);
        this.setItemPosition(mmx, mmy);
        this.setItemScale(scale);
        
        tf = Typeface.DEFAULT;
        fTextSize = 24;
        bBold = false;
        bUnderline = false;
        fSpacingMult = 1.f;
        fSpacingAdd = 0.f;
        nDirection = 0;
        fWidthScale = 1;
        fHeightScale = 1;
        
        mStr = str;
        // Runs only after the dpi and both scales are set, since caculateWidthMM and createBitmap
        // convert with them; starting at the one-line width means new text is not wrapped.
        mmOuterWidth = caculateWidthMM();
        mBitmap = createBitmap();
        
        updateSize();
	}
	
	public DSItemTextData getViewData() {
    	DSItemTextData data = new DSItemTextData();
    	
    	data.itemType = itemType;
    	data.itemName = itemName;
        data.mmx = mmx;
        data.mmy = mmy;
        data.mmw = mmw;
        data.mmh = mmh;
        data.dpiw = dpiw;
        data.dpih = dpih;
        data.scale = scale;
        data.fTextSize = fTextSize;
        data.bBold = bBold;
        data.bUnderline = bUnderline;
        data.mmOuterWidth = mmOuterWidth;
        data.fSpacingMult = fSpacingMult;
        data.fSpacingAdd = fSpacingAdd;
        
        data.nDirection = nDirection;
        data.fWidthScale = fWidthScale;
        data.fHeightScale = fHeightScale;
        
        data.mStr = mStr;
    	
    	return data;
    }
	
	protected void onDraw(Canvas canvas) {
		
		paint.reset();
		matrix.reset();
		
		float w = getWidth();
		float h = getHeight();
		
		// For quarter turns 1 and 3 the view's width holds the bitmap's height, so the target size
		// is swapped before scaling.
		float sx = (nDirection == 0 || nDirection == 2) ? w : h;
		float sy = (nDirection == 0 || nDirection == 2) ? h : w;
		matrix.postScale(sx / mBitmap.getWidth(), sy / mBitmap.getHeight());
		// postRotate turns clockwise about the origin, moving the image out of the view, and each
		// translate below brings it back. Example, direction 1: the scaled image spans x 0..h, y
		// 0..w, which after rotation becomes x −w..0, y 0..h, so shifting by w restores it.
		matrix.postRotate(nDirection * 90);
		if (nDirection == 0) {
			matrix.postTranslate(0, 0);
		}
		else if (nDirection == 1) {
			matrix.postTranslate(w, 0);
		}
		else if (nDirection == 2) {
			matrix.postTranslate(w, h);
		}
		else if (nDirection == 3) {
			matrix.postTranslate(0, h);
		}
		
		canvas.drawBitmap(mBitmap, matrix, paint);
		
		super.onDraw(canvas);
	}

	@Override
	protected byte[] cmdBytes() {
		if (null == mBitmap)
			return new byte[0];
		
		int contentW = mBitmap.getWidth();
		int contentH = mBitmap.getHeight();
		
		// Rows are rounded up to whole bytes of 8 pixels, e.g. 203 → 208; the header width and
		// raster size both use the padded value.
		int bmpW = (contentW + 7) / 8 * 8;
		int bmpH = contentH;
		int orgW = bmpW;
		int orgH = bmpH;
		
		// Millimetres to dots at the item dpi; e.g. 10 mm at 203 dpi gives (int) 79.9 = 79.
		int nDrawLeft = (int)(getItemPositionMmx() / 25.4 * getItemDpiW());
		int nDrawTop = (int)(getItemPositionMmy() / 25.4 * getItemDpiH());
		
		// The anchor moves to the corner where the bitmap's origin lands after the quarter turn,
		// matching the translations in onDraw.
		if (nDirection == 0) {
		}
		else if (nDirection == 1) {
			nDrawLeft += orgH;
		}
		else if (nDirection == 2) {
			nDrawLeft += orgW;
			nDrawTop += orgH;
		}
		else if (nDirection == 3) {
			nDrawTop += orgW;
		}
		
		// 13-byte header followed by the 1-bit raster image
		byte[] data = new byte[13 + (bmpW / 8) * bmpH];
		// Direction 0..3 becomes 0, 2, 4 or 6; only the low two bits count.
		int nRotate = (nDirection & 3) << 1;
					
		data[0] = 0x1a;
		data[1] = 0x21;
		data[2] = 0x01;
		// Each 16-bit field is written low byte first; values above 65535 lose their high bits.
		data[3] = (byte)((nDrawLeft >> 0) & 0xff);
		data[4] = (byte)((nDrawLeft >> 8) & 0xff);
		data[5] = (byte)((nDrawTop >> 0) & 0xff);
		data[6] = (byte)((nDrawTop >> 8) & 0xff);
		data[7] = (byte)((orgW >> 0) & 0xff);
		data[8] = (byte)((orgW >> 8) & 0xff);
		data[9] = (byte)((orgH >> 0) & 0xff);
		data[10] = (byte)((orgH >> 8) & 0xff);
		data[11] = (byte)(nRotate & 0xff);
		data[12] = (byte)((nRotate >> 8) & 0xff);
		
		int [] pixels = new int[bmpW * bmpH];
		
		// Example: a 203 × 40 bitmap padded to 208 wide needs 208 × 40 pixels here and 26 × 40 =
		// 1040 raster bytes, 1053 with the header.
		Bitmap bm = ImageProcessing.resizeImage(mBitmap, bmpW, bmpH);
		bm.getPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
		byte[] graypixels = ImageProcessing.GrayImage(pixels);
		boolean[] monopixels = new boolean[pixels.length];
		
		ImageProcessing.format_K_threshold(bmpW, bmpH, graypixels, monopixels);
		byte[] rasterdata = ImageProcessing.Image1ToRasterData(bmpW, bmpH, monopixels);
		System.arraycopy(rasterdata, 0, data, 13, rasterdata.length);
		
		return data;
	}
}
