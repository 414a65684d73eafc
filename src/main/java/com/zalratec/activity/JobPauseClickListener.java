/*
 * Pauses the given job through CacheManager on click, then draws its row as paused straight away
 * instead of waiting for a status event.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.DBCacheJob;

class JobPauseClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;
   private final DBCacheJob job;
   private final CacheManagerActivity.JobViewHolder item;

   JobPauseClickListener(CacheManagerActivity activity, DBCacheJob job, CacheManagerActivity.JobViewHolder item) {
      this.activity = activity;
      this.job = job;
      this.item = item;
   }

   @Override
   public void onClick(View view) {
      CacheManager.getInstance().pauseJob(this.job);
      this.activity.renderPaused(this.item, this.job);
   }
}
