/*
 * Reacts to image loading outcomes for one activity and one caption text view. Success updates the
 * views at once on the calling thread. Error, fatal error and progress each wrap a small Runnable
 * around this listener and post it with runOnUiThread, and those tasks read the activity and
 * textView fields back through their owner reference.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

/**
 * 图片加载回调，在Activity的UI线程中更新界面
 */
final class ImageLoadListener implements ImageLoader.LoadListener {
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
    ImageLoadListener(Activity activity, TextView obj) {
        super(); //调用父类的构造函数
        this.activity = activity;
        textView = obj;
    }

    @Override
    public final void onSuccess(ImageView originalView, ImageView target, boolean useCached) {
    	//未使用缓存时设置默认破图
        if (!useCached) {
            // The broken-image drawable is applied only when no cached image was used; the target
            // is reset and the caption hidden in both cases.
            originalView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        }
    	//重置图片
        PreviewImageLoader.resetImageView(target, activity);
      //隐藏文本
        textView.setVisibility(View.GONE);
    }

    @Override
    public final void onError(ImageView originalView, ImageView target, TextView textView) {
        Runnable runnable = new ShowThumbnailTask(this, target, originalView);
      //推送的runnable给runOnUiThread方法，使其在UI线程中执行
        activity.runOnUiThread(runnable);
    }

    @Override
    public final void onFatalError(ImageView originalView, ImageView target, TextView textView) {
    	Runnable runnable = new ShowOriginalTask(this, target, originalView);
    //推送的runnable给runOnUiThread方法，使其在UI线程中执行
    	activity.runOnUiThread(runnable);
    }

    @Override
    public final void onProgress() {
        // The posted NoopTask has an empty run, so progress changes nothing on screen.
        Runnable runnable = new NoopTask(this);
      //推送的runnable给runOnUiThread方法，使其在UI线程中执行
        activity.runOnUiThread(runnable);
    }
}
