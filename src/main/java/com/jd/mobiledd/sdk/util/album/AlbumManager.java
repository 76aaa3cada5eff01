/*
 * Builds an in-memory album model from the device's MediaStore image and thumbnail tables and
 * hands it out through one shared instance. loadAlbums first maps image IDs to thumbnail paths,
 * then walks every image newest-modified first, adding it to a bucket keyed by its bucket ID and
 * adding a copy to one aggregate bucket. The thumbnail map must be filled before the image pass,
 * because each item looks up its thumbnail there. The maps and the bucket list are fields shared
 * by loadAlbums and clearCache, and each permitted load clears and rebuilds them.
 */
package com.jd.mobiledd.sdk.util.album;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.v4.content.ContextCompat;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.gallery.ImageItem;
import com.jd.mobiledd.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册数据管理类
 */
public class AlbumManager {

    /**
     * 单例
     */
    private static volatile AlbumManager instance;

    /**
     * Android内容解析者：可以操作所有通过ContentProvider暴露出来的外界数据库
     */
    private ContentResolver resolver = BaseApplication.getInstance().context.getContentResolver();

    /**
     * Thumbnail缩略图地址，key=<Image ID, Thumbnail path>
     */
    private HashMap<String, String> thumbnailPaths = new HashMap<>();

    /**
     * Bucket-ID分组，key=<Bucket ID, Bucket>
     */
    private HashMap<String, ImageBucket> bucketsById = new HashMap<>();
    /**
     * 特殊Bucket分组，专门处理如 全部图片 ，key=<特殊Key, Bucket>
     */
    private HashMap<String, ImageBucket> specialBuckets = new HashMap<>();

    /**
     * Bucket集合
     */
    private ArrayList<ImageBucket> buckets = new ArrayList<>();

    /**
     * 是否已加载图片数据
     */
    private boolean loaded;

    /**
     * Construction runs the field initialisers, so the first getInstance call needs
     * BaseApplication's context to be set already, since the resolver is fetched from it.
     */
    private AlbumManager() {
    }

