/*
 * Click handler that asks SettingActivity to show its option menu.
 */
package com.zalratec.activity;

import android.view.View;

class SettingOptionClickListener implements View.OnClickListener {
	
	final SettingActivity activity;
	
	SettingOptionClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showOptionMenu();
	}
	
}
