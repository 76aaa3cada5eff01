/*
 * Keeps the pager's dot indicators in step with the selected page. On each selection, the
 * ImageView at the selected index gets the pressed drawable and every other one gets the normal
 * drawable.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    final ChatFragment fragment;

    PageIndicatorListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    public final void onPageSelected(int arg0) {
        // This assumes pageIndicators holds one ImageView per page, in page order. For example,
        // selecting page 2 of 4 lights index 2 and dims 0, 1 and 3.
        for (int i = 0; i < this.fragment.pageIndicators.size(); i++) {
            if (arg0 != i) {
                ((ImageView) this.fragment.pageIndicators.get(i)).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
            } else {
                ((ImageView) this.fragment.pageIndicators.get(i)).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
            }
        }
    }

    /**
     * Scroll callbacks are empty, so the indicators change only when a page is selected.
     */
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public final void onPageScrollStateChanged(int arg0) {
    }
}
