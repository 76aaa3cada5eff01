package com.jd.mobiledd.sdk.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator for IpcTransferObject.UnifiedEntry: rebuilds one entry from a Parcel through
 * its Parcel constructor and allocates typed arrays of entries.
 */
final class UnifiedEntryCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new IpcTransferObject.UnifiedEntry(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new IpcTransferObject.UnifiedEntry[size];
    }
}
