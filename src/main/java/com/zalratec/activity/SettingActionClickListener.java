/*
 * Click handler that asks SettingActivity to show its action menu.
 */
package com.zalratec.activity;

import android.view.View;

class SettingActionClickListener implements View.OnClickListener{
	
	final SettingActivity activity;
	
	SettingActionClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showActionMenu();
	}
	
}
