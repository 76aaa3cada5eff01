/*
 * Abstract generic base for list adapters; its package-private constructor limits subclasses to
 * this package.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.BaseAdapter;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    private static final String TAG = BaseListAdapter.class
            .getSimpleName();

    BaseListAdapter() {}
}
