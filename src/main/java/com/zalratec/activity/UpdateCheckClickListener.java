/*
 * Shows loading and asks the MoreMenuManager singleton to show with the settings anchor view. Each
 * VersionCheckCallback handler hides that loading again.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.MoreMenuManager;

class UpdateCheckClickListener implements View.OnClickListener{

	final SettingActivity activity;
	
	UpdateCheckClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showLoading();
		MoreMenuManager.getInstance(activity).show(false, activity.anchorView, false);
	}
	
}
