/*
 * Sets a loaded bitmap on its ImageView only when both are present and the first extra argument
 * equals the view's tag, so a late load for a view that has since been retagged is dropped.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.gallery.ImageLoader;

final class ImageGridLoadCallback implements ImageLoader.LoadCallback {

    final ImageGridAdapter adapter;

    ImageGridLoadCallback(ImageGridAdapter imagegridadapter) {
        adapter = imagegridadapter;
    }

    @Override
    public final void onImageLoaded(ImageView imageview, Bitmap bitmap, Object... aobj) {
        if (imageview != null && bitmap != null) {
            String tag = (String) aobj[0];
            if (tag != null && tag.equals(imageview.getTag())) {
                imageview.setImageBitmap(bitmap);
            }
        }
    }
}
