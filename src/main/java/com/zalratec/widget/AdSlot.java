/*
 * Tracks one ad slot's paused, shown and pending state; only the constructor sets paused.
 */
package com.zalratec.widget;

import android.app.Activity;

public class AdSlot {
    private boolean paused = false;
    private boolean shown = false;
    private int pendingCount = 0;
    public AdSlot() {}
    public AdSlot(boolean paused) {
        this.paused = paused;
    }
    public void prepare() {
    }

    public interface AdCallback {}

    public void requestAd(final Activity activity,int pos,final AdCallback stopCallback) {
    }


    public void cancelAd(final Activity activity,int pos,final AdCallback stopCallback) {

    }

    public void onDestroy() {
    }

    /**
     * Clears shown and pendingCount so the slot can be reused, but keeps paused as it was built.
     */
    public void reset() {
        shown = false;
        pendingCount = 0;
    }

}
