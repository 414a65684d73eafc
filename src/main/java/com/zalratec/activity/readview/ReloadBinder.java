/*
 * Links a view to a reading activity, so that a click on the view starts auto refresh and redraws
 * the reader; unbind does nothing.
 */
package com.zalratec.activity.readview;

import android.view.View;

public class ReloadBinder {

    BaseReadViewActivity activity;
    private View view;

    public void bind(View v, BaseReadViewActivity w) {
        this.view = v;
        this.activity = w;
        this.view.setOnClickListener(new ReloadClickListener(this));
    }

    public void unbind() {
    }
}
