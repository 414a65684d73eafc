/*
 * File filter that keeps only entries that are not directories, so a listing holds plain files
 * alone.
 */
package com.zalratec.activity;

import java.io.File;
import java.io.FileFilter;

class CacheEbookFileFilter implements FileFilter {
   final CacheEbookManagerActivity activity;

   CacheEbookFileFilter(CacheEbookManagerActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean accept(File file) {
      return !file.isDirectory();
   }
}
