/*
 * Click handler that opens NetInfoActivity through SettingActivity's startPage helper.
 */
package com.zalratec.activity;

import android.view.View;

class NetInfoClickListener implements View.OnClickListener{

	final SettingActivity activity;
	
	NetInfoClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startPage(NetInfoActivity.class);
	}
	
}
