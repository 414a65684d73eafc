/*
 * Click handler on the settings screen that asks SettingActivity to open AboutActivity.
 */
package com.zalratec.activity;

import android.view.View;

/**
 * Opens the About screen.
 */
class AboutClickListener implements View.OnClickListener{

	final SettingActivity activity;
	
	AboutClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openActivity(AboutActivity.class);
	}
	
}
