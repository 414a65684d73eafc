package com.utils.file;

/**
 * Another name of {@link com.utils.storage.ConfigStorage}, for its file helpers.
 */
public class ConfigStorage extends com.utils.storage.ConfigStorage {
}
