/*
 * Shows a full-screen pager for reviewing the images picked for sending, and lets the user untick
 * images or choose to send originals. The launching intent supplies the list of paths and a
 * selection map. Each path becomes an ImageState that starts selected, and the select controls
 * edit the state at mCurrentIndex, which the page listener keeps in step. The send label counts
 * selected states and appears in an options-menu view or in an in-layout action bar. BackPress
 * builds the result intent on each exit path, and only the send path sets the "send" flag.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.adapter.ImageSelectViewPagerAdapter;
import com.jd.mobiledd.sdk.util.cache.ListBitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片选择-大图浏览
 */
public class ActivityImageSelect extends BaseActivity implements View.OnClickListener {

    /**
     * Pairs an image path with its selected flag; the list of these is handed to the pager adapter
     * and read by BackPress.
     */
    public class ImageState {
        public String path;
        public boolean sel;
    }

    /**
     * Keys shared by the incoming intent extras and the result intent.
     */
    public static String IMAGE_SELECT_PATHS = "paths";
    public static String IMAGE_THUMBNAIL_PATHSTRING = "thumbnailPath";
    private ViewPager mViewPager;
    private ArrayList<ImageState> mStateList;
    private ArrayList<String> mPaths;
    private ImageSelectViewPagerAdapter mPagerAdapter;
    private TextView mSelTextView, mOriginalTextView, mConfirmButton;
    private CheckBox mSelCheckBox, mOriginalCheckBox;
    /**
     * Applies to every page at once; when true, BackPress returns plain paths and skips thumbnail
     * generation.
     */
    private boolean mShowOriginal = false;
    private int mCurrentIndex = 0;
    private RelativeLayout actionbarLin;
    /**
     * Comes from the "map" extra; BackPress removes the entries whose Bundle "path" matches an
     * unselected image, then returns the map.
     */
    private HashMap<Integer, Object> mSelectedMap;
    private ImageView left;
    private TextView imageSize,Rigthsend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Lets the serializable map, whose values may be Bundles, be read back with the app's
            // class loader.
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        setContentView(R.layout.activity_image_select);
        mPaths = getIntent().getStringArrayListExtra(IMAGE_SELECT_PATHS);
        mSelectedMap = (HashMap<Integer, Object>) getIntent().getSerializableExtra("map");
        BaseApplication.getInstance().addActivity(this);
        // mPaths must be read first because initActionBarView calls mPaths.size(), and initView
        // must run before InitData, which needs mViewPager.
        initView();
        InitData();
    }

    private void initView() {
        // Without a platform action bar, the custom bar in the layout is shown instead.
        if (getActionBar() == null) {
            initActionBarView();
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // For example, the first of five images shows "1/5".
        if (mPaths != null && mPaths.size() > 0 && getActionBar() != null) {
            getActionBar().setTitle((mCurrentIndex + 1) + "/" + mPaths.size());
        }
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mSelCheckBox = (CheckBox) findViewById(R.id.select_check_box);
        mOriginalCheckBox = (CheckBox) findViewById(R.id.original_check_box);
        mSelTextView = (TextView) findViewById(R.id.select_text);
        mOriginalTextView = (TextView) findViewById(R.id.original_text);
        // Starts checked because every ImageState starts selected and page 0 is shown first.
        mSelCheckBox.setChecked(true);
        mSelCheckBox.setOnClickListener(this);
        mSelTextView.setOnClickListener(this);
        mOriginalCheckBox.setOnClickListener(this);
        mOriginalTextView.setOnClickListener(this);

    }

    /**
     * The left button sets a non-sending result before going back; the send button finishes only
     * if BackPress accepted the selection.
     */
    public void initActionBarView() {
        actionbarLin = (RelativeLayout) findViewById(R.id.action_bar_layout);
        actionbarLin.setVisibility(View.VISIBLE);
        left = (ImageView) findViewById(R.id.action_bar_left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackPress(false);
                onBackPressed();
            }
        });
        imageSize = (TextView) findViewById(R.id.action_bar_title);
        imageSize.setText((mCurrentIndex + 1) + "/" + mPaths.size());

        Rigthsend = (TextView) findViewById(R.id.action_bar_send);
        Rigthsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BackPress(true)) {
                    finish();
                }

            }
        });
        // mStateList is still null here, so this shows the bare label; InitData refreshes it once
        // the states exist.
        showConfirmTextAction();
    }

    private void InitData() {
        mStateList = new ArrayList<ImageState>();
        // Every path starts out selected, matching the checked select box.
        for (String s : mPaths) {
            ImageState state = new ImageState();
            state.path = s;
            state.sel = true;
            mStateList.add(state);
        }

        showConfirmTextAction();
        mPagerAdapter = new ImageSelectViewPagerAdapter(this, mStateList);
        mViewPager.setAdapter(mPagerAdapter);
        // Page 0 matches the initial mCurrentIndex of 0.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
    }

    private void showConfirmText() {
        // mConfirmButton stays null until onCreateOptionsMenu runs, so earlier calls do nothing.
        // With 3 of 5 selected, the label reads "发送(3)".
        if (mConfirmButton != null) {
            int count = getSelCount();
            if (count > 0) {
                mConfirmButton.setText("发送(" + count + ")");
            } else {
                mConfirmButton.setText("发送");
            }
        }
    }

    private void showConfirmTextAction() {
        // Same label as showConfirmText, but written to the custom bar's send view, which exists
        // only when that bar was set up.
        if (Rigthsend != null) {
            int count = getSelCount();
            if (count > 0) {
                Rigthsend.setText("发送(" + count + ")");
            } else {
                Rigthsend.setText("发送");
            }
        }
    }

    private int getSelCount() {
        int count = 0;
        if (mStateList != null) {
            for (ImageState state : mStateList) {
                if (state.sel) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_select, menu);
        // Requires the first menu item to carry an action view that contains confirm_button.
        mConfirmButton = (TextView) menu.getItem(0).getActionView().findViewById(R.id.confirm_button);
        mConfirmButton.setOnClickListener(this);
        showConfirmText();
        return true;
    }

    /**
     * 我们处理的选项
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            {
                BackPress(false);// 返回时 选中图片不发送
                onBackPressed();
            }
            break;
        default:
            break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) { // 发送按钮
            if (BackPress(true)) {
                finish();
            }
        } else if (id == R.id.original_check_box) { // 原图复选框
            // The click has already toggled the box, so its new state is read back.
            mShowOriginal = mOriginalCheckBox.isChecked();
            if (mShowOriginal && !TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                showFileSize();
            } else {
                mOriginalTextView.setText("原图");
            }
        } else if (id == R.id.original_text) { // 原图文字
            // Tapping the text mirrors a tap on the box by flipping it by hand.
            if (mOriginalCheckBox.isChecked()) {
                mShowOriginal = false;
                mOriginalCheckBox.setChecked(false);
                mOriginalTextView.setText("原图");
            } else {
                mShowOriginal = true;
                mOriginalCheckBox.setChecked(true);
                if (!TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                    showFileSize();
                } else {
                    mOriginalTextView.setText("原图");
                }
            }
        } else {
            if (id == R.id.select_check_box) { // 选中复选框
                // Only the current page's state changes; the other pages keep their own flags.
                mStateList.get(mCurrentIndex).sel = mSelCheckBox.isChecked();
            } else if (id == R.id.select_text) { // 选中文字
                if (mSelCheckBox.isChecked()) {
                    mStateList.get(mCurrentIndex).sel = false;
                    mSelCheckBox.setChecked(false);
                } else {
                    mStateList.get(mCurrentIndex).sel = true;
                    mSelCheckBox.setChecked(true);
                }
            } else {
                // Any other view id returns without refreshing the labels.
                return;
            }
            showConfirmText();
            showConfirmTextAction();
            // Changes the label only when mShowOriginal is true.
            showFileSize();
        }
    }

    /**
     * 收集选中的图片并设置返回结果，bl 为 true 时表示发送
     */
    final boolean BackPress(boolean bl) {
        // Selected paths go to list. When sending without originals, each selected image also gets
        // a thumbnail saved, so listBitmap lines up with list index by index. Unselected images
        // drop matching Bundles from mSelectedMap. Returns false only when sending with nothing
        // selected.
        Intent intent = new Intent();
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> listBitmap = new ArrayList<String>();
        HashMap<Integer, Object> mNeedToRemoveMap = new HashMap<Integer, Object>();
        for (ImageState imageState : mStateList) {
            if (imageState.sel) {
                if (!mShowOriginal && bl) {
                    list.add(imageState.path);
                    listBitmap.add(ListBitmapUtils.saveThumbalnailToLocal(imageState.path));// 缩略图路径
                } else {
                    list.add(imageState.path);
                }
            } else {
                for (Map.Entry<Integer, Object> temp : mSelectedMap.entrySet()) {
                    // Matches entries by the Bundle's "path" string against the unselected image's
                    // path.
                    if (temp.getValue() instanceof Bundle && ((Bundle) temp.getValue()).getString("path").equals(imageState.path)) {
                        mNeedToRemoveMap.put(temp.getKey(), temp.getValue());
                    }
                }
                // Removing after the scan avoids changing mSelectedMap while its entry set is
                // being iterated. Keys gathered for earlier images are removed again, which has no
                // further effect.
                for (Integer key : mNeedToRemoveMap.keySet()) {
                    mSelectedMap.remove(key);
                }

            }
        }

        // listBitmap only grows together with list, so an empty list alone is enough to block a
        // send.
        if (list.size() == 0 && listBitmap.size() == 0 && bl) {
            showMsg("请选择您要发送的图片");
            return false;
        }
        // Back exits return the lists and the map without the "send" flag, so the caller can tell
        // them apart from a send.
        if (bl) {
            intent.putExtra("send", bl);
        }
        intent.putExtra(IMAGE_THUMBNAIL_PATHSTRING, listBitmap);
        intent.putExtra(IMAGE_SELECT_PATHS, list);
        intent.putExtra("map", mSelectedMap);
        // RESULT_OK is set on every successful path, including back.
        setResult(Activity.RESULT_OK, intent);
        return true;
    }

    /**
     * 按下返回键不发图片
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Records the non-sending result before the default handling closes the activity.
            BackPress(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    // 显示文件大小
    private void showFileSize() {
        // Only the current page's file is measured, and only when originals are chosen. A missing
        // file leaves the label unchanged.
        long size = 0;
        for (int i = 0; i < mPagerAdapter.getImages().size(); i++) {
            ImageState state = mPagerAdapter.getImages().get(i);
            if (i == mCurrentIndex && mShowOriginal) {
                File f = new File(state.path);
                if (f.exists()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        // The size comes from available() on a freshly opened stream.
                        size += fis.available();
                        mOriginalTextView.setText("原图" + "  " + formatSizeShow(size));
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
        }
    }

    /**
     * mb actually holds kilobytes. Under 1024 bytes the raw count is shown, so 500 gives "500 B".
     * 1500 gives 1.46484375, shown as "1.46 K", and 1572864 gives 1536 K, which divides to "1.5
     * M". "#.##" keeps at most two decimals.
     */
    public static String formatSizeShow(long fileS) {// 转换文件大小
        String fileSizeString = "";
        long fileSize=fileS;
        double mb = fileS / 1024.0;
        DecimalFormat df;
        if (mb < 1) {
            fileSizeString = String.valueOf(fileSize)+" B";
        }else {
            df = new DecimalFormat("#.##");
            if ((mb / 1024) < 1) {
                fileSizeString = df.format(mb) + " K";
            } else {
                fileSizeString = df.format((mb / 1024)) + " M";
            }
        }
        return fileSizeString;
    }
    class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Syncs the index, the title on whichever bar is present, and both checkboxes. The
         * original choice carries across pages while selection is per page.
         */
        public void onPageSelected(int arg0) {
            mCurrentIndex = arg0;
            if (mPaths != null && mPaths.size() > 0) {
                if (getActionBar() != null) {
                    getActionBar().setTitle((arg0 + 1) + "/" + mPaths.size());
                }
                if (getActionBar() == null) {
                    imageSize.setText((arg0 + 1) + "/" + mPaths.size());
                }
            }

            mSelCheckBox.setChecked(mStateList.get(mCurrentIndex).sel);
            mOriginalCheckBox.setChecked(mShowOriginal);
            if (mShowOriginal && !TextUtils.isEmpty(mStateList.get(mCurrentIndex).path)) {
                showFileSize();
            } else {
                mOriginalTextView.setText("原图");
            }
        }
    }

    @Override
    public void onNetOn() {

    }

    @Override
    public void onNetoff() {
    }
}
