/*
 * Holds only public fields, with no logic: a text item's placement in millimetres, its dpi and
 * scale, font, spacing, direction and stretch settings, and the text itself.
 */
package com.lvrenyang.label;

/**
 * A plain copy of a text item's state, filled by DSItemText.getViewData().
 */
public class DSItemTextData {
	
	public DSItemType itemType;
	public String itemName;
	public double mmx;
	public double mmy;
	public double mmw;
	public double mmh;
	public double dpiw;
	public double dpih;
	public double scale;
	
	public float fTextSize;
	public boolean bBold;
	public boolean bUnderline;
	public double mmOuterWidth;
	public float fSpacingMult;
	public float fSpacingAdd;
	
	public int nDirection;
	public double fWidthScale;
	public double fHeightScale;
	
	public String mStr;
}
