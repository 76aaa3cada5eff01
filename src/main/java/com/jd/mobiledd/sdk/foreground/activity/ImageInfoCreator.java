/*
 * Each field is read back with readString in turn. A Parcel is read sequentially, so the read
 * order must match the write order.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an ActivityImagePreview.ImageInfo from the seven strings writeToParcel writes, in the
 * same order.
 */
final class ImageInfoCreator implements Parcelable.Creator<ActivityImagePreview.ImageInfo> {

    @Override
    public ActivityImagePreview.ImageInfo createFromParcel(Parcel source) {
        // Java evaluates arguments left to right, so the first string read becomes the first
        // constructor argument.
        return new ActivityImagePreview.ImageInfo(source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(), source.readString());
    }

    @Override
    public ActivityImagePreview.ImageInfo[] newArray(int size) {
        return new ActivityImagePreview.ImageInfo[size];
    }
}
