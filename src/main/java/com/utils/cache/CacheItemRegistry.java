package com.utils.cache;

/**
 * Holds the contract of an entry the book cache keeps and ages out.
 */
public class CacheItemRegistry {

    public interface CacheItem {
        /** The entry's unique key. */
        String getKey();

        void save();

        void delete();

        /** Marks the entry as just used. */
        void updateTs();
    }
}
