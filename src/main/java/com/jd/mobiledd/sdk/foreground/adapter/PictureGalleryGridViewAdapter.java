/*
 * Shows a grid of gallery images where the user can select up to MAX_COUNT of them. Each cell gets
 * its thumbnail from ImageLoader, and mCallback drops bitmaps whose path no longer matches the
 * cell's tag. A tap flips the ImageItem's selected flag. It also adds or removes a Bundle (path,
 * thumbnail, name, size) in mSelectedMap, keyed by bucket id plus position. After each tap the
 * confirm button and the original-image checkbox passed to SetConfirmBtn are refreshed, and the
 * checkbox label shows the total file size from formatSizeShow. The getSelect* methods read
 * mSelectedMap, and setImageSel rebuilds it from a list of paths.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageItem;
import com.jd.mobiledd.sdk.gallery.ImageLoader;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PictureGalleryGridViewAdapter extends ItemListAdapter {
    /**
     * This is checked against mSelectedMap's size on each tap. The toast text states the same
     * limit as its own literal.
     */
    private static final int MAX_COUNT = 5;

    private ImageLoader mBitmapCache;

    private int mScreenWidth;
    private int mImageSize;

    /**
     * Goes up on a tap that selects and down on a tap that deselects.
     */
    private int mSelectTotal = 0;

    private int mCurrentSelected = -1;

    private int mPictureGalleryFlag = -1;

    /**
     * Keys are Integer.parseInt(bucketId) + position, so bucket "100" at position 3 gives key 103.
     * Values are Bundles.
     */
    private Map<Integer, Object> mSelectedMap = new HashMap<Integer, Object>();

    /**
     * Both stay null until SetConfirmBtn is called, and the tap handler checks for null before
     * using them.
     */
    private TextView mConfirmButton;
    private CheckBox mOriginalCheckBox;


    private class VHMore extends ViewHolder {
        ImageView mImage;
        ImageView mSelected;
        TextView mName;

        @Override
        public void bindViews(View view) {
            mImage = (ImageView) view.findViewById(R.id.item_image_grid_photo);
            mSelected = (ImageView) view.findViewById(R.id.item_image_grid_selected);
            mName = (TextView) view.findViewById(R.id.item_image_grid_text);
        }

        @Override
        public void bindData(Object item, final int position) {
            final int index = position;
            // The row is read from items by position instead of from the item argument, and it
            // must be an ImageItem.
            final ImageItem image = (ImageItem) items.get(position);
            String path = image.getThumbnailPath();
            final String dataPath = image.getImagePath();
            // The full image path goes into the tag before loading starts, because mCallback
            // compares the tag with the callback's first param to drop bitmaps meant for the
            // cell's earlier item.
            mImage.setTag(dataPath);
            mBitmapCache.display(mImage, path, dataPath, mCallback);
            // The checkmark and highlight are restored from the item's own flag, because this cell
            // may have been showing another item before.
            if (image.isSelected()) {
                mSelected.setImageResource(R.drawable.check_in);
                mName.setBackgroundResource(R.drawable.bg_relatly_line);
            } else {
                mSelected.setImageDrawable(null);
                mName.setBackgroundColor(Color.TRANSPARENT);
            }

            mImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String bucketId = image.getBucketId();
                    String path = image.getImagePath();
                    String thumbnailpath = image.getThumbnailPath();
                    String name = image.getDisplayName();
                    String size = image.getSize();
                    // The bucket id must be numeric, or parseInt throws NumberFormatException.
                    // index is the grid position, as used in bindData.
                    Bundle bundle = (Bundle) mSelectedMap.get(new Integer(Integer.parseInt(bucketId) + index));
                    // The limit applies only to new selections, where bundle is null. With 5
                    // already selected, tapping one of them finds its bundle and goes on to
                    // deselect.
                    if (mSelectedMap.size() >= MAX_COUNT && bundle == null) {
                        // A single static toast is reused. The 3-second cancel is scheduled only
                        // in the call that creates it.
                        if (mToast != null)
                            mToast.setText("最多只能同时发送5张图片");
                        else {
                            mToast = Toast.makeText(activity, "最多只能同时发送5张图片", Toast.LENGTH_LONG);
                            v.postDelayed(cancelToast, 3000);
                        }
                        mToast.show();
                        return;
                    }
                    // The selected flag lives on the Image itself, so it survives cell recycling
                    // and bindData reads it back.
                    image.setSelected(!image.isSelected());
                    if (image.isSelected()) {
                        mSelected.setImageResource(R.drawable.check_in);
                        mName.setBackgroundResource(R.drawable.bg_relatly_line);
                        mSelectTotal++;
                        bundle = new Bundle();
                        bundle.putString("path", path);
                        bundle.putString("thumbnailpath", thumbnailpath);
                        bundle.putString("name", name);
                        bundle.putString("size", size);
                        mSelectedMap.put(new Integer(Integer.parseInt(bucketId) + index), bundle);
                    } else if (image.isSelected() == false) {
                        mSelected.setImageResource(-1);
                        mName.setBackgroundColor(Color.TRANSPARENT);
                        mSelectTotal--;
                        mSelectedMap.remove(Integer.valueOf(Integer.parseInt(bucketId) + index));
                    }

                    // With one or more selections the button is enabled and shows the count.
                    // Otherwise it goes back to the disabled look.
                    if (mConfirmButton != null) {
                        if (mSelectedMap != null && mSelectedMap.size() > 0) {
                            mConfirmButton.setEnabled(true);
                            mConfirmButton.setText(activity.getString(R.string.jd_gallery_confirm_button_with_count, mSelectedMap.size()));
                            mConfirmButton.setBackgroundResource(R.drawable.sure_button);
                        } else {
                            mConfirmButton.setEnabled(false);
                            mConfirmButton.setText(R.string.jd_gallery_confirm_button);
                            mConfirmButton.setBackgroundResource(R.drawable.bg_confirm_unenable);
                        }
                    }

                    if (mOriginalCheckBox != null) {//选择文件大小显示
                        ArrayList<String> paths = new ArrayList<String>();
                        // Paths are collected from every selected Bundle, not just the one tapped,
                        // so the size shown is the total for the whole selection.
                        ArrayList<Object> list = getSelectPaths();
                        String pathTmp;
                        for (Object obj : list) {
                            pathTmp = ((Bundle) obj).getString("path");
                            paths.add(pathTmp);
                        }
                        // The size is computed only while the original-image box is checked.
                        // Otherwise the plain label is restored.
                        if (mOriginalCheckBox.isChecked() && paths != null && paths.size() > 0) {
                            showFileSize(paths);
                        } else {
                            mOriginalCheckBox.setText("发送原图");
                        }
                    }
                }
            });

        }
    }

    public PictureGalleryGridViewAdapter(Activity context) {
        super(context);
        mScreenWidth = ScreenUtils.getScreenWidth();
        // This is the width of one of four columns after five gridview_image gaps. A 1080 px
        // screen with 10 px gaps gives (1080 − 50) / 4 = 257 after integer division.
        mImageSize = (mScreenWidth - context.getResources().getDimensionPixelSize(R.dimen.gridview_image) * 5) / 4;
        mBitmapCache = new ImageLoader(context);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new VHMore();
    }

    @Override
    protected View inflateItemView() {
        // Inflating with a null root and attachToRoot false returns the row root itself,
        // unattached.
        final View view = inflater.inflate(R.layout.item_image_grid, null, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_image_grid_photo);
        return view;
    }

    /**
     * 获取第一个非空的选中图片路径
     */
    public String getSelectPath() {
        // A HashMap has no insertion order, so the "first" path is whatever iteration reaches
        // first, not the first one selected.
        if (mSelectedMap != null && mSelectedMap.size() > 0) {
            for (Object obj : mSelectedMap.values()) {
                Bundle bundle = (Bundle) obj;
                String path = bundle.getString("path");
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * 获取缩略图的地址
     */
    public String getSelectThumbnailPath() {
        // Bundles built by setImageSel have no "thumbnailpath", so those entries are passed over
        // here.
        if (mSelectedMap != null && mSelectedMap.size() > 0) {
            for (Object obj : mSelectedMap.values()) {
                Bundle bundle = (Bundle) obj;
                String path = bundle.getString("thumbnailpath");
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * This must be called before any taps if the button and checkbox are to track the selection,
     * and either argument may be null.
     */
    public void SetConfirmBtn(TextView mConfirmButton, CheckBox mOriginalCheckBox) {
        this.mConfirmButton = mConfirmButton;
        this.mOriginalCheckBox = mOriginalCheckBox;
    }

    ImageLoader.LoadCallback mCallback = new ImageLoader.LoadCallback() {

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            // A bitmap is applied only when its first param equals the ImageView's current tag.
            // This keeps a slow load from landing on a recycled cell.
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * Returns a new list holding the Bundles, so changes to the list do not touch mSelectedMap.
     * Its order follows HashMap iteration.
     */
    public ArrayList<Object> getSelectPaths() {
        ArrayList<Object> list = new ArrayList<Object>();
        if (mSelectedMap != null && mSelectedMap.size() > 0) {
            list.addAll(mSelectedMap.values());
        }
        return list;
    }

    public void setFlag(int flag) {
        mPictureGalleryFlag = flag;
    }

    /**
     * Adds up available() for each path that exists. Files that fail to open or read are logged
     * and left out of the total.
     */
    private void showFileSize(ArrayList<String> paths) {
        long fileTotalSize = 0;
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        fileTotalSize += fis.available();
                    } finally {
                        fis.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String text = "发送原图 (" + formatSizeShow(fileTotalSize) + ")";
        mOriginalCheckBox.setText(text);
    }

    /**
     * Below 1024 the raw byte count is shown, so 500 gives "500 B". Otherwise up to two decimals
     * are shown, so 1536 gives "1.5 K" and 3145728 gives "3 M".
     */
    public static String formatSizeShow(long size) {
        String resultSize = "";
        double kSize = size / 1024.0;
        if (kSize < 1) {
            resultSize += String.valueOf(size) + " B"; //转成合适的单位
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            double mSize = kSize / 1024;
            if (mSize < 1) {
                resultSize += df.format(kSize) + " K";
            } else {
                resultSize += df.format(mSize) + " M";
            }
        }
        return resultSize;
    }

    private static Runnable cancelToast = new Runnable() {
        @Override
        public void run() {
            mToast.cancel();
        }
    };

    /**
     * Static, so one toast is shared by every adapter instance and by cancelToast.
     */
    private static Toast mToast;

    //restore the selection from the given paths
    public void setImageSel(ArrayList<String> arrayList) {
        // Keys here match the tap handler's, the bucket id plus the item's position in items, and
        // MAX_COUNT is not applied. Paths that
        // match no item are skipped, and every item must have a non-null image path.
        mSelectedMap.clear();
        //first clear all selections
        for (Object obj : items) {
            ImageItem image = (ImageItem) obj;
            image.setSelected(false);
        }
        //select the items whose path matches
        for (String path : arrayList) {
            // pos counts positions in items, to match the index the tap handler uses in its keys.
            int pos = 0;
            for (Object obj : items) {
                ImageItem image = (ImageItem) obj;
                String imagePath = image.getImagePath();
                // Only the first item with a matching path is selected, then the inner loop stops.
                if (imagePath.equals(path)) {
                    image.setSelected(true);
                    // This Bundle has no "thumbnailpath" entry, unlike the ones the tap handler
                    // builds.
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putString("name", image.getDisplayName());
                    bundle.putString("size", image.getSize());
                    mSelectedMap.put(new Integer(Integer.parseInt(image.getBucketId()) + pos), bundle);
                    break;
                }
                pos++;
            }
        }
    }

    public ImageLoader getBitmapCache() {
        return mBitmapCache;
    }
}
