/*
 * Drives a photo-picker grid: each row shows an ImageItem from items, loads its thumbnail through
 * ImageLoader and marks whether it is selected. The chosen images live in the map selected, keyed
 * by parseInt(bucketId) plus the item's position and holding Bundles with path, name and size.
 * ImageGridItemClickListener edits that map on each tap, setSelectedPaths rebuilds it from paths,
 * and getSelectedItems copies its values out.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageItem;
import com.jd.mobiledd.sdk.gallery.ImageLoader;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Map;

public final class ImageGridAdapter extends ItemListAdapter {

    private ImageLoader imageLoader;

    /**
     * Optional; when it is set, each tap updates its enabled state, text and background from the
     * size of selected.
     */
    TextView confirmButton;

    /**
     * Supplied by the caller and held by reference, so taps and setSelectedPaths change the
     * caller's own map; getSelectedItems treats null as empty.
     */
    Map<Integer, Object> selected;

    private int screenWidth;

    /**
     * Changed only by taps, up on select and down on deselect; the five-image limit and the button
     * text use selected.size() instead.
     */
    int selectedCount;

    /**
     * Sets a loaded bitmap only when its first extra argument equals the ImageView's tag, which
     * bindData sets to the image path.
     */
    ImageLoader.LoadCallback loadCallback;

    private int itemWidth;

    private int lastIndex;

    private int selectedIndex;

    /**
     * Shared by every adapter instance; it is created on the first over-limit tap and cancelled by
     * cancelToast.
     */
    static Toast toast;
    static Runnable cancelToast = new ToastCancelTask();

    public ImageGridAdapter(Activity activity, Map<Integer, Object> map) {
        super(activity);
        selectedCount = 0;
        lastIndex = -1;
        selectedIndex = -1;
        loadCallback = new ImageGridLoadCallback(this);
        screenWidth = ScreenUtils.getScreenWidth();
        Resources r = activity.getResources();
        // spacing left between five grid images, split into four gaps
        int i = screenWidth - r.getDimensionPixelSize(R.dimen.gridview_image) * 5;
        // For a 1080-pixel screen and a 200-pixel gridview_image, (1080 - 1000) / 4 gives
        // itemWidth 20; integer division drops any remainder.
        i /= 4;
        itemWidth = i;
        imageLoader = new ImageLoader(activity);
        selected = map;
    }

    @Override
    protected final View inflateItemView() {
        LayoutInflater inflater = this.inflater;
        View view = inflater.inflate(R.layout.jd_dongdong_sdk_item_image_grid, null, false);
        view.findViewById(R.id.item_image_grid_photo);
        return view;
    }

    @Override
    protected final ViewHolder createViewHolder() {
        return new ImageGridViewHolder(this);
    }

    final class ImageGridViewHolder extends ViewHolder {

        final ImageGridAdapter adapter;
        ImageView photo;
        ImageView selectedIcon;
        TextView caption;

        ImageGridViewHolder(ImageGridAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public final void bindViews(View view) {
            photo = (ImageView) view.findViewById(R.id.item_image_grid_photo);
            selectedIcon = (ImageView) view.findViewById(R.id.item_image_grid_selected);
            caption = (TextView) view.findViewById(R.id.item_image_grid_text);
        }

        @Override
        public final void bindData(Object obj, int position) {
            // The row's data comes from items by position; obj is not used.
            ImageItem item = (ImageItem) adapter.items.get(position);
            String thumbnailPath = item.getThumbnailPath();
            String imagePath = item.getImagePath();
            // Tagging before display lets the load callback skip bitmaps that arrive after this
            // view was rebound to another image.
            photo.setTag(imagePath);
            adapter.imageLoader.display(photo, thumbnailPath, imagePath, adapter.loadCallback);
            if (item.isSelected()) {
                selectedIcon.setImageResource(R.drawable.jd_dongdong_sdk_check_in);
                caption.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_relatly_line);
            } else {
                selectedIcon.setImageDrawable(null);
                caption.setBackgroundColor(0);
            }
            // A new listener per bind captures this item and position, so taps act on what the row
            // shows now.
            photo.setOnClickListener(new ImageGridItemClickListener(this, item, position));
        }
    }

    public final void setConfirmButton(TextView textview) {
        confirmButton = textview;
    }

    public final ArrayList<Object> getSelectedItems() {
        // The values go into a new list, so changing the result leaves selected untouched.
        ArrayList<Object> arraylist = new ArrayList<>();
        Map<Integer, Object> map = selected;
        if (map != null) {
            int i = selected.size();
            if (i > 0) {
                arraylist.addAll(selected.values());
            }
        }
        return arraylist;
    }

    public final void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    /**
     * Rebuilds the selection from paths. It clears selected, unselects every item, then selects
     * the first item whose image path matches each path. The key here is the bucket id plus the
     * index in items, as the tap handler's, and these bundles carry no thumbnail path.
     */
    public final void setSelectedPaths(ArrayList<String> arraylist) {
        selected.clear();
        for (ImageItem imageitem1 : (ArrayList<ImageItem>) (ArrayList) items) {
            imageitem1.setSelected(false);
        }

        for (String s : arraylist) {
            int i = 0;
            for (ImageItem imageItem2 : (ArrayList<ImageItem>) (ArrayList) items) {
                String imgPath = imageItem2.getImagePath();
                if (imgPath.equals(s)) {
                    imageItem2.setSelected(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("path", s);
                    bundle.putString("name", imageItem2.getDisplayName());
                    bundle.putString("size", imageItem2.getSize());
                    Map<Integer, Object> map = selected;
                    // Bucket id 7 at index 2 gives key 9.
                    Integer integer = Integer.valueOf(Integer.parseInt(imageItem2.getBucketId()) + i);
                    map.put(integer, bundle);
                    // For each path, only the first item with a matching image path is selected.
                    break;
                }
                i++;
            }
        }
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }

    public final void setSelected(Map<Integer, Object> map) {
        // Replaces the map and rebinds the visible rows; the items' own selected flags are left as
        // they are.
        selected = map;
        notifyDataSetChanged();
    }

}
