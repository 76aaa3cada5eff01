package com.jd.mobiledd.sdk.util.cache;

public class LruObjectCache extends LruCache<String, Object> {

    public LruObjectCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Every entry counts as 1, so maxSize is a maximum entry count.
     */
    @Override
    protected int sizeOf(String key, Object value) {
        return 1;
    }

}
