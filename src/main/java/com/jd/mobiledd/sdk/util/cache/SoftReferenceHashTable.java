/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim values;
 * get drops an entry once its value is gone.
 */
package com.jd.mobiledd.sdk.util.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K,V> {
    Hashtable<K, SoftReference<V>> mTable;

    public SoftReferenceHashTable () {
        mTable = new Hashtable<K, SoftReference<V>>();
    }

    public V put (K k, V v) {
        SoftReference<V> old = mTable.put(k, new SoftReference<V>(v));
        // The previous value is returned only if it had not yet been reclaimed.
        return old == null ? null : old.get();
    }

    public V get (K k) {
        SoftReference<V> v = mTable.get(k);
        V r = v == null ? null : v.get();
        if (v != null && r == null) {
            mTable.remove(k);
        }
        return r;
    }

    public V remove (K k) {
        SoftReference<V> v = mTable.remove(k);
        return v == null ? null : v.get();
    }
}
