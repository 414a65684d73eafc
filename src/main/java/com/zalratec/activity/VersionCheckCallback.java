/*
 * Handles the outcome of an update check started from the settings screen, and every branch first
 * hides the loading view.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.widget.Toast;

import com.zalratec.control.MoreMenuManager;
import com.shuqi.cont1.R;

class VersionCheckCallback implements MoreMenuManager.MoreMenuListener {
	
	final SettingActivity activity;
	
	VersionCheckCallback(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onUpdateAvailable(MoreMenuManager.UpdateInfo updateInfo) {
		activity.hideLoading();
		final Intent originalIntent = new Intent(activity,
				VersionUpdateActivity.class);
		// MoreMenuManager builds the launch intent from one that targets VersionUpdateActivity,
		// and the settings activity starts whatever intent comes back.
		final Intent intent = MoreMenuManager.getInstance(activity)
				.buildIntent(originalIntent);
		activity.launchIntent(intent);
	}

	@Override
	public void onUpdateFailed(String error) {
		activity.hideLoading();
		Toast.makeText(activity,error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNoUpdate() {
		activity.hideLoading();
		// With no update, the update row is refreshed before the up-to-date toast is shown.
		activity.updateItem.refresh();
		Toast.makeText(activity, R.string.update_newest, Toast.LENGTH_SHORT)
				.show();
	}
	
}
