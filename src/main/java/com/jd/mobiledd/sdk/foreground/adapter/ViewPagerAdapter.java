/*
 * Pages through preview images, loading each page's picture through PreviewImageLoader into a
 * PhotoView with an optional thumbnail and a title. A long press opens a list dialog whose choice
 * can save the image, and a tap goes to a PhotoExitListener. instantiateItem stores the most
 * recently built page in photoView, thumbView and currentInfo. setPrimaryItem instead tracks the
 * page the pager treats as current in primaryView and primaryInfo, and reloadImage relies on
 * those. Saving copies a cached bitmap to the copy directory, or, when there is no local path,
 * starts a download through imageDownloader.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.utils.PreviewImageLoader;
import com.jd.mobiledd.sdk.utils.ListDialog;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览适配器</br>
 */
public class ViewPagerAdapter extends PagerAdapter {

	ArrayList<ActivityImagePreview.ImageInfo> infos;
	Activity activity;
	private PhotoView photoView;
	private View primaryView;
	private boolean hideThumbnail;
	private TextView titleView;
	private ImageView thumbView;
	private BitmapDownloader imageDownloader;
	private ActivityImagePreview.ImageInfo primaryInfo;

	/**
	 * 弹出图片操作选项
	 */
	static void showSaveDialog(ViewPagerAdapter adapter, ActivityImagePreview.ImageInfo info) {
		String[] options = adapter.activity.getResources().getStringArray(R.array.image_long_press_menu);
		// The dialog is the screen width divided by 2.7; for example, 1080px gives 400px.
		int width = (int) (ForegroundAppSetting.getInstance().screenWidth / 2.7);
		// ImageSaveCallback receives the chosen option together with this adapter and the image's
		// info.
		ListDialog dialog = new ListDialog(adapter.activity, width, new ImageSaveCallback(adapter, info));
		ArrayList<Object> items = new ArrayList<>();
		for (String option : options) {
			items.add(option);
		}
		dialog.setTitle("请选择");
		dialog.setItems(items);
		dialog.applyFixedHeight();
		dialog.show();
	}

	/**
	 * Static entry point that lets code outside the adapter reach the private saveImage.
	 */
	static boolean requestSaveImage(ViewPagerAdapter adapter, String url, String localPath) {
		return adapter.saveImage(url, localPath);
	}

	public ViewPagerAdapter(Activity activity, ArrayList<ActivityImagePreview.ImageInfo> list, boolean hideThumbnail,
			TextView titleView) {
		this.infos = list;
		this.activity = activity;
		this.hideThumbnail = hideThumbnail;
		this.titleView = titleView;
		// The downloader reports back through a ChatMessageHandler bound to this adapter.
		this.imageDownloader = new BitmapDownloader(activity,
				new ChatMessageHandler(this));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;

		if (infos != null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.image_preview_item, null);
			container.addView(view);
			// These fields are overwritten on every instantiation, and ViewPager also builds
			// neighbouring pages, so they hold the newest page rather than the one on screen.
			photoView = (PhotoView) view.findViewById(R.id.photo_view);
			thumbView = (ImageView) view.findViewById(R.id.thumb_image);
			if (hideThumbnail) {
				thumbView.setVisibility(View.GONE);
			}
			// 大图
			currentInfo = infos.get(position);
			PreviewImageLoader.loadImage(activity,
					photoView, thumbView, currentInfo.getUrl(), currentInfo.getLocalPath(), currentInfo.getBigPath(),
					hideThumbnail, titleView);
			// Both listeners are created per page but are bound to the adapter rather than to this
			// page's info.
			photoView.setOnLongClickListener(new ImageSaveLongClickListener(this));

			photoView.setOnViewTapListener(new PhotoExitListener(this));

		}

		return view;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		arg0.removeView((View) arg2);
	}

	/**
	 * ViewPager calls this with the page it considers current; reloadImage does nothing until this
	 * has run once.
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		primaryView = (View) object;
		primaryInfo = infos.get(position);
	}

	public final void reloadImage(TextView title, ImageView thumb) {
		if (primaryView != null) {
			PhotoView photoView = (PhotoView) primaryView
					.findViewById(R.id.photo_view);

			// Unlike instantiateItem, this uses the cache-aware loader and also passes the
			// thumbnail path.
			PreviewImageLoader.loadImageWithCache(activity, photoView, thumb,
					primaryInfo.getUrl(),
					primaryInfo.getLocalPath(),
					primaryInfo.getThumbnailPath(), primaryInfo.getBigPath(),
					hideThumbnail, title);
		}
	}

	/**
	 * 保存图片
	 * @param url
	 * @param localPath
	 * @return 如果图片保存在SD卡上，则返回true
	 */
	private boolean saveImage(String url, String localPath) {
		boolean saveToSdCard = false;
		String fileName = null;
		Bitmap image = null;
		// A local path takes priority: its file name is reused for the copy, and the bitmap comes
		// only from BitmapCache, so an uncached image is not saved.
		if (!TextUtils.isEmpty(localPath)) {
			File f = new File(localPath);
			fileName = f.getName();
			image = BitmapCache.getInstance().getBitmap(localPath);
		} else if (!TextUtils.isEmpty(url)) {
			StorageUtils.getImageCachePath(url);
			imageDownloader.loadBitmap(url);
		}

		if (image != null) {
			File destFile = new File(StorageUtils.getCopyDir(), fileName);
			try {
				FileOutputStream fOut = new FileOutputStream(destFile);
				try {
					if (image != null) {
						image.compress(Bitmap.CompressFormat.PNG, 90, fOut);
					}
					fOut.flush();
				} finally {
					fOut.close();
				}
				// The media scan makes the new file visible to gallery apps; saveToSdCard becomes
				// true only if writing and scanning were reached without an exception.
				MediaScannerConnection.scanFile(activity, new String[]{destFile.toString()}, null, null);
				saveToSdCard = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saveToSdCard;
	}

	/**
	 * Info of the page last passed to instantiateItem.
	 */
	ActivityImagePreview.ImageInfo currentInfo;
}
