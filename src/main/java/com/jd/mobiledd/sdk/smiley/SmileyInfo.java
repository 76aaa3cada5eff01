package com.jd.mobiledd.sdk.smiley;

/**
 * One row of the smiley download list: the text shown and the icon drawn beside it.
 */
public final class SmileyInfo {
	public String name;
	public int iconResId;
}
