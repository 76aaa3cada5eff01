/*
 * Maps keys to softly referenced values that the garbage collector may clear under memory
 * pressure; put returns the previous value if it is still reachable.
 */
package com.jd.mobiledd.sdk.bitmap;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public final class SoftCache<K, V> {

    Hashtable<K, SoftReference<V>> cache = new Hashtable<K, SoftReference<V>>();

    public final V put(K k, V v) {
        SoftReference<V> sr = cache.put(k, new SoftReference<V>(v));
        return sr == null ? null : sr.get();
        /*SoftRefrence 软引用 意思是存放内容放在堆里面，如果内存不足会自动回收这些空间，防止内存不足溢出 */
    }
}
