/*
 * Spreads emoticons across pager pages. Each page holds a number of items derived from the screen
 * width, plus a trailing delete entry. The constructor computes itemsPerPage and pageCount,
 * inflates every page view once, and adds one indicator dot per page to the caller's container and
 * list. instantiateItem then attaches the cached page and fills its grid the first time it is
 * shown. Each item view gets a SmilyItemClickListener built with this adapter and that page's
 * data.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.view.FloatLayout;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情包适配器</br>
 */
public class SmilyPageAdapter extends PagerAdapter {
	
	private Context context;
	private List<Map<String, ?>> data;
	/**
	 * The constructor replaces this value, so 44 applies only until construction finishes.
	 */
	private int itemsPerPage = 44;
	private int pageCount;
	private ArrayList<View> pageViews;
	private ArrayList<ImageView> indicators;
	private FloatLayout currentLayout;
	private LinearLayout indicatorContainer;
	
	public SmilyPageAdapter(Context context, List<Map<String, ?>> data, LinearLayout indicatorLayout, ArrayList<ImageView> indicatorList){
		this.context = context;
		this.data = data;
		this.indicators = indicatorList;
		this.indicatorContainer = indicatorLayout;
		
		int screenSize = ScreenUtils.getScreenWidth();
		// Converts 44dp to pixels, rounding by adding 0.5 before truncation.
		int boxSize  = (int) (44 * context.getResources().getDisplayMetrics().density + 0.5f);
		// 每页四行，留出一个位置给删除按钮
		itemsPerPage = ( screenSize / boxSize )  * 4 - 1;
		
		// Rounds up so a partial last page counts: 100 items at 31 per page gives 4 pages, and an
		// empty list gives 0 pages.
		pageCount = (int) Math.ceil((double)data.size() / itemsPerPage);
		// Clears earlier dots from the container so only this adapter's dots are shown.
		indicatorContainer.removeAllViews();
		
		if(pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		for(int i=0;i<pageCount;i++) {
			View v = LayoutInflater.from(context).inflate(R.layout.smily_page, null);
			pageViews.add(v);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setPadding(0, 0, 5, 0);
			// The first page's dot starts focused, matching the pager's initial page.
			if( i == 0 ){
				iv.setImageResource(R.drawable.page_indicator_focused);
			}else{
				iv.setImageResource(R.drawable.page_indicator_normal);
			}
			indicators.add(iv);
			indicatorContainer.addView(iv);
		}
	}
	
    @Override  
    public int getCount() {
        return pageCount;  
    }

    @Override  
    public boolean isViewFromObject(View arg0, Object arg1) {  
        return arg0 == arg1;  
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
           ((ViewPager) container).removeView(pageViews.get(position));
    }
    
	@Override
    public Object instantiateItem(ViewGroup container, int position) {  
           // Pages come from the prebuilt list, so a page re-added after destroyItem keeps the
           // items it already holds.
           View view = pageViews.get(position);
           container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
           currentLayout = (FloatLayout) view.findViewById(R.id.smily_container);
           // The last page is usually only partly filled, so its grid gravity is set to the left.
           if( position == getCount() - 1){
	           FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) currentLayout.getLayoutParams();
	           param.gravity = Gravity.LEFT;
	           currentLayout.requestLayout();
           }
           // Only an empty grid is filled, which stops a page that is instantiated again from
           // adding its items twice.
           if( currentLayout.getChildCount() <= 0 ) {
               int startIndex = position * itemsPerPage;
               int endIndex = (position+1) * itemsPerPage;
               // Clamps the end to the list size on the last page: with 100 items and 31 per page,
               // page 3 covers 93 to 100 instead of 93 to 124.
               if(endIndex > data.size()-1){
            	   endIndex = data.size();
               }
               List<Map<String, ?>> subData = new ArrayList<Map<String, ?>>();
               subData.addAll(data.subList(startIndex, endIndex));
               // Every page gets its own delete entry after its emoticons, built with the same
               // icon, name and text keys.
               Map<String, Object> deleteItem = new HashMap<String, Object>();
               deleteItem.put("icon", R.drawable.smily_delete);
               deleteItem.put("name", "删除");
               deleteItem.put("text", "#E-删除");
               subData.add(deleteItem);
               
               SmilyItemAdapter mAdapter = new SmilyItemAdapter(context,subData);
               SmilyItemClickListener clickListener = new SmilyItemClickListener(this, subData);
               int count = mAdapter.getCount();
 	           for (int i = 0; i < count; i++){
 	               View v = mAdapter.getView(i, null, currentLayout);
 	               v.setOnClickListener(clickListener);
 	               currentLayout.addView(v);
 	           }
           }
           return view;  
   }

	OnSmilyActionListener listener;
	
	/**
	 * 表情点击监听
	 */
	public static interface OnSmilyActionListener {

		public void onSmilyAction(int type, List<Map<String, ?>> smilyData );
	}
	
	public final void setListener(OnSmilyActionListener l) {
		this.listener = l;
	}
}
