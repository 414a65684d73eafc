package com.utils.file;

/**
 * Another name of {@link com.utils.io.CloseUtils}.
 */
public class IoUtils extends com.utils.io.CloseUtils {
}
