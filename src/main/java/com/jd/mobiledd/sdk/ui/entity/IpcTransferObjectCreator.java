/*
 * Parcelable.Creator that rebuilds IpcTransferObject instances from a Parcel and allocates typed
 * arrays of them.
 */
package com.jd.mobiledd.sdk.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class IpcTransferObjectCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new IpcTransferObject(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new IpcTransferObject[size];
    }
}
