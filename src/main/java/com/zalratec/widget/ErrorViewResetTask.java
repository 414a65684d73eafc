/*
 * Ends a refresh on an ErrorView: it restores tipText, stops and hides the loading view, and
 * clears isRefreshing so another click can refresh.
 */
package com.zalratec.widget;

import android.view.View;

class ErrorViewResetTask implements Runnable {
	final ErrorView owner;

	ErrorViewResetTask(ErrorView view) {
		this.owner = view;
	}

	@Override
	public void run() {
		owner.tipTextView.setText(owner.tipText);
		owner.loadingView.clearAnimation();
		owner.loadingView.setVisibility(View.GONE);
		owner.isRefreshing = false;
	}
}
