package com.zalratec.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ReaderWebViewClient extends WebViewClient {
    final ReaderWebActivity activity;
    private boolean loadFailed;

    ReaderWebViewClient(ReaderWebActivity activity) {
        this.activity = activity;
    }

    /**
     * Every link is loaded inside this WebView instead of being handed to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On error the WebView is set to INVISIBLE (4), so the error view shows in its place.
        if (this.activity.errorView != null) {
            this.activity.errorView.showError();
            this.activity.webView.setVisibility(4);
            this.loadFailed = true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.loadFailed = false;
        if (this.activity.progressBar != null) {
            // 0 is VISIBLE; 8 below is GONE.
            this.activity.progressBar.setVisibility(0);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.activity.progressBar != null) {
            this.activity.progressBar.setVisibility(8);
        }
        // A finished load without an error makes the WebView visible again and hides the error view.
        if (!this.loadFailed) {
            this.activity.webView.setVisibility(0);
            if (this.activity.errorView != null) {
                this.activity.errorView.hideError();
            }
        }
        super.onPageFinished(view, url);
    }
}
