/*
 * Touch listener that marks every touch on the bottom bar as handled, so Android dispatches it no
 * further.
 */
package com.zalratec.localreader;

import android.view.MotionEvent;
import android.view.View;

class BottomBarTouchListener implements View.OnTouchListener {
    final LocalBookMenuDialog dialog;

    BottomBarTouchListener(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
