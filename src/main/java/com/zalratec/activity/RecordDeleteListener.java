/*
 * Handles the choice made in ReadRecordActivity's record dialog; action 0 hides the record and
 * drops its row, any other action does nothing.
 */
package com.zalratec.activity;

import com.zalratec.control.BookshelfManager;
import com.zalratec.widget.SelectDialog;

class RecordDeleteListener implements SelectDialog.OnSelectListener {
    final ReadRecordActivity activity;

    RecordDeleteListener(ReadRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordActionSelected(int action) {
        // The dialog's data holds the row position as an Integer; it is resolved before the action
        // check, so even ignored actions need a valid index into records.
        int pos = ((Integer) this.activity.deleteDialog.getData()).intValue();
        BookshelfManager.BookItem bookItem = this.activity.records.get(pos);
        switch (action) {
            case 0:
                // The record is only marked hidden, not deleted.
                bookItem.record.updateIsHideReadRecord(true);
                this.activity.records.remove(pos);
                // The hidden row no longer counts in the history query, so the next page starts
                // one row earlier.
                this.activity.offset--;
                this.activity.adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }
}
