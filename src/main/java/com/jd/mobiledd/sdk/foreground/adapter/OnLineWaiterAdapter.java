/*
 * Lists skill-group rows through a plain BaseAdapter that reads a caller-supplied list. Each row
 * is inflated from jd_dongdong_sdk_skill_item the first time it is needed. Its four child views
 * are cached in a ViewHolder kept as the view's tag, so a recycled row skips the findViewById
 * lookups.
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

import java.util.ArrayList;

public class OnLineWaiterAdapter extends BaseAdapter {

    private Context context;

    /**
     * The list is kept by reference, so the caller's later changes show up here once
     * notifyDataSetChanged is called.
     */
    private ArrayList<Object> skillGroupList;

    public OnLineWaiterAdapter(Context context, ArrayList<Object> skillGroupList) {
        this.context = context;
        this.skillGroupList = skillGroupList;
    }

    public int getCount() {
        // A null list passed to the constructor makes this throw.
        return skillGroupList.size();
    }

    public Object getItem(int position) {
        return skillGroupList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A fresh row and holder are built only when the ListView has no recycled view to offer.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jd_dongdong_sdk_skill_item, null);
            holder.wareImg = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_skill_ware_iv);
            holder.skillName = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_skill_title_tv);
            holder.skillDetail = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_skill_detail_tv);
            holder.queryBtn = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_skill_arrow_iv);
            // The tag lets the else branch recover the holder when this view is handed back as
            // convertView.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView wareImg;
        TextView skillName;
        TextView skillDetail;
        ImageView queryBtn;
    }


}
