package com.zalratec.activity;

import android.view.View;

/**
 * Deletes one confirmed item, then refreshes the list.
 */
class ConfirmDeleteListener implements View.OnClickListener {
   final DeleteClickListener parent;
   private final CacheEbookManagerActivity.EbookItem item;

   ConfirmDeleteListener(DeleteClickListener parent, CacheEbookManagerActivity.EbookItem item) {
      this.parent = parent;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      CacheEbookManagerActivity.access$5700(this.parent.adapter.activity, this.item);
      // The refresh runs on the calling thread, right after the delete.
      this.parent.adapter.activity.refreshList();
   }
}
