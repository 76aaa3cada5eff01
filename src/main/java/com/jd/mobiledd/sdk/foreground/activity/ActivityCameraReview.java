/*
 * Preview screen for a photo before it is sent: it loads the bitmap at the "path" extra, shows the
 * file size on the original-image checkbox, and hands the path back as its result when the user
 * taps send. While resumed, it listens for packet send and receive broadcasts and plays a sound or
 * vibrates for answer messages, according to the user's settings. onResume unregisters and then
 * registers the receiver, onDestroy unregisters it, and onPause clears shouldPlayingSound so that
 * alerts stop while the page is hidden.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.gallery.ImageStore;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.BitmapFileUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MemoryCache;
import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 相机拍摄单独页面
 * 
 * 
 */
@SuppressLint("NewApi")
public class ActivityCameraReview extends BaseActivity implements
		OnClickListener, PacketListener {
	public final static String TAG = "ActivityCameraReview";
	private ImageStore mAlbumUtil;
	private SharedPreferences mSharedPreferences;
	/**
	 * The only request code onActivityResult acts on.
	 */
	public static final int OPEN_CAMERA_REQUEST_CODE = 1;

	// 原图的那个选择框
	private CheckBox mOriginalCheckBox;
	// 拍照得到的图片
	private ImageView cameraimage;
	/**
	 * 标题栏
	 */
	private TextView mCenterTitlebarTextView;
	private TextView mRightSendImageTextView;
	private ImageView mImageBack;
	private String yPath;
	/**
	 * Set from the intent extra in initData and read when send is tapped; onActivityResult uses a
	 * local variable of its own and leaves this field unchanged.
	 */
	private String path;
	private ForegroundAppSetting setting;
	/**
	 * True from onResume until onPause, and required for both sound and vibration.
	 */
	private boolean shouldPlayingSound = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			// Lets parcelable extras in the intent be read with the app's class loader.
			getIntent().setExtrasClassLoader(getClassLoader());
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cameraReview);
		BaseApplication.getInstance().addActivity(this);

		mAlbumUtil = ImageStore.getInstance();
		mAlbumUtil.init(this);
		// initView must run before initData, because initData writes into cameraimage and into the
		// checkbox label.
		initView();
		initData();

	}

	/**
	 * 初始化界面操作
	 */
	private void initView() {
		setting = ForegroundAppSetting.getInstance();
		mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences",
				MODE_PRIVATE);
		mOriginalCheckBox = (CheckBox) findViewById(R.id.originalCheckBox);
		mOriginalCheckBox.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView) findViewById(R.id.titleCenterText);
		mCenterTitlebarTextView.setText("发送图片");
		mRightSendImageTextView = (TextView) findViewById(R.id.titleRightText);

		mRightSendImageTextView.setVisibility(View.VISIBLE);
		mRightSendImageTextView.setBackgroundResource(R.drawable.sendImageButton);
		mRightSendImageTextView.setOnClickListener(this);
		cameraimage = (ImageView) findViewById(R.id.cameraImage);
		cameraimage.setOnClickListener(this);
		mImageBack = (ImageView) findViewById(R.id.titleBack);
		mImageBack.setOnClickListener(this);
	}

	/**
	 * 初始化数据操作
	 * 
	 */
	private void initData() {
		// 获取到图片的路径
		path = getIntent().getStringExtra("path");
		// With an empty path the image is cleared and the checkbox keeps its layout text.
		if (!TextUtils.isEmpty(path)) {
			Bitmap cameralLocalBitmapFile = BitmapFileUtils.loadBitmap(new File(path));
			cameraimage.setImageBitmap(cameralLocalBitmapFile);
			showFileSize(path);
		} else {
			cameraimage.setImageDrawable(null);
		}
	}

	/**
	 * 优先本地获取图片
	 */
	private Bitmap getLocalCachedImg(File file) {
		// Checks the memory cache by absolute path first, then loads from disk and caches only a
		// non-null result; a null or missing file returns null.
		Bitmap cameralLocalBitmapFile = null;
		if (file != null && file.exists()) {
			cameralLocalBitmapFile = MemoryCache.getBitmap(file.getAbsolutePath());
			if (cameralLocalBitmapFile == null) {
				cameralLocalBitmapFile = BitmapFileUtils.loadCachedBitmap(file);
				if (cameralLocalBitmapFile != null) {
					MemoryCache.putBitmap(file.getAbsolutePath(), cameralLocalBitmapFile);
				}
			}
		}
		return cameralLocalBitmapFile;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.originalCheckBox) {
			// Toggling the checkbox does nothing here; its state is read only when send is tapped.
			return;
		}
		if (id == R.id.titleRightText) { // 发送照片
			if (TextUtils.isEmpty(path)) {
				showMsg("未找到图片路径");
			} else {
				Intent intent = new Intent();
				// Checked returns the path as given, and unchecked returns the absolute form of
				// the same path.
				if (mOriginalCheckBox.isChecked()) {
					intent.putExtra("path", path);
				} else {
					intent.putExtra("path", new File(path).getAbsolutePath());
				}
				this.setResult(RESULT_OK, intent); // 使用当前Activity的结果码。
				this.finish();
			}
		} else if (id == R.id.titleBack) { // 返回键
			finish();
		}
	}

	/**
	 * 拍照储存在sharedPreferences中
	 */

	private void putCameraPhoto(String string) {
		if (TextUtils.isEmpty(string))
			return;
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putString("photo", string);
		edit.commit();
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume() ------>");
		// Unregistering first keeps the receiver from being registered twice across repeated
		// resumes; its failure when nothing is registered is ignored.
		unregistPacketListener(ActivityCameraReview.this);
		registPacketListener(ActivityCameraReview.this);
		shouldPlayingSound = true;
		// onPause reports 17 the same way.
		ServiceManager.sendOrder(16);
		new Notifier(ActivityCameraReview.this).cancelNotification();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.d(TAG, "onPause() ------>");
		try {
			shouldPlayingSound = false;
			ServiceManager.sendOrder(17);
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregistPacketListener(ActivityCameraReview.this);
		super.onDestroy();
	}

	// 判断多大单位的图片大小
	private void showFileSize(String path2) {
		File file = new File(path2);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);

				// For a freshly opened file stream, available() gives the remaining bytes, which
				// here is the whole file length.
				long fileSize = fis.available();
				mOriginalCheckBox.setText("发送原图  (" + formatSizeShow(fileSize)
						+ ")");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uses 1024 steps and at most two decimals, e.g. 500 gives "500 B", 1536 gives "1.5 K", 1024
	 * gives "1 K", and 3145728 gives "3 M".
	 */
	public static String formatSizeShow(long sizeBit) {
		double sizeB = 1024.0;
		double temp = sizeBit / sizeB;
		String result = null;
		// Under 1024 bytes the raw byte count is returned, with no decimals.
		if (temp < 1) {
			return String.valueOf(sizeBit) + " B";
		} else {
			// The pattern "#.##" drops trailing zeros, so 2.50 prints as "2.5".
			DecimalFormat df = new DecimalFormat("#.##");
			// Sizes of 1024 K and above switch to M; there is no larger unit, so gigabytes show as
			// thousands of M.
			double tempM = temp / sizeB;
			if (tempM < 1) {
				String tempStr = df.format(temp);
				result = tempStr + " K";
			} else {
				String tempStr = df.format(tempM);
				result = tempStr + " M";
			}
		}
		return result;
	}

	@Override
	public void onNetOn() {
	}

	@Override
	public void onNetoff() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "resultCode=" + resultCode);

		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST_CODE:
				// The camera output location is read from StorageUtils rather than from the
				// returned intent, which may be null.
				Uri outputUri = StorageUtils.consumePendingCameraUri();
				String path = null;
				if (outputUri != null) {
					path = outputUri.getPath();
				}
				// path不能为空
				Bitmap cameralLocalBitmapFile = getLocalCachedImg(path != null ? new File(path) : null);
				cameraimage.setImageBitmap(cameralLocalBitmapFile);
				break;
			default:
				break;
			}
		}
	}

	public void registPacketListener(PacketListener listener) {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("jd.im.sdk.packet.send_aura");
			filter.addAction("jd.im.sdk.packet.receive_aura");
			// A failed registration is only logged; the listener is still added below.
			registerReceiver(mForegroundPacketRecevieBroadcast, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listener);
	}

	public void unregistPacketListener(PacketListener listener) {
		try {
			// Unregistering a receiver that isn't registered throws, so the exception is ignored
			// and the listener is still removed.
			unregisterReceiver(mForegroundPacketRecevieBroadcast);
		} catch (Exception e) {
		}
		mForegroundPacketRecevieBroadcast.unregisterListener(listener);
	}

	/**
	 * Created with the activity, so it exists before the first onResume uses it.
	 */
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

	@Override
	public void onHandlePacketMsg(BaseMessage message) {
		if (message == null) {
			return;
		}
		// Only answer messages alert. Sound and vibration each need their own setting equal to 1 and
		// the page to be resumed.
		if (message.type.equals("m_answer") || message.type.equals("m_answer_seller")) {
			// Each setting is read per user pin on every message, so a change takes effect without
			// a restart.
			if (AppPreference.getSoundMode(this, setting.userPin) == 1 && shouldPlayingSound) {
				setting.playMessageSound();
			}
			if (AppPreference.getVibrationMode(this, setting.userPin) == 1 && shouldPlayingSound) {
				VibratorUtil.vibrate(this);
			}
		}
	}

}
