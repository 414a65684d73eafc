/*
 * Retries by loading the activity's stored url into its WebView again, rather than calling
 * WebView.reload.
 */
package com.zalratec.activity;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ReaderWebActivity activity;

    ReloadClickListener(ReaderWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.webView.loadUrl(this.activity.url);
    }
}
