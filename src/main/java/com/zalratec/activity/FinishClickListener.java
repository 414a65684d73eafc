/*
 * Click handler that closes TwoDimenCodeActivity by calling finish on it.
 */
package com.zalratec.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

	final TwoDimenCodeActivity activity;
	FinishClickListener(TwoDimenCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
