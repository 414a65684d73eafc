/*
 * On click, calls CacheManagerActivity.toggleAllJobs for this activity, always passing true as the
 * flag.
 */
package com.zalratec.activity;

import android.view.View;

class ManagerToggleClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;

   ManagerToggleClickListener(CacheManagerActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      CacheManagerActivity.toggleAllJobs(this.activity, true);
   }
}
