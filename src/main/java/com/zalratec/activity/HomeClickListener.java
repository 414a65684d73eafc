/*
 * Click handler that opens the main activity on tab 0 and then finishes the intro page, removing
 * it from the back stack.
 */
package com.zalratec.activity;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
	final BookIntroPage page;

	HomeClickListener(BookIntroPage page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		MainActivity.launchTab(page, 0);
		page.finish();
	}
}
