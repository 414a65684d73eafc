/*
 * Attached to the top bar's exit animation. When that slide-out ends, it calls the dialog's
 * dismiss(), which then closes the window after a short delay.
 */
package com.zalratec.localreader;

import android.view.animation.Animation;

class DismissAnimationListener implements Animation.AnimationListener {
    final LocalBookMenuDialog dialog;

    DismissAnimationListener(LocalBookMenuDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
