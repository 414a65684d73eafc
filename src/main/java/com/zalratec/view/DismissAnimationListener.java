/*
 * Runs at the end of the top bar's hide animation and calls the dialog's dismiss, which waits a
 * further 100 ms before closing the window.
 */
package com.zalratec.view;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
    final ReaderBarDialog dialog;
    DismissAnimationListener(ReaderBarDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
    }
}
