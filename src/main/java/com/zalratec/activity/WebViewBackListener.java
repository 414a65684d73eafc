/*
 * Click handler that routes the click to the activity's onBackPressed.
 */
package com.zalratec.activity;

import android.view.View;

class WebViewBackListener implements View.OnClickListener {
	final WebViewActivity activity;

	WebViewBackListener(WebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
