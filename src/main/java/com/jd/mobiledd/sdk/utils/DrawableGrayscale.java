/*
 * Returns drawables that draw in grayscale, either loaded from a resource id or wrapped around a
 * bitmap, by giving them a color filter built from a zero-saturation ColorMatrix.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableGrayscale {

	/** 把Resource ID资源转换成灰度 */
	public static Drawable grayscaleFromResource(Context context, int id) {
		Drawable originalDrawable = context.getResources().getDrawable(id);
		// mutate() gives this drawable its own state, so the filter doesn't gray out other
		// drawables loaded from the same resource.
		originalDrawable.mutate();

		ColorMatrix grayscaleMatrix = new ColorMatrix();
		// Saturation 0 maps each pixel's RGB to a single luminance-weighted gray.
		grayscaleMatrix.setSaturation(0);

		ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(
				grayscaleMatrix);
		originalDrawable.setColorFilter(grayscaleFilter);

		return originalDrawable;
	}

	/** 把Bitmap对象转换成灰度值 */
	public static Drawable grayscaleFromBitmap(Context context, Bitmap bm) {
		// The bitmap's pixels are not changed; the filter is applied when the drawable is drawn.
		Drawable originalDrawable = new BitmapDrawable(context.getResources(),
				bm);
		originalDrawable.mutate();

		ColorMatrix grayscaleMatrix = new ColorMatrix();
		grayscaleMatrix.setSaturation(0);
		ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(
				grayscaleMatrix);
		originalDrawable.setColorFilter(grayscaleFilter);

		return originalDrawable;
	}
}
