/*
 * Consumes every touch on the top action bar's own area instead of passing it up to parent views.
 */
package com.zalratec.view;

import android.view.MotionEvent;
import android.view.View;

class TopBarTouchListener implements View.OnTouchListener {
    final ReaderBarDialog dialog;

    TopBarTouchListener(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
