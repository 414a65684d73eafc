/*
 * Pauses one cache job on click and redraws its row as paused at once, without waiting for a
 * status callback. Constructor order is activity, job, then row holder.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.DBCacheJob;

class JobPauseAltClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;
   private final DBCacheJob job;
   private final CacheManagerActivity.JobViewHolder item;

   JobPauseAltClickListener(CacheManagerActivity activity, DBCacheJob job, CacheManagerActivity.JobViewHolder item) {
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
