package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ImageLoadListenerB implements ImageLoader.LoadListener {
    final Activity activity;
    final TextView textView;

    /**
     * 构造方法
     * 
     * @param activity
     *            显示图片的Activity
     * @param obj
     *            加载完成后更新的文本控件
     */
    ImageLoadListenerB(Activity activity, TextView obj) {
        super();
        this.activity = activity;
        textView = obj;
    }

    @Override
    public final void onSuccess(ImageView originalView, ImageView target, boolean useCached) {
        // 未使用缓存时设置默认破图
        if (!useCached) {
            originalView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        }
        ImageLoader2.resetImageView(target, activity);
        textView.setVisibility(View.GONE);
    }

    @Override
    public final void onError(ImageView originalView, ImageView target, TextView textView) {
        Runnable runnable = new ShowThumbnailTaskB(this, target, originalView);
        activity.runOnUiThread(runnable);
    }

    @Override
    public final void onFatalError(ImageView originalView, ImageView target, TextView textView) {
        Runnable runnable = new ShowOriginalTaskB(this, target, originalView);
        activity.runOnUiThread(runnable);
    }

    @Override
    public final void onProgress() {
        Runnable runnable = new NoopTaskB(this);
        activity.runOnUiThread(runnable);
    }
}
