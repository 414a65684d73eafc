package com.zalratec.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The browser's web view. Once the header is attached, scrolling the page down folds the page
 * title and the bottom bar away and scrolling up brings them back. The load result says whether
 * the page can be transcoded, which enables the transcode button.
 */
public class ScrollingWebView extends WebView {
	private View header;
	private TextView titleView;
	private View bottomView;
	private TextView transReadView;
	private boolean titleAttached = false;
	private boolean loadResult = false;
	private boolean collapsed = false;
	private int collapseDistance;

	public ScrollingWebView(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		// The page is laid out at its own viewport width and zoomed out to fit the screen.
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom works, but the on-screen zoom buttons stay hidden.
		settings.setDisplayZoomControls(false);
	}

	public WebSettings getWebSettings() {
		return getSettings();
	}

	/** A new page: the header unfolds and the transcode button waits for the new result. */
	public void clearDisplay() {
		setCollapsed(false);
		setLoadResult(false, null);
	}

	/** Whether the current page can be transcoded; message is shown on the button when given. */
	public void setLoadResult(boolean ok, String message) {
		loadResult = ok;
		// The result is kept even before attach, so attachHeaderLayout can apply it.
		if (transReadView != null) {
			transReadView.setEnabled(ok);
			if (message != null) {
				transReadView.setText(message);
			}
		}
	}

	public boolean isTitleAttached() {
		return titleAttached;
	}

	public void attachHeaderLayout(View searchBar, View header, TextView title, float titleTextSize, int titleMargin,
			int minHeight, View bottom, TextView transRead) {
		this.header = header;
		this.titleView = title;
		this.bottomView = bottom;
		this.transReadView = transRead;
		searchBar.setMinimumHeight(minHeight);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		ViewGroup.LayoutParams params = title.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).leftMargin = titleMargin;
			((ViewGroup.MarginLayoutParams) params).rightMargin = titleMargin;
			title.setLayoutParams(params);
		}
		// Folding starts only once the page is scrolled past the search bar's minimum height.
		collapseDistance = minHeight;
		// Applies a result that arrived before the header was attached.
		transRead.setEnabled(loadResult);
		titleAttached = true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!titleAttached) {
			return;
		}
		// Scrolling down past the distance folds, and any upward scroll unfolds. An unchanged
		// offset does neither.
		if (t > oldt && t > collapseDistance) {
			setCollapsed(true);
		} else if (t < oldt) {
			setCollapsed(false);
		}
	}

	private void setCollapsed(boolean collapse) {
		// Before attach the views are null. An unchanged state also skips the relayout.
		if (!titleAttached || collapsed == collapse) {
			return;
		}
		collapsed = collapse;
		titleView.setVisibility(collapse ? View.GONE : View.VISIBLE);
		bottomView.setVisibility(collapse ? View.GONE : View.VISIBLE);
		// The header is laid out again so the space of the hidden views is freed.
		header.requestLayout();
	}
}
