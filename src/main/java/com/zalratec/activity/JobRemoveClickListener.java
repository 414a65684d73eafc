/*
 * Starts removing a job row. Progress shows first, then JobRemoveTask resets the named book's
 * download state in the background and drops the row at the stored position.
 */
package com.zalratec.activity;

import android.view.View;

import com.utils.DensityUtils;

class JobRemoveClickListener implements View.OnClickListener {
   final CacheManagerActivity activity;
   private final String name;
   private final int position;

   JobRemoveClickListener(CacheManagerActivity activity, String name, int position) {
      this.activity = activity;
      this.name = name;
      this.position = position;
   }

   @Override
   public void onClick(View view) {
      this.activity.showProgress();
      DensityUtils.executeTask(new JobRemoveTask(this, this.name, this.position));
   }
}
