/*
 * Backs a selectable list of comment options: each CommentItem row shows its text beside a pressed
 * or a normal button image, chosen by its selected flag. getView recycles rows through a holder
 * stored as the view tag. selectFirstOnly resets the selection to the first entry but does not
 * refresh the list, so callers must call notifyDataSetChanged for the new flags to appear.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private List<CommentItem> items;
    private LayoutInflater inflater;
    static final String TAG = CommentListAdapter.class.getName();
    
    /**
     * Row data: text is the label, and selected decides which button image getView draws.
     */
    public static final class CommentItem {
    	public int level;
    	public String text;
    	public boolean selected;
    }
    
    private final class CommentViewHolder {
    	TextView textView;
    	ImageView imageView;
    }
    
    public CommentListAdapter(Context context, List<CommentItem> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The row position itself serves as the id.
        return position;
    }
    
    /**
     * Marks index 0 as selected and clears every other entry. Null entries are skipped, so if the
     * first entry is null no item ends up selected. A null or empty list returns without any
     * change.
     */
    public final void selectFirstOnly() {
    	if (items == null) return;
    	int size = items.size();
    	if (size <= 0) {
    		return;
    	}
    	if (size > 0) {
    		for (int i = 0; i < size; i++) {
    			CommentItem commentItem = items.get(i);
    			if (commentItem == null) continue;
    			if (i == 0) {
    				commentItem.selected = true;
    			}
    			else {
    				commentItem.selected = false;
    			}
    		}
    	}
    }

    @Override
    public View getView(int paramInt, View convertView, ViewGroup viewGroup) {
    	CommentViewHolder holder;
    	if (convertView == null) {
    		// Because the parent is null, the row is inflated without the list's layout params
    		// applied to its root.
    		convertView = this.inflater.inflate(R.layout.jd_dongdong_sdk_comment_lv_item, null);
    		holder = new CommentViewHolder();
    		holder.imageView = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_comment_iv);
    		holder.textView = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_comment_tv);
    		// The holder kept in the tag lets a recycled convertView skip the findViewById
    		// lookups.
    		convertView.setTag(holder);
    	} else {
    		holder = (CommentViewHolder) convertView.getTag();
    	}
    	
    	if (holder != null) {
    		CommentItem commentItem = this.items.get(paramInt);
    		holder.textView.setText(commentItem.text);
    		int resId = commentItem.selected ? 
    				R.drawable.jd_dongdong_sdk_comment_btn_pressed : 
    				R.drawable.jd_dongdong_sdk_comment_btn_nomal;
			holder.imageView.setImageResource(resId);
    	}
        return convertView;
    }
}
