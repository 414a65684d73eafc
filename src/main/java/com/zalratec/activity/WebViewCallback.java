/*
 * Connects web view events to the hosting activity. It drives the progress bar and records the
 * current url. It shows an error text when a load fails, hides it when a new load starts, and
 * finishes the activity on close.
 */
package com.zalratec.activity;

import android.graphics.Bitmap;

import com.zalratec.web.NovelWebView;
import com.shuqi.cont1.R;
import com.utils.LogUtils.Logger;

class WebViewCallback extends NovelWebView.WebViewListener {
	final WebViewActivity activity;

	WebViewCallback(WebViewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClose() {
		activity.finish();
	}

	@Override
	public void onPageFinished() {
		// The bar is filled to 100 when the page finishes, whatever the last progress report was.
		activity.progressBar.setProgress(100);
		activity.updateViewState();
	}

	@Override
	public void onProgressChanged(int progress) {
		activity.progressBar.setProgress(progress);
	}

	@Override
	public void onReceivedError(int errCode, String description, String failUrl) {
		Logger.debug(WebViewActivity.TAG, "load fail:" + activity.url + " description:" + description);
		// Codes -2 and -6 select the network-error text; any other code selects the server-error
		// text.
		if (errCode == -2
				|| errCode == -6) {
			activity.errorText.setText(activity.getString(R.string.network_error_and_refresh));
		} else {
			activity.errorText.setText(activity.getString(R.string.server_error));
		}
		WebViewActivity.setErrorVisible(activity, true);
		activity.updateViewState();
	}

	@Override
	public void onPageStarted(String newUrl, Bitmap favicon) {
		Logger.debug(WebViewActivity.TAG, "load url:" + newUrl);
		// A new load hides an earlier error; the error of a failed load stays after it finishes.
		WebViewActivity.setErrorVisible(activity, false);
		// The new url is stored before onUrlChanged runs, so the activity can read it there.
		activity.url = newUrl;
		activity.onUrlChanged();
	}
}
