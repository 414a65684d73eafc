/*
 * Click handler that asks the activity to reload its page through reloadPage.
 */
package com.zalratec.activity;

import android.view.View;

class WebViewReloadListener implements View.OnClickListener {
	final WebViewActivity activity;

	WebViewReloadListener(WebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.reloadPage();
	}
}
