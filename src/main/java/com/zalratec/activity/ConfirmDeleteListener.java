/*
 * Deletes one cached item after its confirm is accepted, then refreshes the list. Unlike
 * clear-all, the delete runs on the calling thread with no progress shown.
 */
package com.zalratec.activity;

import android.view.View;

class ConfirmDeleteListener implements View.OnClickListener {
   final DeleteClickListener parent;
   private final CacheEbookManagerActivity.CacheItem item;

   ConfirmDeleteListener(DeleteClickListener parent, CacheEbookManagerActivity.CacheItem item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      this.parent.adapter.activity.deleteCacheItem(this.item);
      this.parent.adapter.activity.refreshList();
   }
}
