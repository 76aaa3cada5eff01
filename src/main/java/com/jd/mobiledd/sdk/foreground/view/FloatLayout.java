/*
 * Lays children out in lines along a main axis, either horizontal or vertical. A new line starts
 * when the next child would pass the available space or when its LayoutParams ask for a break.
 * onMeasure does all the placement: it measures each visible child, stores that child's top-left
 * corner in its LayoutParams and sums the extents to size the layout. onLayout only reads the
 * stored positions back. The spacing after a child comes from its own LayoutParams when set there,
 * otherwise from the layout's horizontal and vertical spacing attributes.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mobiledd.sdk.R;

public class FloatLayout extends ViewGroup {

	private static final int HORIZONTAL = 0;

	/**
	 * Per-child options: a forced line break and spacing overrides, plus the position computed
	 * while measuring.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		
		private static int UNSET_VALUE = -1;
		
		private boolean breakLine = false;
		
		/**
		 * onMeasure uses these as the horizontal and vertical spacing after this child, in place
		 * of the layout's spacing; -1 means unset.
		 */
		private int customWidth = UNSET_VALUE;
		private int customHeight = UNSET_VALUE;
		
		/**
		 * Written by onMeasure and read by onLayout, so they are valid only after a measure pass.
		 */
		private int posX;
		private int posY;
		

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Attribute index 0 is the break flag; indexes 1 and 2 are the horizontal and vertical
			// spacing overrides.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLayout_LayoutParams);
			try {
				customWidth = a.getDimensionPixelSize(1, UNSET_VALUE);
				customHeight = a.getDimensionPixelSize(2, UNSET_VALUE);
				breakLine = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
		
		public final boolean hasCustomWidth() {
			return customWidth != UNSET_VALUE;
		}
		
		public final boolean hasCustomHeight() {
			return customHeight != UNSET_VALUE;
		}
		
		public final void setPosition(int x, int y) {
			posX = x;
			posY = y;
		}
		

	}

	public FloatLayout(Context context) {
		this(context, null);
	}

	public FloatLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FloatLayout);
		horizontalSpacing = ta.getDimensionPixelSize(1, 0);
		verticalSpacing = ta.getDimensionPixelSize(2, 0);
		// Index 0 is the orientation, where 0 means horizontal and any other value vertical;
		// indexes 1 and 2 are the spacings.
		orientation = ta.getInteger(0, HORIZONTAL);
		ta.recycle();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}
	
	
	// By default they are orientation horizontal and no spacing
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int orientation = 0;
	

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Space available inside the padding; it limits a line only when the main-axis mode is not
		// UNSPECIFIED.
		final int widthLimit = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
		final int heightLimit = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		final int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		
		final int mainLimit;
		final int mainSpecMode;
		
		if (orientation == HORIZONTAL) {
			mainLimit = widthLimit;
			mainSpecMode = widthSpecMode;
		} else {
			mainLimit = heightLimit;
			mainSpecMode = heightSpecMode;
		}
		
		// mainSize is the running extent of the current line, including the spacing after its last
		// child. crossSize is the largest child-plus-cross-spacing in the line and is added to
		// crossStartPos when a new line begins; lineCrossSize is the same value without spacing.
		int mainSize = 0;
		int mainStartPos = 0;
		
		int crossSize = 0;
		int lineCrossSize = 0;
		int crossStartPos = 0;
		
		// Largest main extent of any child and cross extent up to the last line
		int maxMainSize = 0;
		int totalCrossSize = 0;
		
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			
			LayoutParams childLayout = (LayoutParams) child.getLayoutParams();
			child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), childLayout.width),
                      getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), childLayout.height));
			
			final int childSpacingX = childLayout.hasCustomWidth() ?
					childLayout.customWidth : horizontalSpacing;
			final int childSpacingY = childLayout.hasCustomHeight() ?
					childLayout.customHeight : verticalSpacing;
			
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();
			
			final int spacingMain;			// Spacing for main orientation
			final int spacingCross;		// Spacing for opposite main orienation
			final int dimMain;				// Dimension for the main orientation
			final int dimCross;			// Dimension for the opposite main orientation
			
			if (orientation == HORIZONTAL) {
				spacingMain = childSpacingX;
				spacingCross = childSpacingY;
				dimMain = childWidth;
				dimCross = childHeight;
			} else {
				spacingMain = childSpacingY;
				spacingCross = childSpacingX;
				dimMain = childHeight;
				dimCross = childWidth;
			}
			
			// The test counts the previous child's trailing spacing but not the new child's own.
			// With a limit of 300, widths of 100 and spacing of 10, the first two children start
			// at 0 and 110, leaving mainSize at 220. The third would need 320, so it moves to a
			// new line at 0.
			final boolean breakLine = childLayout.breakLine ||
					(mainSpecMode != View.MeasureSpec.UNSPECIFIED && mainSize + dimMain > mainLimit);
						
			if (breakLine) {
				mainStartPos = 0;
				mainSize = dimMain + spacingMain;

				// A forced break on the first child adds 0 to crossStartPos, since crossSize is
				// still 0.
				lineCrossSize = dimCross;
				
				crossStartPos += crossSize;
				crossSize = dimCross + spacingCross;
			} else {
				mainStartPos = mainSize;
				mainSize += dimMain + spacingMain;
				
				lineCrossSize = Math.max(lineCrossSize, dimCross);
				crossSize = Math.max(crossSize, dimCross + spacingCross);
			}
			
			
			final int posX;
			final int posY;
			if (orientation == HORIZONTAL) {
				posX = getPaddingLeft() + mainStartPos;
				posY = getPaddingTop() + crossStartPos;
			} else {
				posX = getPaddingLeft() + crossStartPos;
				posY = getPaddingTop() + mainStartPos;
			}
			
			childLayout.setPosition(posX, posY);
			
			// These extents leave out trailing spacing, so the last child in a line and the last
			// line add no space at the far edge.
			maxMainSize = Math.max(maxMainSize, mainStartPos + dimMain);
			totalCrossSize = crossStartPos + lineCrossSize;
		}
		
		final int width;
		final int height;
		
		if (orientation == HORIZONTAL) {
			width = getPaddingLeft() + getPaddingRight() + maxMainSize;
			height = totalCrossSize + getPaddingBottom() + getPaddingTop();
		} else {
			// In vertical mode these two variables hold the view's height and width respectively,
			// and the swapped call below passes each one to its matching spec.
			width = getPaddingBottom() + getPaddingTop() + maxMainSize;
			height = totalCrossSize + getPaddingLeft() + getPaddingRight();
		}
		
		if (orientation == HORIZONTAL) {
			// resolveSize keeps the content size unless the spec is EXACTLY or the size exceeds an
			// AT_MOST limit.
			super.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		} else {
			super.setMeasuredDimension(resolveSize(height, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			
			LayoutParams childLayout = (LayoutParams) child.getLayoutParams();
			
			// Positions come from the last onMeasure and already include padding, so l, t, r and b
			// are not needed.
			final int left = childLayout.posX;
			final int right = left + child.getMeasuredWidth();
			final int top = childLayout.posY;
			final int bottom = top + child.getMeasuredHeight();
			
			child.layout(left, top, right, bottom);
		}
		
	}
	
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
	    // When this returns false, children added with other LayoutParams are converted through
	    // generateLayoutParams, which onMeasure and onLayout rely on because they cast to this
	    // class.
	    return p instanceof LayoutParams;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

}
