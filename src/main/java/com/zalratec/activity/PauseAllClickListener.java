/*
 * Click handler that calls pauseAll on the activity reached through the adapter that created it.
 */
package com.zalratec.activity;

import android.view.View;

class PauseAllClickListener implements View.OnClickListener {
   final CacheManagerActivity.JobAdapter adapter;

   PauseAllClickListener(CacheManagerActivity.JobAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public void onClick(View view) {
      this.adapter.activity.pauseAll();
   }
}
