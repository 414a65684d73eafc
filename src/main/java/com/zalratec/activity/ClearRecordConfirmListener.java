/*
 * Clears all reading records once confirmed: first through BookshelfManager, then in the
 * activity's in-memory list, then redraws the adapter and the list view.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.BookshelfManager;

class ClearRecordConfirmListener implements View.OnClickListener {
    /**
     * The activity is reached through the click listener that created this one.
     */
    final ClearRecordClickListener clearListener;

    ClearRecordConfirmListener(ClearRecordClickListener clearListener) {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(View view) {
        BookshelfManager.getInstance().clearRecords();
        this.clearListener.activity.records.clear();
        this.clearListener.activity.adapter.notifyDataSetChanged();
        this.clearListener.activity.listView.refresh();
    }
}
