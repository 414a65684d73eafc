/*
 * Accepts only files that are not directories; it holds no state.
 */
package com.zalratec.activity;

import java.io.File;
import java.io.FileFilter;

class NonDirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return !file.isDirectory();
    }
}
