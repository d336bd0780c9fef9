package cn.lanriza.api.kms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map whose entries expire ttlMillis after they are put. A ttl of 0 (or less) keeps
 * nothing: every get misses, so each lookup goes to the server.
 */
public class TimedCache<K, V> {
    private final long ttlMillis;
    private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

    public TimedCache(long ttlMillis) {
        this.ttlMillis = ttlMillis;
    }

    /**
     * Returns null when the key is absent or its entry has expired; an expired entry is dropped.
     */
    public V get(K key) {
        Entry<V> entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.putAt >= ttlMillis) {
            entries.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public void put(K key, V value) {
        entries.put(key, new Entry<>(value, System.currentTimeMillis()));
    }

    private static final class Entry<V> {
        final V value;
        final long putAt;

        Entry(V value, long putAt) {
            this.value = value;
            this.putAt = putAt;
        }
    }
}
