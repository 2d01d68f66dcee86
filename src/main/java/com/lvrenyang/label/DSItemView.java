package com.lvrenyang.label;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base view of a label item. Position and size are kept in millimetres; the view's size in pixels
 * is mm / 25.4 * dpi * scale.
 */
public abstract class DSItemView extends View {
	
	protected DSItemType itemType;
	protected String itemName;
	protected double mmx;
	protected double mmy;
	protected double mmw;
	protected double mmh;
	protected double dpiw;
	protected double dpih;
	protected double scale;
	
	public DSItemView(Context context, DSItemType itemType) {
		super(context);
		this.itemType = itemType;
		this.scale = 1;
	}
	
	public void setItemDpi(double dpiw, double dpih) {
		this.dpiw = dpiw;
		this.dpih = dpih;
	}
	
	public void setItemPosition(double mmx, double mmy) {
		this.mmx = mmx;
		this.mmy = mmy;
	}
	
	public void setItemScale(double scale) {
		this.scale = scale;
	}
	
	/**
	 * Keeps the size in mm and sizes the view in pixels through its LayoutParams.
	 */
	public void setItemSize(double mmw, double mmh) {
		this.mmw = mmw;
		this.mmh = mmh;
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(0, 0);
		}
		// Rounded, so that a size computed back from a pixel count gives that count again.
		lp.width = (int) Math.round(mmw / 25.4 * dpiw * scale);
		lp.height = (int) Math.round(mmh / 25.4 * dpih * scale);
		setLayoutParams(lp);
		requestLayout();
	}
	
	public double getItemDpiW() {
		return dpiw;
	}
	
	public double getItemDpiH() {
		return dpih;
	}
	
	public double getItemPositionMmx() {
		return mmx;
	}
	
	public double getItemPositionMmy() {
		return mmy;
	}
	
	/**
	 * The printer command bytes that draw this item.
	 */
	protected abstract byte[] cmdBytes();
}
