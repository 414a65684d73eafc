/*
 * On confirmation, logs the UCManager account out and hides the settings screen's logout button,
 * reaching it through the LogoutClickListener2 that created this listener.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.UCManager;

class LogoutConfirmListener implements View.OnClickListener {
	
	final LogoutClickListener2 holder;
	LogoutConfirmListener(LogoutClickListener2 holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		UCManager.getInstance().getAccount().logout();
		holder.activity.logoutButton.setVisibility(View.GONE);
	}
	
}
