/*
 * Web view that turns on JavaScript and DOM storage and forwards page start, finish, error and
 * progress events from its WebViewClient and WebChromeClient to one WebViewListener. A JavaScript
 * object named novel lets a page call close(), which is moved onto the main thread before the
 * listener's onClose runs. Every forward checks the listener for null, so events that arrive
 * before setWebViewListener are dropped.
 */
package com.zalratec.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view that reports its page events to one WebViewListener. Pages may call
 * window.novel.close() to ask for the screen to close.
 */
public class NovelWebView extends WebView {

	public abstract static class WebViewListener {
		public abstract void onClose();

		public abstract void onPageFinished();

		public abstract void onProgressChanged(int progress);

		public abstract void onReceivedError(int errCode, String description, String failUrl);

		public abstract void onPageStarted(String url, Bitmap favicon);
	}

	/**
	 * Read by the client, chrome client and bridge on every event; null means events are dropped.
	 */
	WebViewListener listener;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public NovelWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new NovelWebViewClient(this));
		setWebChromeClient(new NovelChromeClient(this));
		// Exposes JsBridge's @JavascriptInterface methods to pages as window.novel.
		addJavascriptInterface(new JsBridge(this), "novel");
	}

	public void setWebViewListener(WebViewListener listener) {
		this.listener = listener;
	}

	static class NovelWebViewClient extends WebViewClient {
		final NovelWebView view;

		NovelWebViewClient(NovelWebView view) {
			this.view = view;
		}

		/**
		 * Returning false lets this view load the link; https links also start with "http", so
		 * both load here.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Web links stay in this view; other schemes are not opened.
			return url == null || !url.startsWith("http");
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			if (view.listener != null) {
				view.listener.onPageStarted(url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			if (view.listener != null) {
				view.listener.onPageFinished();
			}
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			if (view.listener != null) {
				view.listener.onReceivedError(errorCode, description, failingUrl);
			}
		}
	}

	static class NovelChromeClient extends WebChromeClient {
		final NovelWebView view;

		NovelChromeClient(NovelWebView view) {
			this.view = view;
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			// Progress runs from 0 to 100 as the page loads.
			if (view.listener != null) {
				view.listener.onProgressChanged(newProgress);
			}
		}
	}

	/** The object pages reach as window.novel; its calls arrive off the main thread. */
	static class JsBridge implements Runnable {
		final NovelWebView view;

		JsBridge(NovelWebView view) {
			this.view = view;
		}

		@JavascriptInterface
		public void close() {
			// JavaScript interface calls run on a WebView background thread, so the bridge posts
			// itself to the main looper and run() reaches the listener on the UI thread.
			new Handler(Looper.getMainLooper()).post(this);
		}

		@Override
		public void run() {
			if (view.listener != null) {
				view.listener.onClose();
			}
		}
	}
}
