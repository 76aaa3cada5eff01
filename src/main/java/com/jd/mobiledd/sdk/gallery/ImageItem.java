/*
 * Plain holder for one MediaStore image row as ImageStore fills it in, plus a selection flag;
 * toString prints every field under m-prefixed labels.
 */
package com.jd.mobiledd.sdk.gallery;

import java.io.Serializable;

public final class ImageItem implements Serializable {

    private String imageId;
    /**
     * File path from the Media.DATA column.
     */
    private String imagePath;
    /**
     * Display name, or the all-images label for copies in that album.
     */
    private String displayName;
    /**
     * Byte size as the text the cursor returned, not a number.
     */
    private String size;
    private Integer date;
    private String title;
    /**
     * The MediaStore bucket id, or "1" for copies placed in the all-images album.
     */
    private String bucketId;
    private String bucketDisplayName;
    /**
     * Path from the thumbnails table matched by image id; null when the image has no thumbnail
     * row.
     */
    private String thumbnailPath;
    private String picasaId;
    /**
     * Starts false, and ImageStore also sets false on every item it creates.
     */
    private boolean selected = false;

    public final void setImageId(String id) {
        this.imageId = id;
    }

    public final void setBucketId(String id) {
        this.bucketId = id;
    }

    public final String getBucketId() {
        return bucketId;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final void setImagePath(String path) {
        this.imagePath = path;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setDisplayName(String name) {
        this.displayName = name;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setPicasaId(String id) {
        this.picasaId = id;
    }

    public final void setSize(String size) {
        this.size = size;
    }

    public final String getSize() {
        return size;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setBucketDisplayName(String bucketName) {
        this.bucketDisplayName = bucketName;
    }

    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public final String toString() {
        return "Image [mImageId=" + this.imageId + ", mImagePath="
                + this.imagePath + ", mDisplayName=" + this.displayName + ", mSize="
                + this.size + ", mDate=" + this.date + ", mTitle=" + this.title
                + ", mBucketId=" + this.bucketId + ", mBucketDisplayName="
                + this.bucketDisplayName + ", mThumbnailPath=" + this.thumbnailPath
                + ", mPicasaId=" + this.picasaId + ", mIsSelected="
                + this.selected + "]";
    }
}
