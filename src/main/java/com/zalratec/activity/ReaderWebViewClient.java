/*
 * Keeps every link inside ReaderWebActivity's WebView and switches between the page, a progress
 * bar and an error view as loads start, fail and finish.
 */
package com.zalratec.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ReaderWebViewClient extends WebViewClient {
    final ReaderWebActivity activity;
    /**
     * True once an error is reported for the current load; reset at each page start and only set
     * when an error view exists.
     */
    private boolean loadFailed;

    ReaderWebViewClient(ReaderWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the WebView's own handling, so loading the URL here is what opens
        // it; every URL, whatever its scheme, goes to this WebView.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // On error the WebView is made invisible, so the error view shows in its place.
        if (this.activity.errorView != null) {
            this.activity.errorView.showError();
            this.activity.webView.setVisibility(View.INVISIBLE);
            this.loadFailed = true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Cleared first so an error from a previous load cannot keep a new page hidden.
        this.loadFailed = false;
        if (this.activity.progressBar != null) {
            this.activity.progressBar.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.activity.progressBar != null) {
            this.activity.progressBar.setVisibility(View.GONE);
        }
        // A finished load without an error makes the WebView visible again and hides the error view.
        if (!this.loadFailed) {
            this.activity.webView.setVisibility(View.VISIBLE);
            if (this.activity.errorView != null) {
                this.activity.errorView.hideError();
            }
        }
        super.onPageFinished(view, url);
    }
}
