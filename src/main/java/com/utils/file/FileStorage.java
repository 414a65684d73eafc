package com.utils.file;

/**
 * Another name of {@link com.utils.storage.ConfigStorage}, reached through getInstance().
 */
public class FileStorage extends com.utils.storage.ConfigStorage {

    private static FileStorage instance;

    /**
     * Created on first use; later calls return the same instance.
     */
    public static FileStorage getInstance() {
        if (instance == null) {
            instance = new FileStorage();
        }
        return instance;
    }
}
