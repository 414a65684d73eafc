/*
 * On a click, switches the binder's activity into auto-refresh mode and then asks it to redraw the
 * reader view. A null activity makes the click do nothing.
 */
package com.zalratec.activity.readview;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ReloadBinder binder;

    ReloadClickListener(ReloadBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        if (binder.activity != null) {
            binder.activity.startAutoRefresh();
            binder.activity.refreshReaderView();
        }
    }
}
