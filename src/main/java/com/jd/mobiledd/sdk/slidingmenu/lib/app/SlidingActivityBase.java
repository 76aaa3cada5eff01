/*
 * Declares what an implementer offers for a sliding menu: setting the view placed behind the
 * content, showing the main or secondary menu, toggling, returning to the content, and handing out
 * the SlidingMenu itself.
 */
package com.jd.mobiledd.sdk.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.jd.mobiledd.sdk.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

    public abstract void setBehindContentView(int layoutResID);

    public abstract void setBehindContentView(View view);

    public abstract void setBehindContentView(View view,
            android.view.ViewGroup.LayoutParams layoutParams);

    public void setSlidingActionBarEnabled(boolean enable);

    public void showMenu();

    public void showSecondaryMenu();

    public void toggle();

    public void showContent();

    public SlidingMenu getSlidingMenu();
}