    /**
     * Double-checked locking. The unsynchronised read keeps later calls lock-free. The second
     * check inside the lock stops two threads that both saw null from each building an instance.
     * The volatile field makes the finished object visible to other threads.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }


    /**
     * 从MediaStore中加载照片，返回加载结果
     *
     * @return 全部Bucket（特殊Bucket在前）
     */
    public final List<ImageBucket> loadAlbums() {
        // 没有存储权限时跳过加载，只返回已有的Bucket
        boolean permitted = true;
        // The runtime check runs only from Android M on; on earlier releases permitted stays true
        // and the load always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance().context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showLong(BaseApplication.getInstance().context.getString(R.string.permission_dialog_title2, BaseApplication.getInstance().context.getString(R.string.permission_storage)));
                // Without permission no query runs and the maps keep their earlier contents, so
                // the list returned is whatever a previous load built, or empty.
                permitted = false;
            }
        }

        if (permitted) {
            // Clearing first makes a reload replace the earlier contents rather than add to them;
            // the buckets list is rebuilt further down.
            thumbnailPaths.clear();
            specialBuckets.clear();
            bucketsById.clear();
            String[] thumbnailProjection = {
                    Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA, Thumbnails.HEIGHT, Thumbnails.WIDTH};
            // 查找缩略图
            Cursor thumbnailCursor = resolver.query(Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection, null, null, null);
            // The finally block closes the cursor even if reading throws. A null cursor just
            // leaves the thumbnail map empty.
            try {
            if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
                int dataIndex;
                int imageIdIndex;

                thumbnailCursor.getColumnIndex(Thumbnails._ID);
                imageIdIndex = thumbnailCursor.getColumnIndex(Thumbnails.IMAGE_ID);
                dataIndex = thumbnailCursor.getColumnIndex(Thumbnails.DATA);

                // 加载所有缩略图
                if (thumbnailCursor.moveToFirst()) {
                    String imageId;
                    String path;
                    // If several thumbnail rows share an image ID, the later row overwrites the
                    // earlier one, so each image keeps a single path.
                    do {
                        // 获取缩略图原图ID
                        imageId = thumbnailCursor.getString(imageIdIndex);
                        // 获取缩略图地址
                        path = thumbnailCursor.getString(dataIndex);
                        // 映射
                        thumbnailPaths.put(imageId, path);

                    } while (thumbnailCursor.moveToNext());
                }
            }
            } finally {
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }
            }

            String[] projStr = new String[]{
                    Media._ID
                    , Media.BUCKET_ID // 指定一个专辑的图片
                    , Media.PICASA_ID
                    , Media.DATA // 图片真实路径
                    , Media.DISPLAY_NAME // 显示名称
                    , Media.TITLE // 标题
                    , Media.BUCKET_DISPLAY_NAME // 文件夹显示名称
                    , Media.SIZE // 文件大小
            };
            // Images are appended in cursor order, so sorting by modification date descending
            // lists every bucket's images newest first.
            String orderBy = Media.DATE_MODIFIED + " desc";
            Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, projStr, null, null, orderBy);
            try {
            if (cursor != null && cursor.getCount() > 0) {
                int imageIdIndex;
                int bucketIdIndex;
                int picasaIdIndex;
                int dataIndex;
                int displayNameIndex;
                int titleIndex;
                int bucketDisplayNameIndex;
                int sizeIndex;

                imageIdIndex = cursor.getColumnIndex(Media._ID);
                bucketIdIndex = cursor.getColumnIndex(Media.BUCKET_ID);
                picasaIdIndex = cursor.getColumnIndex(Media.PICASA_ID);
                dataIndex = cursor.getColumnIndex(Media.DATA);
                displayNameIndex = cursor.getColumnIndex(Media.DISPLAY_NAME);
                titleIndex = cursor.getColumnIndex(Media.TITLE);
                bucketDisplayNameIndex = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
                sizeIndex = cursor.getColumnIndex(Media.SIZE);

                if (cursor.moveToFirst()) {
                    String imageId;
                    String bucketId;
                    String bucketDisplayName;
                    String picasaId;
                    String displayName;
                    String title;
                    String imagePath;
                    String size;

                    do {
                        imageId = cursor.getString(imageIdIndex);
                        bucketId = cursor.getString(bucketIdIndex);
                        picasaId = cursor.getString(picasaIdIndex);
                        size = cursor.getString(sizeIndex);
                        imagePath = cursor.getString(dataIndex);
                        displayName = cursor.getString(displayNameIndex);
                        title = cursor.getString(titleIndex);
                        bucketDisplayName = cursor.getString(bucketDisplayNameIndex);

                        // 获取特殊Bucket，例如：全部图片
                        ImageBucket specialBucket = specialBuckets.get("total");
                        // 获取当前图片所在Bucket
                        ImageBucket bucket = bucketsById.get(bucketId);
                        // A bucket is created the first time its ID appears and is named from that
                        // row's folder display name; later rows with the same ID reuse it.
                        if (bucket == null) {
                            // 如果不存在，则新建Bucket
                            bucket = new ImageBucket();
                            bucket.setName(bucketDisplayName);
                            bucketsById.put(bucketId, bucket);
                        }
                        // The aggregate bucket lives under the fixed key "total" and is created on
                        // the first row, so a query with no images leaves no aggregate bucket at
                        // all.
                        if (specialBucket == null) {
                            // 如果不存在，则新建Bucket
                            specialBucket = new ImageBucket();
                            specialBucket.setName("全部图片");
                            specialBuckets.put("total", specialBucket);
                        }

                        ImageItem image = new ImageItem();
                        image.setImageId(imageId);
                        image.setBucketId(bucketId);
                        image.setPicasaId(picasaId);
                        image.setSize(size);
                        image.setDisplayName(displayName);
                        image.setTitle(title);
                        image.setImagePath(imagePath);
                        image.setBucketDisplayName(bucketDisplayName);


                        //第一次使用时，默认所有图片全未选择
                        image.setSelected(false);
                        // 缩略图，可能为空
                        image.setThumbnailPath(thumbnailPaths.get(imageId));
                        // 添加到Bucket中
                        bucket.addImage(image);

                        // 注意，特殊Bucket单独处理，防止影响原本的Bucket
                        ImageItem specialImage = new ImageItem();
                        // A separate ImageItem is built, so changing the selection on the
                        // aggregate copy does not touch the item in its own bucket. It carries a
                        // fixed bucket ID and the aggregate's name instead of the real ones.
                        specialImage.setImageId(imageId);
                        specialImage.setBucketId("1");
                        specialImage.setPicasaId(picasaId);
                        specialImage.setSize(size);
                        specialImage.setDisplayName("全部图片");
                        specialImage.setTitle(title);
                        specialImage.setImagePath(imagePath);
                        specialImage.setBucketDisplayName("全部图片");
                        specialImage.setSelected(false);
                        specialImage.setThumbnailPath(thumbnailPaths.get(imageId));
                        specialBucket.addImage(specialImage);

                    } while (cursor.moveToNext());
                }

            }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Set only after a permitted load has run both queries.
            loaded = true;
        }


        // A new list is built on each call. The aggregate bucket comes first, then the per-folder
        // buckets in HashMap iteration order, which is not sorted by name or date.
        buckets = new ArrayList<>();
        // 特殊Bucket
        for (Map.Entry<String, ImageBucket> entry : specialBuckets.entrySet()) {
            ImageBucket bucket = entry.getValue();
            buckets.add(bucket);
        }
        // 普通Bucket
        for (Map.Entry<String, ImageBucket> entry : bucketsById.entrySet()) {
            ImageBucket bucket = entry.getValue();
            buckets.add(bucket);
        }

        return buckets;
    }

    /**
     * Empties all three maps and the current list. Because buckets is the same object the last
     * loadAlbums returned, a caller still holding that list sees it emptied.
     */
    public final void clearCache() {
        thumbnailPaths.clear();
        specialBuckets.clear();
        bucketsById.clear();
        buckets.clear();
    }

}
