package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for list adapters whose rows are bound by a ViewHolder. A row is inflated from layoutResId
 * (or by an overriding inflateItemView), its holder is kept in the view's tag, and each bind hands
 * the item and its position to the holder. The items list belongs to the adapter.
 */
public abstract class ItemListAdapter extends BaseAdapter {

	protected Activity activity;

	protected LayoutInflater inflater;

	protected List<Object> items = new ArrayList<Object>();

	protected int layoutResId;

	public ItemListAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}

	protected abstract ViewHolder createViewHolder();

	protected View inflateItemView() {
		return inflater.inflate(layoutResId, null);
	}

	/**
	 * The rows become a copy of data and are redrawn.
	 */
	public void setData(List<?> data) {
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void add(Object item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflateItemView();
			holder = createViewHolder();
			holder.bindViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(getItem(position), position);
		return convertView;
	}

	/**
	 * Finds a row's views once, then fills them for each item shown in that row.
	 */
	public abstract static class ViewHolder {
		public abstract void bindViews(View view);

		public abstract void bindData(Object obj, int index);
	}
}
