/*
 * Imports the files the user ticked and opens the first resulting book. Selected indexes map to
 * files, the parser adds them with the cached file's name as source, and the store is then queried
 * by that source.
 */
package com.zalratec.activity;

import com.zalratec.localreader.LocalBookChapterParser;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.widget.MultiSelectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FileSelectCallback implements MultiSelectDialog.OnSelectionConfirmListener {
   final FileListCallback parent;
   private final File[] files;
   private final CacheEbookManagerActivity.CacheItem item;

   FileSelectCallback(FileListCallback parent, File[] files, CacheEbookManagerActivity.CacheItem item) {
      this.parent = parent;
      this.files = files;
      this.item = item;
   }

   @Override
   public void onConfirm(List<Integer> selected) {
      // A null or empty selection imports nothing.
      if (selected != null && selected.size() != 0) {
         ArrayList<File> chosen = new ArrayList<>();
         Iterator<Integer> iterator = selected.iterator();

         while(iterator.hasNext()) {
            // Indexes are positions in the dialog's name list, which was built in the same order
            // as files, so each index picks its matching file.
            chosen.add(this.files[iterator.next().intValue()]);
         }

         (new LocalBookChapterParser()).addBooks(chosen, this.item.file.getName());
         List<DBLocalBook> books = LocalBookStore.getInstance().findBooksBySource(this.item.file.getName());
         // Only the first book found for the source is opened; if none is found, nothing opens.
         if (books != null && books.size() > 0) {
            CacheEbookManagerActivity context = this.parent.activity;
            LocalBookReaderActivity.launchWithBookId(context, books.get(0).getBid());
         }

      }
   }
}
