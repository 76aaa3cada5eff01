/*
 * Toggles one grid image's selection on tap, keeping the item's flag, its check icon and caption
 * background, the adapter's selected map and the confirm button in step. At most five images can
 * be held: once selected has five or more entries, a tap on an image absent from it shows a
 * message instead. A tap on a selected image still deselects it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageItem;

final class ImageGridItemClickListener implements android.view.View.OnClickListener {

    final ImageGridAdapter.ImageGridViewHolder holder;

    final ImageItem item;

    final int position;

    ImageGridItemClickListener(ImageGridAdapter.ImageGridViewHolder holder, ImageItem item, int position) {
        this.holder = holder;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String bucketId = item.getBucketId();
        String imagePath = item.getImagePath();
        String thumbnailPath = item.getThumbnailPath();
        String name = item.getDisplayName();
        String size = item.getSize();
        // A non-null bundle means this image is already in the map; for bucket id 7 at position 2
        // the key looked up is 9.
        Bundle bundle = (Bundle) holder.adapter.selected.get(Integer.valueOf(Integer.parseInt(bucketId) + position));
        if (holder.adapter.selected.size() >= 5 && bundle == null) {
            if (ImageGridAdapter.toast != null) {
                ImageGridAdapter.toast.setText("\u6700\u591a\u53ea\u80fd\u540c\u65f6\u53d1\u90015\u5f20\u56fe\u7247");
            } else {
                Activity activity = holder.adapter.activity;
                ImageGridAdapter.toast = Toast.makeText(activity,
                        "\u6700\u591a\u53ea\u80fd\u540c\u65f6\u53d1\u90015\u5f20\u56fe\u7247", Toast.LENGTH_LONG);
                // The 3000 ms cancel is scheduled only when the toast is first created; later
                // over-limit taps reuse it through setText.
                view.postDelayed(ImageGridAdapter.cancelToast, 3000L);
            }
            ImageGridAdapter.toast.show();
        } else {
            // The flag is flipped first, and the branches below read the new value.
            item.setSelected(!item.isSelected());
            if (item.isSelected()) {
                holder.selectedIcon.setImageResource(R.drawable.jd_dongdong_sdk_check_in);
                holder.caption.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_relatly_line);
                holder.adapter.selectedCount++;
                Bundle bundle1 = new Bundle();
                bundle1.putString("path", imagePath);
                // Unlike setSelectedPaths, a tap also stores the thumbnail path.
                bundle1.putString("thumbnailpath", thumbnailPath);
                bundle1.putString("name", name);
                bundle1.putString("size", size);
                holder.adapter.selected.put(Integer.valueOf(Integer.parseInt(bucketId) + position), bundle1);
            } else if (!item.isSelected()) {
                holder.selectedIcon.setImageResource(-1);
                holder.caption.setBackgroundColor(Color.TRANSPARENT);
                holder.adapter.selectedCount--;
                // Removes the same key that the select branch stored.
                holder.adapter.selected.remove(Integer.valueOf(Integer.parseInt(bucketId) + position));
            }
            TextView mTextView = holder.adapter.confirmButton;
            if (mTextView != null) {
                // The label shows selected.size(), for example the count-formatted confirm string
                // with 3 after three picks; with nothing selected the button is disabled and shows
                // the plain label.
                if (holder.adapter.selected != null && holder.adapter.selected.size() > 0) {
                    mTextView.setEnabled(true);
                    Activity activity1 = holder.adapter.activity;
                    String string1 = activity1.getString(R.string.jd_gallery_confirm_button_with_count,
                            Integer.valueOf(holder.adapter.selected.size()));
                    mTextView.setText(string1);
                    mTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_sure_button);
                } else {
                    mTextView.setEnabled(false);
                    mTextView.setText(R.string.jd_gallery_confirm_button);
                    mTextView.setBackgroundResource(R.drawable.jd_dongdong_sdk_bg_confirm_unenable);
                }
            }
        }
    }
}
