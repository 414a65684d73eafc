/*
 * Consumes every touch on the bottom bar's own area instead of passing it up to parent views.
 */
package com.zalratec.view;

import android.view.MotionEvent;
import android.view.View;

class BottomBarTouchListener implements View.OnTouchListener {

    final ReaderBarDialog dialog;

    BottomBarTouchListener(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
