/*
 * Follows a local import of a cached ebook. On error it shows the message; once the scan starts,
 * it opens the first book stored with the cached file's name as source.
 */
package com.zalratec.activity;

import com.zalratec.localreader.LocalBookChapterParser;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;

import java.util.List;

class LocalImportCallback implements LocalBookChapterParser.ScanListener {
   final CacheEbookManagerActivity activity;
   private final CacheEbookManagerActivity.CacheItem item;

   LocalImportCallback(CacheEbookManagerActivity activity, CacheEbookManagerActivity.CacheItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public void onError(String message) {
      // Both callbacks do nothing while the activity is finishing or paused, so the progress is
      // dismissed only on a live screen.
      if (!this.activity.isFinishing() && !this.activity.paused) {
         this.activity.dismissProgress();
         this.activity.showError(message);
      }
   }

   @Override
   public void onStart() {
      if (!this.activity.isFinishing() && !this.activity.paused) {
         this.activity.dismissProgress();
         List<DBLocalBook> books = LocalBookStore.getInstance().findBooksBySource(this.item.file.getName());
         // If no book is found, no reader opens.
         if (books != null && books.size() > 0) {
            CacheEbookManagerActivity context = this.activity;
            LocalBookReaderActivity.launchWithBookId(context, books.get(0).getBid());
         }

      }
   }
}
