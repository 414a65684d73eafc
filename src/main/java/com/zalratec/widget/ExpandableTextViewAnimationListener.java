/*
 * Animation callbacks for an ExpandableTextView. When the animation starts, the content view takes
 * the owner's contentAlpha. When it ends, the owner's animation is cleared and isAnimating is set
 * back to false.
 */
package com.zalratec.widget;

import android.view.animation.Animation;

class ExpandableTextViewAnimationListener implements Animation.AnimationListener {
    final ExpandableTextView owner;

    ExpandableTextViewAnimationListener(ExpandableTextView view) {
        this.owner = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.contentView.setAlpha(owner.contentAlpha);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.clearAnimation();
        owner.isAnimating = false;
    }
}
