/*
 * Draws the view's image clipped to a circle, optionally in grayscale, with an optional ring
 * border. Every image setter converts the drawable to a Bitmap and calls updateShader.
 * updateShader builds a BitmapShader scaled to cover the area inside the border and centered on
 * it, and computes the fill and border radii from the current view size. onDraw then paints a
 * circle with that shader and, when borderWidth is non-zero, a stroked circle over it.
 * updateShader also reruns on size changes, and calls made before initialize are deferred through
 * the ready and pendingUpdate flags.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

public class CircleImageView extends ImageView {
	/**
	 * Only CENTER_CROP is accepted, which matches the cover-and-center math in updateShader.
	 */
	private static final ScaleType		DEFAULT_SCALE_TYPE	= ScaleType.CENTER_CROP;
	private static final Bitmap.Config	BITMAP_CONFIG		= Bitmap.Config.ARGB_8888;

	private final RectF					innerRect			= new RectF();
	private final RectF					outerRect			= new RectF();
	private final Matrix				shaderMatrix		= new Matrix();
	private Paint						paint;
	private ColorMatrix					colorMatrix;
	private final Paint					borderPaint;
	private Bitmap						bitmap;
	private BitmapShader				shader;
	private int							bitmapWidth;
	private int							bitmapHeight;
	private int							borderColor			= 0xff000000;
	private int							borderWidth			= 0;
	/**
	 * Radius of the image circle; borderRadius is the radius of the border stroke's center line.
	 */
	private float						fillRadius;
	/**
	 * Stays false until initialize runs, so updateShader calls made during the superclass
	 * constructor are only recorded in pendingUpdate.
	 */
	private boolean						ready;
	private boolean						pendingUpdate;
	private boolean						grayscale			= false;
	private float						borderRadius;

	public CircleImageView(final Context context) {
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorMatrix = new ColorMatrix();
		borderPaint = new Paint();
		initialize();
	}

	public CircleImageView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorMatrix = new ColorMatrix();
		borderPaint = new Paint();

		// Attribute index 0 is the border width in pixels and index 1 the border color; missing
		// attributes mean no border and black.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(0, 0);
		borderColor = a.getColor(1, Color.BLACK);

		a.recycle();

		initialize();
	}

	private void initialize() {
		// super is called because the overridden setScaleType only validates its argument and does
		// not store it.
		super.setScaleType(DEFAULT_SCALE_TYPE);
		ready = true;
		if (pendingUpdate) {
			updateShader();
			pendingUpdate = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return DEFAULT_SCALE_TYPE;
	}

	@Override
	public void setScaleType(final ScaleType scaleType) {
		if (scaleType != DEFAULT_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (null == this.getDrawable()) {
			return;
		}
		paint.setAntiAlias(true);
		paint.setShader(shader);
		// A saturation of 0 turns the color matrix into a grayscale filter, while 1 leaves colors
		// unchanged; the filter is rebuilt on each draw.
		if (grayscale) {
			colorMatrix.setSaturation(0);
			final ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(colorMatrixFilter);
		} else {
			colorMatrix.setSaturation(1);
			final ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(colorMatrixFilter);
		}
		// Half the width and height gives the view center, which is also the center of innerRect
		// because it is inset by borderWidth on every side.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, paint);
		if (0 != borderWidth) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		grayscale = false;
		updateShader();
	}

	@Override
	public void setImageDrawable(final Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = getBitmapFromDrawable(drawable);
		grayscale = false;
		updateShader();
	}

	/**
	 * Same as setImageDrawable but drawn in grayscale; any other image setter clears the flag
	 * again.
	 */
	public final void setGrayDrawable(final Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = getBitmapFromDrawable(drawable);
		grayscale = true;
		updateShader();
	}

	@Override
	public void setImageResource(final int resId) {
		super.setImageResource(resId);
		bitmap = getBitmapFromDrawable(getDrawable());
		grayscale = false;
		updateShader();
	}

	@Override
	public void setImageURI(final Uri uri) {
		super.setImageURI(uri);
		bitmap = getBitmapFromDrawable(getDrawable());
		grayscale = false;
		updateShader();
	}

	private static Bitmap getBitmapFromDrawable(final Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			// ColorDrawables and drawables with no intrinsic size are rendered into a single
			// pixel, which the scaling in updateShader stretches over the whole circle.
			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (final OutOfMemoryError e) {
			return null;
		}
	}

	private void updateShader() {
		if (!ready) {
			pendingUpdate = true;
			return;
		}
		if (bitmap == null) {
			return;
		}
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		outerRect.set(0, 0, getWidth(), getHeight());
		// The stroke is centered on its radius, so subtracting borderWidth keeps the ring inside
		// the view. In a 100x100 view with borderWidth 4, the border radius is 48 and the stroke's
		// outer edge reaches 50.
		borderRadius = Math.min((outerRect.height() - borderWidth) / 2, (outerRect.width() - borderWidth) / 2);
		innerRect.set(borderWidth, borderWidth, outerRect.width() - borderWidth, outerRect.height() - borderWidth);
		// Continuing that example, innerRect spans 4 to 96, which is 92 pixels, so the image
		// circle has radius 46.
		fillRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);
		shaderMatrix.set(null);
		float scale;
		float dx = 0;
		float dy = 0;
		// Compares aspect ratios without division. A bitmap wider than innerRect is scaled to fit
		// its height and shifted left by half the overflow; otherwise it fits the width and is
		// shifted up. For a 200x100 bitmap in the 92-pixel square, scale is 0.92 and dx is -46.
		if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
			scale = innerRect.height() / bitmapHeight;
			dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = innerRect.width() / bitmapWidth;
			dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
		}
		shaderMatrix.setScale(scale, scale);
		// dx and dy are rounded by adding 0.5 and truncating, then offset by borderWidth so the
		// image starts inside the border: dx of -46 gives (int)(-45.5) = -45, plus 4 is -41.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
		shader.setLocalMatrix(shaderMatrix);
		invalidate();
	}
}
