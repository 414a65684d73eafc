package com.zalratec.activity.readview;

import android.view.View;

/**
 * Binds the read-aloud button of a menu to the reader: a click switches the reader to speaking.
 */
public class AutoSpeakHelper implements View.OnClickListener {

    BaseReadViewActivity activity;
    private View view;

    /**
     * This replaces the view's click listener; clicks only reach the reader after bind.
     */
    public void bind(View v, BaseReadViewActivity w) {
        this.view = v;
        this.activity = w;
        this.view.setOnClickListener(this);
    }

    /**
     * After unbind a click does nothing, even if it was queued before.
     */
    public void unbind() {
        if (view != null) {
            view.setOnClickListener(null);
        }
        activity = null;
    }

    @Override
    public void onClick(View v) {
        // Does nothing until bind has run. The reader starts speaking before it is redrawn.
        if (activity != null) {
            activity.startAutoSpeak();
            activity.refreshReaderView();
        }
    }
}
