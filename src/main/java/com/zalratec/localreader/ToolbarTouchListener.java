/*
 * Touch listener for the settings panel that marks every touch as handled, so Android dispatches
 * it no further.
 */
package com.zalratec.localreader;

import android.view.MotionEvent;
import android.view.View;

class ToolbarTouchListener implements View.OnTouchListener {
    final LocalBookMenuDialog dialog;

    ToolbarTouchListener(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
