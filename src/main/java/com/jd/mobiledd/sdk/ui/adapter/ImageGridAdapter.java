/*
 * Backs a photo-picker grid in which each Image item becomes a square cell showing its thumbnail,
 * or its full image, plus a check mark when selected. All taps go through one shared
 * ImageSelectListener. It finds the cell's holder from a view tag, flips the Image's selected flag
 * and adds or removes a Bundle in the caller's selection map. It refuses a new pick once the map
 * holds 5 entries. It then casts the activity to ActivityPictureGallery and calls
 * updateSendButton.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.util.album.Image;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * ClassName: ImageGridAdapter <br/>
 * Description: 选择图片页面GridView的数据适配器 <br/>
 */
public class ImageGridAdapter extends BaseListAdapter2{
	public static final String   TAG           	= ImageGridAdapter.class.getSimpleName();
	
	/**
	 * Owned by the caller and changed in place, so the caller sees every pick. The key is
	 * Integer.parseInt(bucketId) plus the row index, so bucket "100" at row 3 gives 103. The value
	 * is a Bundle of path, name, size and, for tapped picks, thumbnailpath.
	 */
	private Map<Integer, Object> selectedItems;				  //缓存选择的对象（点击每一项时选择的对象）
	private ImageSelectListener  clickListener;

	/**
	 * Static so that one toast serves every adapter and ToastDismissTask can cancel it; it is
	 * never set back to null once made.
	 */
	static Toast toast;
	private static Runnable dismissTask = new ToastDismissTask();

	public ImageGridAdapter(Activity activity, Map<Integer, Object> selectedItems) {
		super(activity);
		this.selectedItems = selectedItems;
		this.clickListener = new ImageSelectListener();
	}

	@Override
	protected final View createItemView(ViewGroup parent) {
		View v = inflater.inflate(R.layout.jd_dongdong_sdk_item_image_grid, parent, false);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Width and height both take a third of the screen width by integer division, so a 1080 px
		// screen gives 360 x 360 cells.
		lp.width = ScreenUtils.getScreenWidth() / 3 ;
		lp.height= ScreenUtils.getScreenWidth() / 3 ;
		v.setLayoutParams(lp);
		return v;
	}

	@Override
	protected final BaseViewHolder createViewHolder() {
		return new ImageGridViewHolder();
	}

	private final class ImageGridViewHolder extends BaseViewHolder {
		ImageView photoView;
		ImageView selectedView;
		TextView textView;
		int position;

		@Override
		public final void bindViews(View rootView) {
			photoView = (ImageView) rootView.findViewById(R.id.item_image_grid_photo);
			selectedView = (ImageView) rootView.findViewById(R.id.item_image_grid_selected);
			textView = (TextView) rootView.findViewById(R.id.item_image_grid_text);
		}

		@Override
		public final void bindData(Object data, int position) {
			this.position = position;
			Image image = (Image) items.get(position);
			String thumbPath = image.getThumbnailPath();
			String sourcePath = image.getImagePath();

			// The tag is keyed by the view's own id, so onClick can get this holder back with
			// v.getTag(v.getId()).
			photoView.setTag(photoView.getId(), this);
			// The thumbnail path wins; the full image path is used only when there is no thumbnail
			// path.
			if (thumbPath != null) {
				Logger.d(TAG, " fillViewItem(),thumbPath: " + thumbPath + " ------");
				ImageLoader.loadImage(activity, thumbPath, photoView);
			}
			else
			if (sourcePath != null) {
				Logger.d(TAG, " fillViewItem(),sourcePath: " + sourcePath + " ------");
				ImageLoader.loadImage(activity, sourcePath, photoView);
			}

			// The check mark and frame follow the Image's own selected flag, not the selection
			// map.
			if (image.getSelected()) {
				selectedView.setImageResource(R.drawable.jd_dongdong_sdk_check_in);
				textView.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_relatly_line);
			} else {
				selectedView.setImageDrawable(null);
				textView.setBackgroundColor(0x00000000);
			}

