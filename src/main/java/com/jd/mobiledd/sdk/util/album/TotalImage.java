/*
 * Wraps an existing Image and forwards id, Picasa id, size, paths, title, selection flag and date
 * to it, while keeping bucket id, display name and bucket display name in its own fields. The
 * forwarding methods read and write only the wrapped Image, never the state this object inherits
 * from Image.
 */
package com.jd.mobiledd.sdk.util.album;

public class TotalImage extends Image {

    /**
     * Target of every forwarding method, so a null image given to the constructor makes each of
     * those calls throw NullPointerException.
     */
    private Image mImage;
    
    /**
     * Kept only here and not on the wrapped Image, so these stay null until set.
     */
    private String mBucketId;
    private String mDisplayName;
    private String mBucketDisplayName;
    
    public TotalImage(Image image) {
	mImage = image;
    }

    public void setImageId(String id) {
	mImage.setImageId(id);
    }

    public void setPicasaId(String name) {
	mImage.setPicasaId(name);
    }

    public void setSize(String size) {
	mImage.setSize(size);
    }
    
    public String getImageId() {
	return mImage.getImageId();
    }

    public void setBucketId(String id) {
	mBucketId = id;
    }
    
    public String getBucketId() {
	return mBucketId;
    }


    public void setThumbnailPath(String thumbnailPath) {
	mImage.setThumbnailPath(thumbnailPath);
    }


    public String getThumbnailPath() {
	return mImage.getThumbnailPath();
    }


    public void setImagePath(String imagePath) {
	mImage.setImagePath(imagePath);
    }

    public String getImagePath() {
	return mImage.getImagePath();
    }

    public void setDisplayName(String displayName) {
	mDisplayName = displayName;
    }

    public String getDisplayName() {
	return mDisplayName;
    }

    public String getPicasaId() {
	return mImage.getPicasaId();
    }

    public String getSize() {
	return mImage.getSize();
    }

    public void setTitle(String title) {
	mImage.setTitle(title);
    }
    
    public String getTitle() { 
	return mImage.getTitle();
    }

    public void setBucketDisplayName(String bucketdisplayName) {
	mBucketDisplayName = bucketdisplayName;
    }

    public String getBucketDisplayName() {
	return mBucketDisplayName;
    }

    public void setSelected(boolean selected) {
	mImage.setSelected(selected);
    }

    public boolean getSelected() {
	return mImage.getSelected();
    }

    public Integer getDate() {
	return mImage.getDate();
    }

    public void setDate(int date) {
	mImage.setDate(date);
    }
}
