/*
 * Receives the outcome of a CacheManager job request. Only on success is the given row redrawn as
 * waiting; a failed result leaves the row as it is.
 */
package com.zalratec.activity;

import com.zalratec.control.CacheManager;
import com.zalratec.modal.DBCacheJob;

class JobDeleteConfirmCallback implements CacheManager.CacheJobCallback {
   final CacheManagerActivity activity;
   private final CacheManagerActivity.JobViewHolder item;
   private final DBCacheJob job;

   JobDeleteConfirmCallback(CacheManagerActivity activity, CacheManagerActivity.JobViewHolder item, DBCacheJob job) {
      this.activity = activity;
      this.item = item;
      this.job = job;
   }

   @Override
   public void onResult(boolean success) {
      if (success) {
         this.activity.renderWaiting(this.item, this.job);
      }

   }
}
