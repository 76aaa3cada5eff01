package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.util.album.BitmapCache;
import com.jd.mobiledd.sdk.util.album.ImageBucket;

/**
 * Adapter for the album bucket menu. Each row shows only the bucket name.
 */
public class PopMenuItemAdapter extends VHAdapter {

    private class VHMore extends VH {
        ImageView mImage;
        TextView mName;
        TextView mCount;

        @Override
        public void setupViewItem(View view, int viewType) {
            // Only the title is looked up. mImage and mCount stay unset, so fillViewItem must not
            // use them.
            mName = (TextView) view.findViewById(R.id.item_pop_window_menu_description_title);
        }

        @Override
        public void fillViewItem(Object item, int position) {
            // The row is read from mItems by position rather than from the item argument, and it
            // must be an ImageBucket.
            ImageBucket image = (ImageBucket) mItems.get(position);
            mName.setText(image.getBucketName());
        }

    }

    private BitmapCache mBitmapCache;

    public PopMenuItemAdapter(Activity context) {
        super(context);
        mBitmapCache = new BitmapCache(context);
    }

    @Override
    protected VH createViewHolder(int viewType) {
        return new VHMore();
    }

    @Override
    protected View createItemView(int viewType) {
        return mInflater.inflate(R.layout.item_pop_window_menu, null, false);
    }


    BitmapCache.ImageCallback mCallback = new BitmapCache.ImageCallback() {

        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {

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
