package com.utils.io;

import java.io.Closeable;

/**
 * Another name of {@link CloseUtils}.
 */
public class IOUtils extends CloseUtils {

    /**
     * Same as closeQuietly: null and close failures are ignored.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
