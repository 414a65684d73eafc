package com.utils.storage;

/**
 * Another name of {@link ConfigStorage}, reached through its getInstance().
 */
public class StorageUtils extends ConfigStorage {
}
