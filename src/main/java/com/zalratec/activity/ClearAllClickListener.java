/*
 * Asks for confirmation before clearing all cached ebooks. The click shows a confirm dialog on the
 * adapter's activity, and ConfirmClearListener runs the clear if it is accepted.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.dialog.ConfirmDialogs;
import com.shuqi.cont1.R;

class ClearAllClickListener implements View.OnClickListener {
   final CacheEbookManagerActivity.CacheAdapter adapter;

   ClearAllClickListener(CacheEbookManagerActivity.CacheAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public void onClick(View view) {
      ConfirmDialogs.show(this.adapter.activity, R.string.discover_download_clear_notify, new ConfirmClearListener(this));
   }
}
