/*
 * Deletes every cached item of the activity off the main thread. It then hides the progress shown
 * by ConfirmClearListener and refreshes the list on the main thread.
 */
package com.zalratec.activity;

import android.os.AsyncTask;

import java.util.Iterator;

class ClearTasksTask extends AsyncTask<Object, Object, Object> {
   final ConfirmClearListener parent;

   ClearTasksTask(ConfirmClearListener parent) {
      this.parent = parent;
   }

   @Override
   protected Object doInBackground(Object... params) {
      // Reaches the activity through the confirm listener and the clear-all listener that created
      // this task.
      Iterator iterator = this.parent.parent.adapter.activity.cacheFiles.iterator();

      while(iterator.hasNext()) {
         CacheEbookManagerActivity.CacheItem item = (CacheEbookManagerActivity.CacheItem)iterator.next();
         this.parent.parent.adapter.activity.deleteCacheItem(item);
      }

      return null;
   }

   @Override
   public void onPostExecute(Object result) {
      this.parent.parent.adapter.activity.dismissProgress();
      this.parent.parent.adapter.activity.refreshList();
   }
}
