/*
 * Keeps the cache job screen in step with download events. Each callback finds the job by key
 * among the items now on screen, refreshes that entry from CacheManager and redraws the row's
 * holder, then stops at the first match. Rows off screen are not touched here.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.CacheManager;
import com.zalratec.control.DownloadReceiver;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBCacheJob;

class CacheJobReceiver extends DownloadReceiver {
   final CacheManagerActivity activity;

   CacheJobReceiver(CacheManagerActivity activity) {
      this.activity = activity;
   }

   // List view positions are shifted by one relative to the item list.
   @Override
   public void onProgress(String key, int progress) {
      for(int i = 0; i < this.activity.items.size(); ++i) {
         // Limits the match to on-screen rows. With the first visible position at 3, item 2 is the
         // first one checked, and it maps to child 2 - 3 + 1 = 0.
         if (i >= this.activity.listView.getFirstVisiblePosition() - 1 && i <= this.activity.listView.getLastVisiblePosition() - 1 && ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job.getKey().equals(key)) {
            // A null lookup leaves the stored job as it was, so the row still draws from its last
            // known state.
            DBCacheJob job = (DBCacheJob)CacheManager.getInstance().getJob(key);
            if (job != null) {
               ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job = job;
            }

            View child = this.activity.listView.getChildAt(i - this.activity.listView.getFirstVisiblePosition() + 1);
            if (child != null && child.getTag() instanceof CacheManagerActivity.JobViewHolder) {
               CacheManagerActivity.JobViewHolder holder = (CacheManagerActivity.JobViewHolder)child.getTag();
               // Only a running job is re-rendered here. The bar below is still set from the
               // callback's value whenever the row's view holds a JobViewHolder.
               if (job != null && job.getStatus() == CacheJob.Status.RUNNING) {
                  CacheManagerActivity manager = this.activity;
                  manager.renderRunning(holder, job);
               }

               holder.progressBar.setProgress(progress);
            }

            break;
         }
      }

   }

   @Override
   public void onStatusChanged(String key, boolean listChanged, CacheJob.Status status) {
      // A changed list or a deleted job invalidates row positions, so the whole list is rebuilt
      // and the adapter notified rather than one row being patched.
      if (listChanged || status == CacheJob.Status.DELETED) {
         CacheManagerActivity manager = this.activity;
         manager.reloadList();
         this.activity.adapter.notifyDataSetChanged();
         return;
      }

      for(int i = 0; i < this.activity.items.size(); ++i) {
         if (i >= this.activity.listView.getFirstVisiblePosition() - 1 && i <= this.activity.listView.getLastVisiblePosition() - 1 && ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job.getKey().equals(key)) {
            DBCacheJob job = (DBCacheJob)CacheManager.getInstance().getJob(key);
            // When the manager no longer returns the job, the existing entry keeps its data but
            // takes the new status, so the render below matches it.
            if (job != null) {
               ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job = job;
            } else {
               ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job.setStatus(status);
            }

            View child = this.activity.listView.getChildAt(i - this.activity.listView.getFirstVisiblePosition() + 1);
            if (child != null && child.getTag() instanceof CacheManagerActivity.JobViewHolder) {
               CacheManagerActivity.JobViewHolder holder = (CacheManagerActivity.JobViewHolder)child.getTag();
               CacheManagerActivity manager;
               // Only these four statuses redraw the row; any other status updates the entry's
               // data alone.
               if (status == CacheJob.Status.PAUSE) {
                  manager = this.activity;
                  manager.renderPaused(holder, ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job);
               } else if (status == CacheJob.Status.RUNNING) {
                  manager = this.activity;
                  manager.renderRunning(holder, ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job);
               } else if (status == CacheJob.Status.WAITING) {
                  manager = this.activity;
                  manager.renderWaiting(holder, ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job);
               } else if (status == CacheJob.Status.REFRESH) {
                  manager = this.activity;
                  manager.renderRefresh(holder, ((CacheManagerActivity.JobEntry)this.activity.items.get(i)).job);
               }
            }
            break;
         }
      }

   }
}
