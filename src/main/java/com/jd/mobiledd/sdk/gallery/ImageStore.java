/*
 * Builds the album list from the MediaStore. loadAlbums first maps image ids to thumbnail paths,
 * then walks every external image, newest modified first. It adds each image to its bucket's album
 * and adds a copy to one shared all-images album. The result lists the all-images album first,
 * then the bucket albums. It is a lazily created singleton: init must run before loadAlbums to set
 * the resolver and maps, and clear empties the state between loads.
 */
package com.jd.mobiledd.sdk.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

public final class ImageStore {

    /**
     * Holds at most one album, under the key "total".
     */
    private HashMap<String, ImageAlbum> allAlbums;
    /**
     * One album per MediaStore bucket id, named after the bucket's display name.
     */
    private HashMap<String, ImageAlbum> bucketAlbums;
    private ArrayList<ImageAlbum> albums;
    /**
     * Image id to thumbnail file path, filled from the thumbnails table.
     */
    private HashMap<String, String> thumbnails;
    private Context context;
    private ContentResolver resolver;
    private boolean queried;

    private static ImageStore instance;

    private ImageStore() {
    }

    public static ImageStore getInstance() {
        if (instance == null) {
            instance = new ImageStore();
        }
        return instance;
    }

    /**
     * Replaces the maps, so calling it again also drops albums built by earlier loads.
     */
    public final void init(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
        thumbnails = new HashMap<String, String>();
        bucketAlbums = new HashMap<String, ImageAlbum>();
        allAlbums = new HashMap<String, ImageAlbum>();
    }

    public final List<ImageAlbum> loadAlbums() {
        String[] thumbColumns = new String[] {
                Thumbnails._ID,
                Thumbnails.IMAGE_ID,
                Thumbnails.DATA,
                Thumbnails.HEIGHT,
                Thumbnails.WIDTH
        };
        Cursor thumbCursor = resolver.query(
                Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
        // An empty or missing thumbnails table leaves every thumbnail path null.
        if ((thumbCursor != null) && (thumbCursor.getCount() > 0)) {
            int _idIndex = thumbCursor.getColumnIndex(Thumbnails._ID);
            int imageIdIndex = thumbCursor.getColumnIndex(Thumbnails.IMAGE_ID);
            int dataIndex = thumbCursor.getColumnIndex(Thumbnails.DATA);
            if (thumbCursor.moveToFirst()) {
                do {
                    String _id = thumbCursor.getString(_idIndex);
                    String image_id = thumbCursor.getString(imageIdIndex);
                    String dataPath = thumbCursor.getString(dataIndex);
                    // If several thumbnail rows share an image id, the last one read wins.
                    thumbnails.put(image_id, dataPath);
                } while (thumbCursor.moveToNext());
            }
        }
        if (thumbCursor != null) {
            thumbCursor.close();
        }
        String[] mediaColumns = new String[] {
                Media._ID,
                Media.BUCKET_ID,
                Media.PICASA_ID,
                Media.DATA,
                Media.DISPLAY_NAME,
                Media.TITLE,
                Media.BUCKET_DISPLAY_NAME,
                Media.SIZE
        };
        // Sorted by DATE_MODIFIED descending, so every album lists its newest image first.
        Cursor cursor = resolver.query(
                Images.Media.EXTERNAL_CONTENT_URI,
                mediaColumns,
                null, null, Media.DATE_MODIFIED + " desc");
        if ((cursor != null) && (cursor.getCount() > 0)) {
            int idIndex = cursor.getColumnIndex(Media._ID);
            int bucketIdIndex = cursor.getColumnIndex(Media.BUCKET_ID);
            int picasaIndex = cursor.getColumnIndex(Media.PICASA_ID);
            int dataIndex = cursor.getColumnIndex(Media.DATA);
            int displayNameIndex = cursor.getColumnIndex(Media.DISPLAY_NAME);
            int titleIndex = cursor.getColumnIndex(Media.TITLE);
            int bucketDisplayNameIndex = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(Media.SIZE);
            if (cursor.moveToFirst()) {
                do {
                    String _id = cursor.getString(idIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String picasaId = cursor.getString(picasaIndex);
                    String size = cursor.getString(sizeIndex);
                    String path = cursor.getString(dataIndex);
                    String name = cursor.getString(displayNameIndex);
                    String title = cursor.getString(titleIndex);
                    String bucketName = cursor.getString(bucketDisplayNameIndex);

                    ImageAlbum allImageAlbum = allAlbums.get("total");
                    // Albums and maps survive between calls, so a second load without clear adds
                    // each image again.
                    ImageAlbum imageAlbum = bucketAlbums.get(bucketId);
                    if (imageAlbum == null) {
                        imageAlbum = new ImageAlbum();
                        imageAlbum.setName(bucketName);
                        bucketAlbums.put(bucketId, imageAlbum);
                    }
                    if (allImageAlbum == null) {
                        allImageAlbum = new ImageAlbum();
                        // The all-images album is created with the first image only, so with no
                        // images the result list is empty.
                        allImageAlbum.setName("全部图片");
                        allAlbums.put("total", allImageAlbum);
                    }
                    ImageItem item = new ImageItem();
                    item.setImageId(_id);
                    item.setBucketId(bucketId);
                    item.setPicasaId(picasaId);
                    item.setSize(size);
                    item.setDisplayName(name);
                    item.setTitle(title);
                    item.setImagePath(path);
                    item.setBucketDisplayName(bucketName);
                    item.setSelected(false);
                    // Null when the thumbnail scan found no row for this image id.
                    item.setThumbnailPath(thumbnails.get(_id));
                    imageAlbum.addImage(item);

                    // A separate copy is kept, so selecting an image in one album does not change
                    // its entry in the other.
                    ImageItem allItem = new ImageItem();
                    allItem.setImageId(_id);
                    // Copies in the all-images album use bucket id "1" and the all-images label as
                    // their names.
                    allItem.setBucketId("1");
                    allItem.setPicasaId(picasaId);
                    allItem.setSize(size);
                    allItem.setDisplayName("全部图片");
                    allItem.setTitle(title);
                    allItem.setImagePath(path);
                    allItem.setBucketDisplayName("全部图片");
                    allItem.setSelected(false);
                    allItem.setThumbnailPath(thumbnails.get(_id));
                    allImageAlbum.addImage(allItem);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        queried = true;
        // Worked example: two photos in one bucket and one in another yield three albums: the
        // all-images album with 3 items, then bucket albums of 2 and 1 in HashMap order.
        albums = new ArrayList<ImageAlbum>();
        for (Entry<String, ImageAlbum> allEntry : allAlbums.entrySet()) {
            ImageAlbum album = allEntry.getValue();
            albums.add(album);
        }
        for (Entry<String, ImageAlbum> bucketEntry : bucketAlbums.entrySet()) {
            ImageAlbum album = bucketEntry.getValue();
            albums.add(album);
        }
        return albums;
    }

    public final void clear() {
        // albums is created only by loadAlbums, so call this after a load.
        thumbnails.clear();
        allAlbums.clear();
        bucketAlbums.clear();
        albums.clear();
    }
}
