package com.evdarex.core.utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; when full, the least recently used entry is evicted first.
 */
public class LruCache<K, V> {
    private final long mMaxSize;
    private final Map<K, V> mMap;

    /**
     * @param threadSafe true when the cache is used from more than one thread
     */
    public LruCache(long maxSize, boolean threadSafe) {
        mMaxSize = maxSize;
        Map<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > mMaxSize;
            }
        };
        mMap = threadSafe ? Collections.synchronizedMap(map) : map;
    }

    public long getMaxSize() {
        return mMaxSize;
    }

    public V get(K key) {
        return mMap.get(key);
    }

    public V put(K key, V value) {
        return mMap.put(key, value);
    }

    public V remove(K key) {
        return mMap.remove(key);
    }

    public void clearMemory() {
        mMap.clear();
    }

    /**
     * Evicts the least recently used entries until at most size are left. The maximum stays.
     */
    public void trimToSize(long size) {
        synchronized (mMap) {
            Iterator<K> iterator = mMap.keySet().iterator();
            while (mMap.size() > size && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }
}
