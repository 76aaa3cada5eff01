/*
 * Wraps a content view in a PopupWindow of the given size that takes focus, accepts touches
 * outside itself, has a fully transparent background and uses the AnimationPreview style for
 * showing and hiding.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;

public final class CustomPopupWindow extends PopupWindow {

    private View				contentView;
    private static int			viewWidth			= ForegroundAppSetting.getInstance().screenHeight;
    private static int			viewHeight			= ForegroundAppSetting.getInstance().screenWidth;

    public CustomPopupWindow(View contentView, int w, int h) {
        this.contentView = contentView;
        setContentView(this.contentView);
        setWidth(w);
        setHeight(h);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Fully transparent, so only the content view's own background is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        setAnimationStyle(R.style.AnimationPreview);
    }
}
