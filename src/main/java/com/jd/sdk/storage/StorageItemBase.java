/*
 * Holds a name and a map of metadata values for a stored item. Values enter only through the two
 * addMetadata overloads, so each one is a String or a Date. Subclasses pass the name to the
 * protected constructor. They may override the String overload to convert values before storing
 * them, because the Date overload is final. Readers get a read-only view of the whole map or look
 * up one key.
 */
package com.jd.sdk.storage;

import com.jd.sdk.util.JssLog;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 存储元素的基础属性对象
 * 
 */
public abstract class StorageItemBase {
    private String logTag = "JSS-SDK";
    private String name = null;
    /**
     * Keys are case-sensitive, and adding a key that already exists replaces its earlier value.
     */
    private final Map<String, Object> metadata = new HashMap<String, Object>();

    /**
     * 内部使用
     * 构造方法.
     */
    protected StorageItemBase() {}

    /**
     * 存储元素的基础属性对象
     * @param name 唯一标识
     */
    protected StorageItemBase(final String name) {
        JssLog.debug(logTag, "StorageItemBase, StorageItemBase(name:+"+name+")  ---->");
        this.name = name;
    }

    /**
     * 获取名称.
     * @return String
     */
    public final String getName() {
        JssLog.debug(logTag, "StorageItemBase, getName() ---->");
        return this.name;
    }

    /**
     * 获取自定义属性.
     * @return Map
     */
    public final Map<String, Object> getMetadataMap() {
        JssLog.debug(logTag, "StorageItemBase, getMetadataMap() ---->");
        // This is a read-only view, not a copy: later additions show through it, and any put on it
        // throws UnsupportedOperationException.
        return Collections.unmodifiableMap(metadata);
    }

    /**
     * 根据Key获取自定义属性Value.
     * @param key
     * @return Object
     */
    public final Object getMetadata(final String key) {
        return metadata.get(key);
    }

    /**
     * 添加自定义属性.
     * @param key
     * @param String value
     */
    public void addMetadata(final String key, final String value) {
        JssLog.debug(logTag, "StorageItemBase, addMetadata(name:+"+key+", String value:" + value+")  ---->");
        this.metadata.put(key, value);
    }

    
    /**
     * 添加自定义属性.
     * @param key
     * @param Date value
     */
    public final void addMetadata(final String key, final Date value) {
        JssLog.debug(logTag, "StorageItemBase, addMetadata(name:+"+key+", Date value:" + value+")  ---->");
        this.metadata.put(key, value);
    }

}
