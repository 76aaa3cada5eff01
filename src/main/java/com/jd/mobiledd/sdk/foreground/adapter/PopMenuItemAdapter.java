package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageLoader;
import com.jd.mobiledd.sdk.util.album.ImageBucket;

/**
 * Adapter for the album bucket menu. Each row shows only the bucket name.
 */
public class PopMenuItemAdapter extends ItemListAdapter {

    private class VHMore extends ViewHolder {
        ImageView mImage;
        TextView mName;
        TextView mCount;

        @Override
        public void bindViews(View view) {
            // Only the title is looked up. mImage and mCount stay unset, so bindData must not
            // use them.
            mName = (TextView) view.findViewById(R.id.item_pop_window_menu_description_title);
        }

        @Override
        public void bindData(Object item, int position) {
            // The row is read from items by position rather than from the item argument, and it
            // must be an ImageBucket.
            ImageBucket image = (ImageBucket) items.get(position);
            mName.setText(image.getName());
        }

    }

    private ImageLoader mBitmapCache;

    public PopMenuItemAdapter(Activity context) {
        super(context);
        mBitmapCache = new ImageLoader(context);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new VHMore();
    }

    @Override
    protected View inflateItemView() {
        return inflater.inflate(R.layout.item_pop_window_menu, null, false);
    }


    ImageLoader.LoadCallback mCallback = new ImageLoader.LoadCallback() {

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {

            // The bitmap is applied only while the view's tag still equals params[0], so late
            // loads for a reused view are dropped.
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };
}
