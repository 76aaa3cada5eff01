/*
 * Generic BaseAdapter base that loads its item list lazily, inflates each row once and caches a
 * holder in the row's tag for reuse. Subclasses supply createView, createHolder, loadItems and
 * bindItem. getView creates or recovers the holder, stores the item in it, then calls bindItem.
 * The list is loaded on the first getCount and reloaded by notifyDataSetInvalidated.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基于ViewHolder模式的适配器，消除findViewById带来的性能问题
 * 
 * @param <T>
 *            项
 * @param <V>
 *            ViewHolder
 * 
 */
public abstract class ViewHolderAdapter<T, V extends ViewHolderAdapter<T, V>.ViewHolder>
		extends BaseAdapter {
	private LayoutInflater inflater;
	private List<T> items;
	protected Context context;

	/**
	 * 创建View对象，避免在每个getView中都去创建View导致的重复实现
	 * 
	 * @param inflater
	 *            界面创建器
	 * @param parent
	 *            ViewGroup
	 */
	public abstract View createView(LayoutInflater inflater, ViewGroup parent);

	/**
	 * 创建一个新的ViewHolder对象，避免每个实现都不得不写重复的代码
	 * 
	 * @param view
	 *            已创建完成的View，在createView中创建的View
	 */
	public abstract V createHolder(View view);

	/**
	 * 加载项列表，返回将要显示在ListView的所有数据项，此方法只在必要时候被调用，其它时候将会缓存调用结果
	 * 
	 * @return 项列表，显示在ListView的所有数据项
	 */
	public abstract List<T> loadItems();

	/**
	 * 将某个项绑定到ViewHolder上，即将View所需要的数据从ViewHolder中拿到，然后绑定到View上
	 * 
	 * @param viewHolder
	 *            容器
	 * @param item
	 *            数据
	 */
	public abstract void bindItem(final V viewHolder, T item);

	public class ViewHolder {
		public T item;
	}

	@Override
	public int getCount() {
		// items stays null until this runs, so getItem and getView expect getCount to have been
		// called first.
		if (items == null) {
			items = loadItems();
		}
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// Positions past the end yield null instead of throwing.
		if (position >= items.size()) {
			return null;
		}
		return items.get(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		// The context comes from the first parent seen, so no constructor argument is needed.
		if (inflater == null) {
			context = parent.getContext();
			inflater = LayoutInflater.from(context);
		}
		getItemViewType(position);
		T item = getItem(position);

		V holder;
		// A recycled row already carries its holder in its tag, so createView and createHolder run
		// only for new rows.
		if (view == null) {
			view = createView(inflater, parent);
			holder = createHolder(view);

			// 缓存视图中的holder，加速视图的访问
			view.setTag(holder);
		} else {
			holder = (V) view.getTag();
		}
		
		holder.item = item;
		bindItem(holder, item);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void notifyDataSetInvalidated() {
		// Reloading before notifying makes the list show the fresh items.
		items = loadItems();
		super.notifyDataSetInvalidated();
	}

}
