/*
 * Click handler that calls resumeAll on the activity reached through the adapter that created it.
 */
package com.zalratec.activity;

import android.view.View;

class ResumeAllClickListener implements View.OnClickListener {
   final CacheManagerActivity.JobAdapter adapter;

   ResumeAllClickListener(CacheManagerActivity.JobAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public void onClick(View view) {
      this.adapter.activity.resumeAll();
   }
}
