/*
 * Confirms a source change: on click it stores the chosen source name as the dialog's pending
 * keyword, reports it to the dialog's listener with no chapter, and then closes the dialog.
 */
package com.zalratec.view;

import android.view.View;

class ChangeSourceClickListener implements android.view.View.OnClickListener {
    final SourceItemClickListener listener;

    private final String sourceName;

    ChangeSourceClickListener(SourceItemClickListener sourceitemclicklistener, String s) {
        listener = sourceitemclicklistener;
        sourceName = s;
    }

    public void onClick(View view) {
        listener.dialog.pendingKeyword = sourceName;
        if (listener.dialog.listener != null) {
            listener.dialog.listener.onSourceSelected(listener.dialog.pendingKeyword, null);
        }
        listener.dialog.dismiss();
    }
}
