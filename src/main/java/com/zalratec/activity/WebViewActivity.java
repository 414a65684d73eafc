package com.zalratec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratec.web.NovelWebView;
import com.shuqi.cont1.R;

/**
 * A general web page: a bar with back, title and reload, a progress line, and an error text in
 * place of the page when a load fails. The page may close the screen through its script bridge.
 */
public class WebViewActivity extends BaseActivity {
	static final String TAG = WebViewActivity.class.getName();

	@AutoFind(id = R.id.web_view)
	NovelWebView webView;
	@AutoFind(id = R.id.progress_bar)
	ProgressBar progressBar;
	@AutoFind(id = R.id.error_text)
	TextView errorText;
	@AutoFind(id = R.id.actionbar_title)
	private TextView titleView;
	@AutoFind(id = R.id.button_back)
	private View backButton;
	@AutoFind(id = R.id.button_refresh)
	private View reloadButton;
	String url;
	private boolean errorVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_webview, false);
		backButton.setOnClickListener(new WebViewBackListener(this));
		reloadButton.setOnClickListener(new WebViewReloadListener(this));
		errorText.setOnClickListener(new WebViewReloadListener(this));
		webView.setWebViewListener(new WebViewCallback(this));
		// The page comes only from the "url" extra; without it nothing is loaded.
		url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	static void setErrorVisible(WebViewActivity activity, boolean visible) {
		// updateViewState reads this flag, so the progress line stays hidden while the error
		// shows.
		activity.errorVisible = visible;
		activity.errorText.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The page becomes INVISIBLE rather than GONE, so it keeps its place in the layout.
		activity.webView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
	}

	/** The progress line shows while a page loads and no error is shown. */
	final void updateViewState() {
		// A progress of 100 counts as finished.
		boolean loading = !errorVisible && progressBar.getProgress() < 100;
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	final void onUrlChanged() {
		titleView.setText(url);
		// Progress is reset so the line shows again for the new URL.
		progressBar.setProgress(0);
		updateViewState();
	}

	final void reloadPage() {
		setErrorVisible(this, false);
		if (url != null) {
			// Any load still running is stopped before the same URL starts again.
			webView.stopLoading();
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before destroy, so the view's callbacks no longer reach this
		// activity.
		webView.setWebViewListener(null);
		webView.destroy();
		super.onDestroy();
	}
}
