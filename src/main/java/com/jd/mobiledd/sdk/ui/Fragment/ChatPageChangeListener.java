/*
 * Keeps the page-indicator images under the smiley pager in step with the selected page; the
 * scroll callbacks only log.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.Logger;

final class ChatPageChangeListener implements ViewPager.OnPageChangeListener {
    final FragmentChatBottom bottom;


    ChatPageChangeListener(FragmentChatBottom parent) {
        this.bottom = parent;
    }


    //当子页面被选中时,改变底部tag的的图片为选中态的图片
    @Override
    public final void onPageSelected(int index) {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onPageSelected() ------>");
        // Exactly one indicator gets the pressed image, the one whose index equals the selected
        // page. For example, with 3 pages and page 1 selected, 0 and 2 are normal and 1 is
        // pressed. An index past the list marks none as pressed.
        for (int i = 0; i < bottom.smileyImageViews.size(); i++) {
            if (index != i) {
                ((ImageView) bottom.smileyImageViews.get(i)).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
            } else {
                ((ImageView) bottom.smileyImageViews.get(i)).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
            }
        }
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onPageSelected() ------");
    }

    @Override
    public final void onPageScrolled(int index, float position, int offsetPixcel) {
        // Called repeatedly while a page is dragged; it only logs and changes no indicator.
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onPageScrolled() ------>");
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onPageScrolled() ------");
    }

    @Override
    public final void onPageScrollStateChanged(int index) {
        // Only logs; indicator updates wait for onPageSelected.
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onPageScrollStateChanged() ------>");
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onPageScrollStateChanged() ------");
    }
}
