package com.zalratec.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Closes the cache guide shown over the menu when it is tapped.
 */
class CacheGuideClickListener implements View.OnClickListener {
    final ReaderBarDialog.TopActionBarHolder holder;
    private final View guide;

    CacheGuideClickListener(ReaderBarDialog.TopActionBarHolder holder, View guide) {
        this.holder = holder;
        this.guide = guide;
    }

    @Override
    public void onClick(View v) {
        // A guide that was already removed has no parent, so repeated taps do nothing.
        if (guide.getParent() != null) {
            ((ViewGroup) guide.getParent()).removeView(guide);
        }
    }
}
