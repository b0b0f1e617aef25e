/*
 * Tests check LruCache eviction: a get refreshes an entry, so the entry used least recently is the
 * first one out. They also check that trimToSize drops the oldest entries down to the given size
 * while the maximum stays as it was.
 */
package com.evdarex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The intimacy cache's store: bounded, least recently used out first, trimmed on low memory. */
public class LruCacheTest {
    @Test
    public void evictsTheLeastRecentlyUsedEntry() {
        LruCache<Long, String> cache = new LruCache<>(2, false);
        cache.put(1L, "a");
        cache.put(2L, "b");
        // Reading 1 makes 2 the least recently used entry.
        cache.get(1L);
        // A third entry goes over the maximum of 2 and pushes out 2.
        cache.put(3L, "c");

        assertNull(cache.get(2L));
        assertEquals("a", cache.get(1L));
        assertEquals("c", cache.get(3L));
    }

    @Test
    public void trimKeepsTheMostRecentlyUsedAndTheMaximum() {
        LruCache<Long, String> cache = new LruCache<>(4, true);
        for (long i = 1; i <= 4; i++) {
            cache.put(i, "v" + i);
        }
        cache.get(1L);
        // Half of 4 gives 2; after the get, the order from oldest is 2, 3, 4, 1, so 2 and 3 are
        // dropped.
        cache.trimToSize((long) (cache.getMaxSize() * 0.5f));

        assertNull(cache.get(2L));
        assertNull(cache.get(3L));
        assertEquals("v4", cache.get(4L));
        assertEquals("v1", cache.get(1L));

        for (long i = 5; i <= 7; i++) {
            cache.put(i, "v" + i);
        }
        // The maximum is still 4: after the gets, 4 is the oldest entry, so putting 7 pushes it
        // out.
        assertNull(cache.get(4L));
        assertEquals("v1", cache.get(1L));
    }
}
