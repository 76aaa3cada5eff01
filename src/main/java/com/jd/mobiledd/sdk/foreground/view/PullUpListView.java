/*
 * Extends ListView with a progress row added as a header, which appears while a refresh is
 * running. onTouchEvent starts a refresh when a gesture ends lower than it began while the first
 * item is visible. The listener is then notified, and the view stays in REFRESHING until the
 * caller calls onRefreshComplete, which hides the progress image and allows the next refresh.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jd.mobiledd.sdk.R;

/**
 * 上拉加载更多的ListView
 * 
 */
public class PullUpListView extends ListView  {
	
	public PullUpListView(Context context) {
		super(context);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullUpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private static final String TAG = "PullUpListView";
	private static final int DONE = 1;
	private static final int REFRESHING = 0;
	private final float DISTANCE = -50;// 下拉的距离
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private ImageView progressBar;
	private int state;
	private float lastY;
	private OnRefreshListener refreshListener;

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, then added as a non-selectable header in the constructor, which
		// places it ahead of any setAdapter call.
		headerView = (LinearLayout) inflater.inflate(R.layout.jd_dongdong_sdk_pulluplistview_foot, null);
		progressBar = (ImageView) headerView.findViewById(R.id.jd_dongdong_sdk_pb_pullup_listview_foot_ProgressBar);
		// 添加头部布局
		addHeaderView(headerView, null, false);
		state = DONE;
		initState();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = ev.getY() - lastY;
			// Any downward movement counts: down at y=100 and up at y=160 gives 60 and triggers a
			// refresh. The REFRESHING check blocks repeat callbacks until onRefreshComplete.
			if (distance > 0 && getFirstVisiblePosition() == 0 && state != REFRESHING) {
                state = REFRESHING;
                initState();
				onRefresh(headerView);
			}
			break;
		default:
			break;
		}

		// The event is always passed on, so normal scrolling still happens around the refresh
		// trigger.
		return super.onTouchEvent(ev);
	}
	
	private void initState() {
		switch (state) {
		case REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case DONE:
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	public void onRefreshComplete() {
		state = DONE;
		initState();
	}
	
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	
	
	public interface OnRefreshListener {
		public void onRefresh(View footView);
	}
	
	private void onRefresh(View footView) {
		if (refreshListener != null) {
			refreshListener.onRefresh(footView);
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * Detaches the progress row from the list; refresh callbacks still fire and receive the
	 * detached view.
	 */
	public void removeFooter(){
		if(headerView !=null){
			this.removeHeaderView(headerView);
		}
	}

}
