/*
 * Passes the position and name fixed when the adapter built this row to the activity's selectSlot,
 * so a click reports the row as it was bound.
 */
package com.zalratec.activity;

import android.view.View;

class ManagerSlotClickListener implements View.OnClickListener {
   final CacheManagerActivity.JobAdapter adapter;
   private final int position;
   private final String name;

   ManagerSlotClickListener(CacheManagerActivity.JobAdapter adapter, int position, String name) {
      this.adapter = adapter;
      this.position = position;
      this.name = name;
   }

   @Override
   public void onClick(View view) {
      this.adapter.activity.selectSlot(this.position, this.name);
   }
}
