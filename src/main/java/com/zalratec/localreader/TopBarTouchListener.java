/*
 * Touch listener for the top bar that marks every touch as handled, so Android dispatches it no
 * further.
 */
package com.zalratec.localreader;

import android.view.MotionEvent;
import android.view.View;

class TopBarTouchListener implements View.OnTouchListener {
    final LocalBookMenuDialog dialog;

    TopBarTouchListener(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
