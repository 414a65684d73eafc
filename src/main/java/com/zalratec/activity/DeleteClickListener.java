/*
 * Builds the delete confirmation for one cached item and shows it, passing ConfirmDeleteListener
 * to do the delete on accept.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.dialog.ConfirmDialogs;
import com.shuqi.cont1.R;

class DeleteClickListener implements View.OnClickListener {
   final CacheEbookManagerActivity.CacheAdapter adapter;
   private final CacheEbookManagerActivity.CacheItem item;

   DeleteClickListener(CacheEbookManagerActivity.CacheAdapter adapter, CacheEbookManagerActivity.CacheItem item) {
      this.adapter = adapter;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      String message;
      // Items with content get the bookshelf variant of the message. Both formats receive the file
      // name as their single argument; a resource without a placeholder would show the text
      // without the name.
      if (this.item.hasContent) {
         message = this.adapter.activity.getString(R.string.discover_download_delete_notify_onbookshelf);
         Object[] args = new Object[]{this.item.file.getName()};
         message = String.format(message, args);
      } else {
         message = this.adapter.activity.getString(R.string.discover_download_delete_notify);
         Object[] args = new Object[]{this.item.file.getName()};
         message = String.format(message, args);
      }

      ConfirmDialogs.show(this.adapter.activity, message, new ConfirmDeleteListener(this, this.item));
   }
}
