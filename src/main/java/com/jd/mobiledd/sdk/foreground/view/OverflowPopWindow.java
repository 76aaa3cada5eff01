/*
 * Wraps a PopupWindow around a supplied content view, sized either to half the screen width plus
 * 50 or to explicit dimensions, focusable and dismissed by outside touches. Each show method
 * toggles: it shows the window when it is hidden and dismisses it when it is already showing.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jd.mobiledd.sdk.utils.ScreenUtils;
import com.jd.mobiledd.sdk.R;

public class OverflowPopWindow extends PopupWindow {

	private View mConentView;
	/**
	 * Read once when the class is first initialized, so later screen size changes are not
	 * reflected.
	 */
	private static int sScreenWidth = ScreenUtils.getScreenWidth();
	private static int sScreenHeight = ScreenUtils.getScreenHeight();

	public OverflowPopWindow(Activity context, View contentView) {
		mConentView = contentView;
		this.setContentView(mConentView);
		// For a 1080-pixel-wide screen this gives 540 + 50 = 590.
		this.setWidth(sScreenWidth / 2 + 50);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	public OverflowPopWindow(Activity context, View contentView, int width,
			int height) {
		mConentView = contentView;
		this.setContentView(mConentView);
		this.setWidth(width);
		this.setHeight(height);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	public void showPopupWindow(View view) {
		if (!this.isShowing()) {
			// Offsets right by half the anchor's layout width, e.g. 100 for a 200-wide anchor. The
			// anchor must have layout params, and for MATCH_PARENT (-1) this gives 0.
			this.showAsDropDown(view, view.getLayoutParams().width / 2, 0);
		} else {
			this.dismiss();
		}
	}
	
	public void showPopupWindow(View view, int xoff, int yoff) {
		if (!this.isShowing()) {
			this.showAsDropDown(view, xoff, yoff);
		} else {
			this.dismiss();
		}
	}
	
	public void showPopWindowAtLocation(View parent, int gravity, int x, int y){
		if (!this.isShowing()) {
			this.showAtLocation(parent, gravity, x, y);
		} else {
			this.dismiss();
		}
	}
}
