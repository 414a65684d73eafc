/*
 * Writes the switch state into ReadSettings as the option for showing pictures only on Wi-Fi, and
 * updates no view.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

import com.zalratec.control.ReadSettings;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
	
	final SettingActivity activity;
	
	CheckedChangeListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ReadSettings.setShowPicOnlyInWifi(isChecked);
	}
	
}
