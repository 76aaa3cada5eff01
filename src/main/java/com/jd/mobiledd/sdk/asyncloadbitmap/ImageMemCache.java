/*
 * A map whose values are held through soft references that the garbage collector may clear, plus a
 * list of strong references that keeps recently read values alive. put and remove work on a
 * HashMap of SoftReferenceEntry objects tied to a ReferenceQueue, and before each change
 * expungeStaleEntries drains the queue and drops keys whose values were collected. get moves a
 * live value to the front of the strong list and trims the oldest once it exceeds HARD_SIZE.
 * AbstractMap methods that rely on entrySet throw.
 */
package com.jd.mobiledd.sdk.asyncloadbitmap;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 内存缓存： ImageMemCache是一个映射缓冲，使用硬引用和软引用来管理，本缓冲类将引用的最新部分保留在强引用中，当这些项达到或超出缓冲限制时，最老的环境保持的项就符合被垃圾回收的条件了。
 */
@SuppressWarnings("rawtypes")
public class ImageMemCache extends AbstractMap
{
	/**
	 * Keeps the key so that, once the value is collected and the reference reaches the queue, its
	 * map entry can be found and removed.
	 */
	private static class SoftReferenceEntry extends SoftReference {
		private final Object key;

		@SuppressWarnings("unchecked")
		private SoftReferenceEntry(Object v, Object k, ReferenceQueue q) {
			super(v, q);
			key = k;
		}
	}

	/** 软引用哈希表 */
	@SuppressWarnings("unchecked")
	private final Map hash = new HashMap();
	/** 硬引用存储区 */
	@SuppressWarnings("unchecked")
	private final LinkedList hardCache = new LinkedList();
	/** 软引用垃圾回收队列 */
	@SuppressWarnings("unchecked")
	private final ReferenceQueue queue = new ReferenceQueue();
	/** 硬引用储量 */
	private final int HARD_SIZE;

	/**
	 * size caps only the strong list; the soft map has no limit.
	 */
	public ImageMemCache(int size) {
		super();
		HARD_SIZE = size;
	}

	public ImageMemCache() {
		this(30);
	}

	@SuppressWarnings("unchecked")
	public Object get(Object key) {
		Object result = null;
		// 1.从软引用哈希表中取数据
		SoftReference soft_ref = (SoftReference) hash.get(key);
		if (soft_ref != null) {
			result = soft_ref.get();
			if (result == null) {
				// 2. 没有取到，则为软引用所指向的对象已经被回收，为防止键值占内存，则去除键值
				hash.remove(key);
			} else {
				// 3. 依照活跃度将队列排序，以便清除不活跃缓存
				hardCache.addFirst(result);
				// With HARD_SIZE 30, the get that brings the list to 31 drops the oldest strong
				// reference; repeated gets of one key add it again, so one value can fill several
				// slots.
				if (hardCache.size() > HARD_SIZE) {
					hardCache.removeLast();
				}
			}
		}
		return result;
	}

	/**
	 * 清理垃圾回收队列中软引用所指向的对象的键值
	 */
	@SuppressWarnings("unchecked")
	private void expungeStaleEntries() {
		SoftReferenceEntry sv;
		// 将软引用垃圾回收队列中的软引用强制转换为SoftReferenceEntry
		while ((sv = (SoftReferenceEntry) queue.poll()) != null) {
			// 将hash表中对应键的键-值对去除
			SoftReferenceEntry sf = hash.get(sv.key) == sv ? (SoftReferenceEntry) hash.remove(sv.key) : null;
			if (sf != null) {
				// 如果所删除的对象为Bitmap，则需要回收该对象
				Object o = sf.get();
				if (o != null && o instanceof Bitmap) {
					((Bitmap) o).recycle();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public Object put(Object key, Object value) {
		// 清理提出软引用所指向的对象
		expungeStaleEntries();
		SoftReferenceEntry sf = (SoftReferenceEntry) hash.put(key, new SoftReferenceEntry(value, key, queue));
		// Returns the previous value, or null when there was none or it was already collected.
		return sf == null ? null : sf.get();
	}

	@SuppressWarnings("unchecked")
	public Object remove(Object key) {
		// 清理提出软引用所指向的对象
		expungeStaleEntries();
		// 移除图片并返回被移除的图片
		SoftReferenceEntry sf = (SoftReferenceEntry) hash.remove(key);
		return sf == null ? null : sf.get();
	}

	@SuppressWarnings("unchecked")
	public void clear() {
		// 硬引用队列清空
		hardCache.clear();
		// 清理提出软引用所指向的对象
		expungeStaleEntries();
		// 软引用哈希表释放占用的资源
		Set set = hash.keySet();
		// Every Bitmap still reachable is recycled before the map is emptied.
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			SoftReferenceEntry sv = (SoftReferenceEntry) hash.get(key);
			if (sv != null) {
				Object o = sv.get();
				if (o != null && o instanceof Bitmap) {
					((Bitmap) o).recycle();
				}
			}
		}
		hash.clear();
	}

	public int size() {
		expungeStaleEntries();
		return hash.size();
	}

	public Set entrySet() {
		throw new UnsupportedOperationException();
	}
}
