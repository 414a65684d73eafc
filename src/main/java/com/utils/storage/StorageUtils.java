package com.utils.storage;

/**
 * Another name of {@link ConfigStorage}, reached through getInstance().
 */
public class StorageUtils extends ConfigStorage {

    private static StorageUtils instance;

    public static StorageUtils getInstance() {
        if (instance == null) {
            instance = new StorageUtils();
        }
        return instance;
    }
}
