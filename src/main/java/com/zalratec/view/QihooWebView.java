package com.zalratec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The plain web page view of the simple web screen, with JavaScript and DOM storage on.
 */
public class QihooWebView extends WebView {

	public QihooWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Pages that use localStorage need DOM storage, which WebView keeps off by default.
		settings.setDomStorageEnabled(true);
	}
}
