/*
 * Maps keys to softly held values and keeps the most recently read values strongly reachable; it
 * serves as the bitmap cache. put, remove, size and clear first drain the reference queue to drop
 * entries whose values were collected. clear also recycles every Bitmap value it can still reach.
 * entrySet throws, so inherited AbstractMap operations built on it, such as containsKey or
 * iteration, throw as well.
 */
package com.jd.mobiledd.sdk.cache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public final class SoftRefMap extends AbstractMap {

    private final Map refs;

    /**
     * Holds strong references to the 30 most recently read values, newest first; a value read
     * twice appears twice.
     */
    private final LinkedList recent;

    private final ReferenceQueue queue;

    private final int hardSize = 30;

    public SoftRefMap() {
        refs = new HashMap();
        recent = new LinkedList();
        queue = new ReferenceQueue();
    }

    @SuppressWarnings("unchecked")
    private void cleanUp() {

        ValueRef ref = null;

        // Only entries whose map slot still holds this exact reference are removed, so a newer put
        // under the same key survives.
        while ((ref = (ValueRef) queue.poll()) != null) {
            if (refs.get(ref.key) != ref) {
                continue;
            }
            Object key = refs.remove(ref.key);
            ValueRef temp = (ValueRef) key;
            if (temp != null) {
                Object obj = temp.get();
                if (obj != null) {
                    if (obj instanceof Bitmap) {
                        ((Bitmap) obj).recycle();
                        obj = null;
                    }
                }
            }

        }
    }

    public final Object get(Object key) {
        Object result = null;
        // Does not drain the queue; a cleared reference found here is removed directly.
        SoftReference ref = (SoftReference) refs.get(key);
        if (ref != null) {
            result = ref.get();
            if (result == null) {
                refs.remove(key);
            } else {
                recent.addFirst(result);
                if (recent.size() > hardSize) {
                    recent.removeLast();
                }
            }
        }
        return result;
    }

    private static final class ValueRef extends SoftReference {
        private final Object key;

        /**
         * put passes the value first, so the referent is the cached value and the key field holds
         * the map key that cleanUp removes.
         */
        private ValueRef(Object key, Object value, ReferenceQueue q) {
            super(key, q);
            this.key = value;
        }
    }

    public final Object put(Object key, Object value) {
        cleanUp();
        ValueRef oldRef = (ValueRef) refs.put(key, new ValueRef(value, key, queue));
        // Yields null both when the key was absent and when the old value had already been
        // collected.
        return oldRef != null ? oldRef.get() : null;
    }

    public final Object remove(Object key) {
        cleanUp();
        ValueRef ref = (ValueRef) refs.remove(key);
        return ref != null ? ref.get() : null;
    }

    public final void clear() {
        // The recent list is emptied first so that no strong reference keeps a recycled bitmap
        // reachable.
        recent.clear();
        cleanUp();

        Iterator it = refs.keySet().iterator();
        ValueRef temp = null;
        while (it.hasNext()) {
            Object obj = it.next();
            temp = (ValueRef) refs.get(obj);
            if (temp != null) {
                obj = temp.get();
                if (obj != null) {
                    if (obj instanceof Bitmap) {
                        ((Bitmap) obj).recycle();
                        obj = null;
                    }
                }
            }
        }
        refs.clear();
    }

    public final int size() {
        cleanUp();
        return refs.size();
    }

    public final Set entrySet() {
        throw new UnsupportedOperationException();
    }
}
