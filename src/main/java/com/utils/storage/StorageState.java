package com.utils.storage;

/**
 * Another name of {@link ConfigStorage}, for isReady().
 */
public class StorageState extends ConfigStorage {
}
