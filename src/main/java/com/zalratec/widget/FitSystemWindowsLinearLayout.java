/*
 * Gives a LinearLayout the same insets hand-off as the frame version. setFitsListener stores the
 * listener and asks for insets again. fitSystemWindows offers the insets to the listener first and
 * falls back to the platform's default handling only when the listener returns false.
 */
package com.zalratec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical-layout form of {@link FitSystemWindowsLayout}: the system window insets go to the
 * listener.
 */
public class FitSystemWindowsLinearLayout extends LinearLayout {

    /**
     * Neither nested interface adds anything; each lets callers name the contract through this
     * class, and any FitSystemWindowsLayout.FitsListener is accepted.
     */
    public interface FitsListener extends FitSystemWindowsLayout.FitsListener {
    }

    public interface FitSystemWindowsListener extends FitSystemWindowsLayout.FitsListener {
    }

    private FitSystemWindowsLayout.FitsListener fitsListener;

    public FitSystemWindowsLinearLayout(Context context) {
        super(context);
    }

    public FitSystemWindowsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitsListener(FitSystemWindowsLayout.FitsListener listener) {
        fitsListener = listener;
        requestFitSystemWindows();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (fitsListener != null && fitsListener.onFitSystemWindows(insets)) {
            return true;
        }
        return super.fitSystemWindows(insets);
    }
}
