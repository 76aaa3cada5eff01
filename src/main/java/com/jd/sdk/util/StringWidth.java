/*
 * Measures display width: each character from Greek capital alpha up to the fullwidth yen sign
 * counts 2, each other character counts 1, and a width of at most 100 is short enough.
 */
package com.jd.sdk.util;

public final class StringWidth {
	public static boolean isShortEnough(String str) {
		return getDisplayWidth(str) <= 100;
	}

	public static int getDisplayWidth(String str) {
		int strWidth = 0;
		for (int i = 0; i < str.length(); i++) {
			// Each char is tested alone, so "ab" plus two CJK characters gives 1+1+2+2=6. A null
			// string throws NullPointerException.
			if (str.substring(i, i + 1).matches("[Α-￥]")) {
				strWidth += 2;
			} else {
				strWidth++;
			}
		}
		return strWidth;
	}
}
