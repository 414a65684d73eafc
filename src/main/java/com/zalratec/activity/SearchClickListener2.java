/*
 * Click handler that opens SearchActivity through the page's openActivity helper.
 */
package com.zalratec.activity;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener {
	final BaseActivity page;

	SearchClickListener2(BaseActivity page) {
		super();
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.openActivity(SearchActivity.class);
	}
}
