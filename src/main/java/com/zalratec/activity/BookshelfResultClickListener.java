/*
 * Opens the book behind one bookshelf search result when its row is clicked, launching it on the
 * adapter's activity with the record's id.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.BookshelfManager;

class BookshelfResultClickListener implements View.OnClickListener {
   final BookshelfSearchResultActivity.ResultAdapter adapter;
   private final BookshelfManager.BookItem searchResult;

   BookshelfResultClickListener(BookshelfSearchResultActivity.ResultAdapter adapter, BookshelfManager.BookItem searchResult) {
      this.adapter = adapter;
      this.searchResult = searchResult;
   }

   @Override
   public void onClick(View view) {
      // Does nothing when the result or its record is null.
      if (this.searchResult != null && this.searchResult.record != null) {
         MainActivity.launchBook(adapter.activity, searchResult.record.getId());
      }
   }
}
