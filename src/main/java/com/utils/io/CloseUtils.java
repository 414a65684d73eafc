package com.utils.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and cursors, ignoring null and failures. IOUtils and file.IoUtils are other
 * names of this class.
 */
public class CloseUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException e) {
                // nothing left to do with it
            }
        }
    }
}
