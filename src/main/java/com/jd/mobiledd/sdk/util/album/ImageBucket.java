/*
 * Holds one album group: a display name and its images, kept in the order they were added.
 */
package com.jd.mobiledd.sdk.util.album;

import com.jd.mobiledd.sdk.gallery.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册分组实体类<br>
 * 包含相册名字和该分组的全部图片
 */
public final class ImageBucket {
    /**
     * 该分组名字
     */
    private String name;


    /**
     * 该分组包含的全部图片
     */
    private ArrayList<ImageItem> images;

    public ImageBucket() {
        images = new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public void addImage(ImageItem image) {
        if (images != null) {
            images.add(image);
        }
    }

    /**
     * Returns the live list, so changes made by the caller show up in the bucket.
     */
    public List<ImageItem> getImages() {
        return images;
    }
}