			photoView.setOnClickListener(clickListener);
		}
	}

	/**
	 * ClassName: ImageSelectListener <br/>
	 * Description: 图片点击监听事件 <br/>
	 */
	public final class ImageSelectListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			try {
				ImageGridViewHolder viewHodler = (ImageGridViewHolder) v.getTag(v.getId());
				if (viewHodler != null &&  items != null) {
					if( viewHodler.position < items.size() ) {

						int position = viewHodler.position;
						Image image = (Image) items.get( position );

						String bucketId = image.getBucketId();
						String sourcePath = image.getImagePath();       //图片的位置
						String thumbPath = image.getThumbnailPath();
						String displayName = image.getDisplayName();   //图片的名称
						String imageSize = image.getSize();            //图片的大小

						// A non-null Bundle means this image is already picked. A non-numeric
						// bucket id makes parseInt throw, and the catch below absorbs it.
						Bundle bundle = (Bundle) selectedItems.get(new Integer(Integer.parseInt(bucketId) + viewHodler.position));

						// With 5 entries already, tapping an unpicked image only shows the limit
						// toast and returns. Tapping a picked one falls through and unpicks it.
						if(selectedItems.size() >= 5 && bundle == null) {
							// The toast is reused rather than remade. The dismiss task is posted
							// only when the toast is first created, and runs 3000 ms later.
							if (toast != null) {
								toast.setText("最多只能同时发送5张图片");
							} else {
								toast = Toast.makeText(activity, "最多只能同时发送5张图片", Toast.LENGTH_LONG);
								v.postDelayed(dismissTask, 3 * 1 * 1000);
							}
							toast.show();
							return;
						}
						// The flag is flipped first, so the branches below act on the new state.
						image.setSelected(!image.getSelected());

						if (image.getSelected()) {
							viewHodler.selectedView.setImageResource(R.drawable.jd_dongdong_sdk_check_in);
							viewHodler.textView.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_relatly_line);
							Bundle data = new Bundle();
							data.putString("path",          sourcePath);
							data.putString("thumbnailpath", thumbPath);
							data.putString("name",          displayName);
							data.putString("size",          imageSize);
							// Uses the same key formula as the lookup above, so a later tap on
							// this cell finds and removes this entry.
							selectedItems.put(new Integer(Integer.parseInt(bucketId) + viewHodler.position), data);
						} else if(!image.getSelected()) {
							viewHodler.selectedView.setImageResource(-1);
							viewHodler.textView.setBackgroundColor(0x00000000);
							selectedItems.remove(new Integer(Integer.parseInt(bucketId) + viewHodler.position));
						}

						((ActivityPictureGallery) activity).updateSendButton();       //更新发送按钮
					}
				}
			} catch (Exception e) {
				// Any failure, such as a bad cast or a parse error, is only printed; changes
				// already made stay.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得选择的项.
	 */
	public final ArrayList<Object> getSelectedItems() {
		// Builds a fresh list on each call; its order is the value order of whatever map the
		// caller supplied.
		ArrayList<Object> list = new ArrayList<Object>();

		if ((selectedItems != null) && selectedItems.size() > 0) {
			list.addAll(selectedItems.values());
		}

		return list;
	}

	/**
	 * 根据已经选中的path的列表，
	 * 更新adapter内部的数据.
	 */
	public final void setSelectedPaths(ArrayList<String> list) {
		// The map is emptied before anything else, so even an adapter with no items ends with no
		// selection.
		selectedItems.clear();
		if(items == null || items.isEmpty()) return;
		// Every item must be an Image. All flags are cleared so that only paths in the list end up
		// selected.
		for(Image i : (ArrayList<Image>) (ArrayList) items)
			i.setSelected(false);
		if(list == null || list.isEmpty()) return;

		// Each path selects the first image with an equal image path; paths with no match are
		// ignored. Keys here are the bucket id plus the row index, as in ImageSelectListener.
		for(String s : list) {
            /* path是否是已选中 */
			int index = 0;
			for(Image i : (ArrayList<Image>) (ArrayList) items) {
				Bundle bundle;
				if(s.equals(i.getImagePath())) {
					i.setSelected(true);
					bundle = new Bundle();
					bundle.putString("path", s);
					bundle.putString("name", i.getDisplayName());
					bundle.putString("size", i.getSize());
					selectedItems.put(new Integer(Integer.parseInt(i.getBucketId()) + index), bundle);
					break;
				} else {
					index++;
				}
			}
		}

	}

	/**
	 * 设置已经选中的照片.
	 */
	public final void setSelectedItems(Map<Integer, Object> selectedItems) {
		// Only swaps the map reference. notifyDataSetChanged rebinds the cells, but check marks
		// still come from each Image's flag.
		this.selectedItems = selectedItems;

		notifyDataSetChanged();
	}

}
