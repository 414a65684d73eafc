/*
 * Refreshes the cache job list on click by calling the activity's static refreshJobs with true.
 */
package com.zalratec.activity;

import android.view.View;

class ManagerRefreshClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;

   ManagerRefreshClickListener(CacheManagerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      CacheManagerActivity.refreshJobs(this.activity, true);
   }
}
