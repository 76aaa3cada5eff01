/*
 * Returns grayscale versions of a drawable resource or a bitmap by setting a
 * ColorMatrixColorFilter with saturation 0. Both overloads follow the same steps and differ only
 * in where the drawable comes from.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
	
	public static Drawable setGrayScale(Context context,int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// mutate() gives this drawable its own state, so the gray filter does not also tint other
		// drawables loaded from the same resource.
		drawable.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		// Saturation 0 turns each pixel into its luminance gray and keeps alpha.
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public static Drawable setGrayScale(Context context,Bitmap bitmap) {
		Drawable drawable = new BitmapDrawable(context.getResources(),bitmap);
		drawable.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}
}
