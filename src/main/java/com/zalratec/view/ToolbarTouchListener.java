/*
 * Consumes every touch on the settings toolbar panel instead of passing it up to parent views.
 */
package com.zalratec.view;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {
    final ReaderBarDialog dialog;

    ToolbarTouchListener(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
