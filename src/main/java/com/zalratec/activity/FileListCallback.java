/*
 * Receives the files found inside a cached ebook and lets the user pick which to import. Their
 * names fill a multi-select dialog titled with the book's readable name, and FileSelectCallback
 * handles the confirmed choice.
 */
package com.zalratec.activity;

import com.zalratec.localreader.LocalBookChapterParser;
import com.zalratec.modal.EBookInfo;
import com.zalratec.widget.MultiSelectDialog;
import com.shuqi.cont1.R;

import java.io.File;

class FileListCallback implements LocalBookChapterParser.FilesListener {
   final CacheEbookManagerActivity activity;
   private final CacheEbookManagerActivity.CacheItem item;

   FileListCallback(CacheEbookManagerActivity activity, CacheEbookManagerActivity.CacheItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onFilesLoaded(File[] files) {
      // Skipped while the activity is finishing or paused, so no dialog opens over a screen that
      // is gone.
      if (!this.activity.isFinishing() && !this.activity.paused) {
         this.activity.dismissProgress();
         String[] names = new String[files.length];

         for(int i = 0; i < files.length; ++i) {
            names[i] = files[i].getName();
         }

         MultiSelectDialog dialog = new MultiSelectDialog(this.activity);
         dialog.setTitle(EBookInfo.getReadableName(this.item.file.getName()));
         dialog.setItems(names);
         dialog.setConfirmText(R.string.discover_ebook_import);
         dialog.setCallback(new FileSelectCallback(this, files, this.item));
         dialog.show();
      }
   }
}
