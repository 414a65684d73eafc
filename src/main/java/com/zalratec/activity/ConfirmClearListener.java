/*
 * Runs once the clear-all confirm is accepted: it shows progress and starts ClearTasksTask, which
 * dismisses that progress when done.
 */
package com.zalratec.activity;

import android.view.View;

import com.utils.DensityUtils;

class ConfirmClearListener implements View.OnClickListener {
   final ClearAllClickListener parent;

   ConfirmClearListener(ClearAllClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(View view) {
      // A null or empty list starts nothing and shows no progress.
      if (this.parent.adapter.activity.cacheFiles != null && this.parent.adapter.activity.cacheFiles.size() != 0) {
         this.parent.adapter.activity.showProgress();
         DensityUtils.executeTask(new ClearTasksTask(this));
      }
   }
}
