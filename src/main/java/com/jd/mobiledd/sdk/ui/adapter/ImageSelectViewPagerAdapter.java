/*
 * Pages a list of ImageState entries in a ViewPager, with one zoomable PhotoView per image.
 * instantiateItem inflates a fresh page each time and returns the page root as its key. That lets
 * isViewFromObject compare by identity and lets destroyItem remove that same view.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityImageSelect;
import com.jd.mobiledd.sdk.utils.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageSelectViewPagerAdapter extends PagerAdapter {

    private final static String TAG = ImageSelectViewPagerAdapter.class.getSimpleName();

    private ArrayList<ActivityImageSelect.ImageState> images;
    private Activity activity;

    public ImageSelectViewPagerAdapter(Activity activity, ArrayList<ActivityImageSelect.ImageState> images) {
        this.images = images;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no list there is nothing to show, and getCount reports 0 for the same case.
        if (images == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false, so the layout gets the container's LayoutParams without being
        // attached; the next line adds it by hand.
        View layout = inflater.inflate(R.layout.jd_dongdong_sdk_layout_image_preview_content, container, false);

        container.addView(layout);
        PhotoView image = (PhotoView) layout.findViewById(R.id.layout_image_preview_image);

        String path = images.get(position).path;

        // isEmpty covers both null and empty paths, and both fall back to the broken-image
        // drawable instead of calling the loader.
        if (TextUtils.isEmpty(path)) {
            image.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        } else {
            ImageLoader.loadImage(activity, path, image);
        }

        return layout;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
