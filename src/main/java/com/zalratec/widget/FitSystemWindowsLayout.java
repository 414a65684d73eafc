package com.zalratec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that hands the system window insets (status and navigation bar) to its listener, which
 * lays out its own room for the bars instead of the frame padding itself.
 */
public class FitSystemWindowsLayout extends FrameLayout {

    /**
     * The one insets contract of both fit-system-windows layouts. Screens name its method
     * differently; each name passes on to the next, so an implementer overrides just one. Returns
     * true when the insets were consumed.
     */
    public interface FitsListener {
        /**
         * Each default passes to the next, and the chain ends at fitSystemWindows, which returns
         * false. A listener that overrides none leaves the insets to the frame.
         */
        default boolean onFitSystemWindows(Rect insets) {
            return adjustStatusHeight(insets);
        }

        default boolean adjustStatusHeight(Rect insets) {
            return applyInsets(insets);
        }

        default boolean applyInsets(Rect insets) {
            return applyWindowInsets(insets);
        }

        default boolean applyWindowInsets(Rect insets) {
            return fitSystemWindows(insets);
        }

        default boolean fitSystemWindows(Rect insets) {
            return false;
        }
    }

    public interface FitSystemWindowsListener extends FitsListener {
    }

    private FitsListener fitsListener;

    public FitSystemWindowsLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitsListener(FitsListener listener) {
        fitsListener = listener;
        // Asks for the insets again, so a listener set after the first pass still receives them.
        requestFitSystemWindows();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // A true result stops the frame's own handling; otherwise FrameLayout handles the insets
        // as usual.
        if (fitsListener != null && fitsListener.onFitSystemWindows(insets)) {
            return true;
        }
        return super.fitSystemWindows(insets);
    }
}
