package com.zalratec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An ad place inside a page. No ad network is bundled, so it stays empty.
 */
public class AdLayout extends FrameLayout {

    /**
     * An empty interface: it declares no methods, so an implementer owes nothing.
     */
    public interface AdCallback {
    }

    public AdLayout(Context context) {
        super(context);
    }

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
