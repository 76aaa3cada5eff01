/*
 * Named list of ImageItem entries built by ImageStore; getImages returns the live list, so changes
 * made through it show in the album.
 */
package com.jd.mobiledd.sdk.gallery;

import java.util.ArrayList;
import java.util.List;

public final class ImageAlbum {

    private String name;
    private List<ImageItem> images;

    public ImageAlbum() {
        images = new ArrayList<ImageItem>();
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void addImage(ImageItem image) {
        if (images != null) {
            images.add(image);
        }
    }

    public final List<ImageItem> getImages() {
        return images;
    }
}
