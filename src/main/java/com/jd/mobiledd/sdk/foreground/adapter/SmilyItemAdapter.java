package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * Builds the cells of one smiley page. Each entry's "icon" is a Bitmap (a smiley) or a drawable
 * resource id (the delete key).
 */
final class SmilyItemAdapter {
	private final Context context;
	private final List<Map<String, ?>> data;

	SmilyItemAdapter(Context context, List<Map<String, ?>> data) {
		this.context = context;
		this.data = data;
	}

	int getCount() {
		return data.size();
	}

	/**
	 * A cell is 36dp square, which with the page's 8dp spacing fills the 44dp box the page adapter
	 * counts per smiley.
	 */
	View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int size = (int) (36 * context.getResources().getDisplayMetrics().density + 0.5f);
		cell.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Map<String, ?> item = data.get(position);
		Object icon = item.get("icon");
		if (icon instanceof Bitmap) {
			cell.setImageBitmap((Bitmap) icon);
		} else if (icon instanceof Integer) {
			cell.setImageResource((Integer) icon);
		}
		return cell;
	}
}
