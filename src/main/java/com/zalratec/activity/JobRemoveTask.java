/*
 * Resets a book's download state off the main thread. On the main thread it then removes the row,
 * refreshes the adapter and summary, and shows the empty state when nothing is left.
 */
package com.zalratec.activity;

import android.os.AsyncTask;

import com.zalratec.control.BookCacheManager;

class JobRemoveTask extends AsyncTask<Object, Object, Object> {
   final JobRemoveClickListener parent;
   private final String name;
   private final int position;

   JobRemoveTask(JobRemoveClickListener parent, String name, int position) {
      this.parent = parent;
      this.name = name;
      this.position = position;
   }

   @Override
   protected Object doInBackground(Object... params) {
      BookCacheManager.getInstance().resetBookDownloadState(this.name, "");
      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      this.parent.activity.dismissProgress();
      // The position was captured at click time, so the row list must not shift before this runs.
      this.parent.activity.jobRows.remove(this.position);
      this.parent.activity.adapter.notifyDataSetChanged();
      this.parent.activity.updateSummary();
      // The empty state needs both the job rows and the items to be empty.
      if (this.parent.activity.jobRows.size() == 0 && this.parent.activity.items.size() == 0) {
         this.parent.activity.showEmptyState();
      }

   }
}
