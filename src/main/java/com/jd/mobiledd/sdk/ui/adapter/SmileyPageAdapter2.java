/*
 * Adapter for an adapter view that shows one smiley icon for each map in the data list, taking the
 * drawable resource id from the map's "icon" key. getView inflates the item layout only when there
 * is no view to reuse. It keeps the found ImageView in a holder stored as the view's tag, so
 * reused views skip the lookup.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmileyPageAdapter2 extends BaseListAdapter<Map<String, ?>> {

    static final String TAG = SmileyPageAdapter2.class
            .getName();

    private LayoutInflater inflater;

    /**
     * Held by reference; getCount and getItem read it directly, so a null list throws
     * NullPointerException.
     */
    private List<Map<String, ?>> data; // 数据源
    
    public SmileyPageAdapter2(Context context, List<Map<String, ?>> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not follow items when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmileyViewHolder viewHolder = null;
        if(null == convertView){
        	// Inflated with no parent, so the layout params of the item layout's root are not
        	// applied.
        	convertView = inflater.inflate(R.layout.jd_dongdong_sdk_chat_smiley_item, null);
    		viewHolder = new SmileyViewHolder();
    		viewHolder.icon = (ImageView) convertView
    		    .findViewById(R.id.jd_dongdong_sdk_iv_smiley_icon);	
    		convertView.setTag(viewHolder);
        }else{ 
        	viewHolder = (SmileyViewHolder) convertView.getTag();
        }
        
    	if(null != viewHolder){
    		@SuppressWarnings("unchecked")
    		HashMap<String, ?> map = (HashMap<String, ?>) data.get(position);
    		if (viewHolder.icon == null) {
                Logger.d(TAG, "holder.icon is null");
            }
    	    // A missing "icon" key yields null, and unboxing it for setImageResource throws
    	    // NullPointerException.
    	    Integer imgid = (Integer) map.get("icon");
    		viewHolder.icon.setImageResource(imgid);
    	}
        
	return convertView;
    }

    private final class SmileyViewHolder {
    	  ImageView icon;
    }
}
