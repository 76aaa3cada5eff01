/*
 * Splits a smiley list into ViewPager pages that each end in a delete button, and builds one dot
 * indicator per page. The constructor sizes pages from the screen width, inflates every page view
 * up front and fills the caller's tag list and dot container. instantiateItem fills a page's grid
 * on first use through SmileyPageAdapter2. Pages stay in pageViews, so destroyItem only detaches
 * them.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.widget.FloatLayout;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyPageAdapter extends PagerAdapter {

    private static final String TAG = SmileyPageAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, ?>> smileyList;
    private int smileyPerPage;// 每个页面上显示的表情数目
    private int pageCount;// 总的页面数
    private ArrayList<View> pageViews;// 表情内容
    private LinearLayout container;// 圆标题
    private ArrayList<ImageView> tagViews;// 当前页面的标题

    public SmileyPageAdapter(Context context, List<Map<String, ?>> smileyList,
                             LinearLayout container, ArrayList<ImageView> tagViews) {
        this.context = context;
        this.smileyList = smileyList;
        this.tagViews = tagViews;
        this.container = container;

        // 每页显示的信息个数
        smileyPerPage = ScreenUtils.getScreenWidth() / ScreenUtils.dpToPx(51f) * 5;
        smileyPerPage -= 1;// 预留一个删除按钮的空位

        // 根据总的表情个数，计算出总的页面数
        pageCount = (int) Math.ceil(this.smileyList.size() / (double) smileyPerPage);

        // Otherwise, building another adapter over the same container would leave the old dots
        // beside the new ones.
        this.container.removeAllViews();// 先全部清除

        // 将每个页面的表情添加到界面内
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        for (int i = 0; i < pageCount; i++) {
            // 每个页面使用到的View都是不同的，但是可以使用同一个inflate
            View view = LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_chat_smiley_gridview,
                    null);

            pageViews.add(view);

            // 初始化pageTag
            ImageView iv = new ImageView(context);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(p);
            iv.setPadding(0, 0, 5, 0);

            // Only the first dot starts pressed, matching page 0 being shown first.
            if (i == 0) {
                iv.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
            } else {
                iv.setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
            }

            tagViews.add(iv);
            this.container.addView(iv);

        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 移除当前位置上的页面
        View currentView = pageViews.get(position);
        container.removeView(currentView);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View currentView = pageViews.get(position);
        container.addView(currentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView = (FloatLayout) currentView.findViewById(R.id.jd_dongdong_sdk_gv_smiley);
        // Only the last page, which may be partly filled, has its grid pinned to the left; other
        // pages keep whatever gravity they already have.
        if (position == getCount() - 1) {
            ((FrameLayout.LayoutParams) gridView.getLayoutParams()).gravity = Gravity.LEFT;
            gridView.requestLayout();
        }
        // Because cached page views keep their children after destroyItem, a page shown again
        // skips rebuilding here.
        if (gridView.getChildCount() <= 0) { // 防止重复加载
            int start = position * smileyPerPage;
            int end = (position + 1) * smileyPerPage;
            // Clamps the last page: with 100 smileys at 34 per page, page 2 has start 68 and end
            // 102, cut to 100, so it shows 32 smileys plus the delete button.
            if (end > smileyList.size() - 1) {
                end = smileyList.size();
            }
            // The slice is copied because the delete entry is appended to it, and adding to a
            // subList view would change smileyList itself.
            List<Map<String, ?>> smileys = new ArrayList<Map<String, ?>>();
            smileys.addAll(smileyList.subList(start, end));

            // 在每页末尾添加一个删除按钮
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("icon", R.drawable.jd_dongdong_sdk_smily_delete_btn_seletor);
            map.put("name", "删除");
            map.put("text", "#E-删除");
            smileys.add(map);
            
            SmileyPageAdapter2 smileyAdapter = new SmileyPageAdapter2(context, smileys);
            // One listener serves every cell on the page and gets this page's list, delete entry
            // included.
            SmileyClickListener smileyClickListener = new SmileyClickListener(this, smileys);
            int length = smileyAdapter.getCount();

            for (int i = 0; i < length; i++) {
                View view = smileyAdapter.getView(i, null, gridView);
                view.setOnClickListener(smileyClickListener);
                gridView.addView(view);
            }
        }
        return currentView;
    }

    public interface OnSmileyClickListener {
        void onSmileyItemSelected(int position, List<Map<String, ?>> smileyList);//点击的具体滑动视图上中具体位置
    }

    /**
     * It has package visibility, so classes in this package can read it; it is set through
     * setOnSmileyClickListener.
     */
    OnSmileyClickListener listener;

    /**
     * Holds the grid of the page most recently built by instantiateItem and is reassigned on every
     * call.
     */
    private FloatLayout gridView;

    public final void setOnSmileyClickListener(OnSmileyClickListener listener) {
        this.listener = listener;
    }
}
