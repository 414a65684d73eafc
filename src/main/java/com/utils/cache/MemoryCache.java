package com.utils.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A thread-safe in-memory LRU cache bounded by the total size of its values. The capacity is
 * maxSize units of unitMb megabytes; sizeOf measures a value (in bytes or characters). When a put
 * goes over the capacity, the least recently used entries are dropped; a value larger than the
 * whole capacity is not kept at all.
 */
public class MemoryCache<K, V> {

    /**
     * accessOrder true makes iteration start at the least recently used entry. get also reorders
     * the map, which is why it is synchronized.
     */
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(16, 0.75f, true);
    private final long capacity;
    private long size = 0;

    public MemoryCache(int maxSize, int unitMb) {
        // The cast comes first so the product is computed in long. 64 units of 64 MB is 2^32
        // bytes, which would overflow an int.
        this.capacity = (long) maxSize * unitMb * 1024 * 1024;
    }

    /** The size a value counts for; 1 unless a subclass measures it. */
    protected int sizeOf(V value) {
        // A value must report the same size every time, since removals subtract what puts added.
        return 1;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        V old = map.put(key, value);
        if (old != null) {
            size -= sizeOf(old);
        }
        size += sizeOf(value);
        // An oversized value becomes the most recent entry and is evicted last, once everything
        // older has gone.
        trim();
        return old;
    }

    public synchronized V remove(K key) {
        V old = map.remove(key);
        if (old != null) {
            size -= sizeOf(old);
        }
        return old;
    }

    private void trim() {
        Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
        while (size > capacity && it.hasNext()) {
            Map.Entry<K, V> eldest = it.next();
            size -= sizeOf(eldest.getValue());
            it.remove();
        }
    }
}
