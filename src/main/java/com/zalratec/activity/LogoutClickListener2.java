/*
 * Click handler that shows SettingActivity's confirmation dialog with the logout notice. The
 * logout itself runs in LogoutConfirmListener.
 */
package com.zalratec.activity;

import android.view.View;

import com.shuqi.cont1.R;

class LogoutClickListener2 implements View.OnClickListener{

	final SettingActivity activity;
	
	LogoutClickListener2(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showConfirmDialog(R.string.logout_notify, new LogoutConfirmListener(this));
	}
	
}
