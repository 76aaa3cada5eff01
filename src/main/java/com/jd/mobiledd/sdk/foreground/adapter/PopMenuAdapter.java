package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageAlbum;
import com.jd.mobiledd.sdk.gallery.ImageLoader;

import java.util.List;

/**
 * Adapter for the album menu. Each row shows one album name.
 */
public final class PopMenuAdapter extends ItemListAdapter {

    private ImageLoader imageLoader;

    public PopMenuAdapter(Activity activity) {
        super(activity);
        imageLoader = new ImageLoader(activity);
    }

    @Override
    protected final View inflateItemView() {
        LayoutInflater layoutinflater = inflater;
        int i = R.layout.jd_dongdong_sdk_item_pop_window_menu;
        return layoutinflater.inflate(i, null, false);
    }

    @Override
    protected final ViewHolder createViewHolder() {
        return new PopMenuViewHolder();
    }

    private final class PopMenuViewHolder extends ViewHolder {

        TextView titleView;

        @Override
        public final void bindViews(View view) {
            int i = R.id.item_pop_window_menu_description_title;
            TextView textview = (TextView) view.findViewById(i);
            titleView = textview;
        }

        @Override
        public final void bindData(Object obj, int i) {
            // Reads from items by position rather than from obj, so items must hold ImageAlbum
            // objects.
            List plist = items;
            Object obj1 = plist.get(i);
            ImageAlbum imagealbum = (ImageAlbum) obj1;
            TextView textview = titleView;
            String s = imagealbum.getName();
            textview.setText(s);
        }

        private PopMenuViewHolder() {
            super();
        }

    }

}
