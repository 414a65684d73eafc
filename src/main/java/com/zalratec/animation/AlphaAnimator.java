/*
 * A ValueAnimator that is its own update listener. Each frame it writes the animated float into
 * the alpha of the window of the Activity that owns the popup's content view, dimming or restoring
 * what lies behind the popup.
 */
package com.zalratec.animation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Fades the window behind a popup between two alpha values.
 */
public class AlphaAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private final PopupWindow popup;

    public AlphaAnimator(PopupWindow popup, float from, float to) {
        this.popup = popup;
        setFloatValues(from, to);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // If the popup has no content view or its context is not an Activity, the frame is skipped
        // and the window is left as it is.
        if (popup.getContentView() != null && popup.getContentView().getContext() instanceof Activity) {
            Activity activity = (Activity) popup.getContentView().getContext();
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // The animated value is the Float set by setFloatValues, so the cast holds.
            params.alpha = (Float) animation.getAnimatedValue();
            activity.getWindow().setAttributes(params);
        }
    }
}
