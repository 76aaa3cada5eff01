/*
 * String-keyed LRU object cache where every entry weighs one, so maxSize is an entry count.
 */
package com.jd.mobiledd.sdk.util.cache;

import android.support.v4.util.LruCache;

public class LruObjectCache extends LruCache<String, Object> {

    public LruObjectCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Object value) {
        return 1;
    }

}
