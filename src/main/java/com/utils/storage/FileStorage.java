package com.utils.storage;

/**
 * Another name of {@link ConfigStorage}, reached through getInstance().
 */
public class FileStorage extends ConfigStorage {

    /**
     * Separate from ConfigStorage's instance; ConfigStorage keeps no per-instance state.
     */
    private static FileStorage instance;

    public static FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }
}
