/*
 * Starts a refresh when an ErrorView is clicked. isRefreshing drops repeat clicks until
 * ErrorViewResetTask clears it. Meanwhile the tip shows the refresh text with "中...", the loading
 * animation runs, and onRefreshListener gets the click.
 */
package com.zalratec.widget;

import android.view.View;

import com.shuqi.cont1.R;

class ErrorViewRefreshListener implements View.OnClickListener {
	final ErrorView owner;

	ErrorViewRefreshListener(ErrorView view) {
		this.owner = view;
	}

	@Override
	public void onClick(View v) {
		if (!owner.isRefreshing) {
			owner.isRefreshing = true;
			owner.tipTextView.setText(new StringBuilder(String.valueOf(owner.context.getString(R.string.refresh)))
					.append("中...").toString());
			owner.loadingView.startAnimation(owner.loadingAnimation);
			owner.loadingView.setVisibility(View.VISIBLE);
			owner.errorShown = false;
			if (owner.onRefreshListener != null) {
				owner.onRefreshListener.onClick(v);
			}
		}
	}
}
