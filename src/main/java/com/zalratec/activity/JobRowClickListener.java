/*
 * Opens a cache job when its row is clicked, by passing the row holder and job to the activity's
 * openJob, the same call JobOpenClickListener makes.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.modal.DBCacheJob;

class JobRowClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;
   private final CacheManagerActivity.JobViewHolder item;
   private final DBCacheJob job;

   JobRowClickListener(CacheManagerActivity activity, CacheManagerActivity.JobViewHolder item, DBCacheJob job) {
      this.activity = activity;
      this.item = item;
      this.job = job;
   }

   @Override
   public void onClick(View view) {
      this.activity.openJob(this.item, this.job);
   }
}
