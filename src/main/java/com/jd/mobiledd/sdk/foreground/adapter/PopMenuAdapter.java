/*
 * Shows image albums as pop-up menu rows, each labelled with the album name.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageAlbum;
import com.jd.mobiledd.sdk.gallery.ImageLoader;

public final class PopMenuAdapter extends ItemListAdapter {

    private ImageLoader imageLoader;

    public PopMenuAdapter(Activity activity) {
        super(activity);
        imageLoader = new ImageLoader(activity);
    }

    @Override
    protected final View inflateItemView() {
        // Rows are inflated without a parent, so layout parameters from the root of the item
        // layout are not applied.
        return inflater.inflate(R.layout.jd_dongdong_sdk_item_pop_window_menu, null, false);
    }

    @Override
    protected final ViewHolder createViewHolder() {
        return new PopMenuViewHolder();
    }

    private final class PopMenuViewHolder extends ViewHolder {

        TextView titleView;

        @Override
        public final void bindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.item_pop_window_menu_description_title);
        }

        @Override
        public final void bindData(Object obj, int position) {
            // The album comes from items by position; obj is not read, and any item that is not an
            // ImageAlbum makes the cast throw.
            ImageAlbum album = (ImageAlbum) items.get(position);
            titleView.setText(album.getName());
        }

        private PopMenuViewHolder() {
            super();
        }

    }

}
