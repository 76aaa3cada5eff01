/*
 * Shows locally stored images in a pager for selection preview. Each page inflates its own layout,
 * decodes the file at a scaled size, turns it upright from its EXIF orientation and hands it to a
 * zoomable PhotoView. The inflated view doubles as the page key, so destroyItem removes it
 * directly and isViewFromObject is an identity check.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.bitmap.BitmapUtils;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImageSelect;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片选择预览适配器</br>
 */
public class ImageSelectViewPagerAdapter extends PagerAdapter {
	/**
	 * Backing list supplied by the caller; getImages returns this same reference.
	 */
	ArrayList<ActivityImageSelect.ImageState> images;
	private Context context;

	public ImageSelectViewPagerAdapter(Context ctx, ArrayList<ActivityImageSelect.ImageState> list) {
		this.images = list;
		context = ctx;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;

		if (images != null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.image_select_item, null);
			container.addView(view);
			PhotoView imageView = (PhotoView) view
					.findViewById(R.id.photo_view);

			ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.loading_progress);
			progress.setVisibility(View.GONE);

			String path = images.get(position).path;
			// An empty path or a file no longer on disk shows the failure drawable instead of
			// decoding anything.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				Bitmap bm = BitmapUtils.decodeScaled(path);
				// If decoding returns null, rotation is skipped and the null bitmap is still set,
				// leaving the page blank.
				if (bm != null) {
					int imgAngle = 0;
					// 根据EXIF方向旋转图片
					switch (BitmapUtils.readExifOrientation(path)) {
						case ExifInterface.ORIENTATION_ROTATE_90 :
							imgAngle = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180 :
							imgAngle = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270 :
							imgAngle = 270;
							break;
					}
					// Other orientation values, such as normal or the flip values, leave imgAngle
					// at 0 and keep the decoded bitmap as it is.
					if (imgAngle > 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(imgAngle);
						// For example, a 4000x3000 bitmap tagged ROTATE_90 comes back as a new
						// 3000x4000 bitmap; filtering is on for a smoother rotation.
						bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
								bm.getHeight(), matrix, true);
					}
				}
				imageView.setImageBitmap(bm);
			} else {
				imageView.setImageResource(R.drawable.image_load_failed);
			}
		}
		return view;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		arg0.removeView((View) arg2);
	}

	public final ArrayList<ActivityImageSelect.ImageState> getImages() {
		return images;
	}

}
