/*
 * Saves the switch state in the ReadSetting singleton as the use-volume-key option, and updates no
 * view.
 */
package com.zalratec.activity;

import android.widget.CompoundButton;

import com.zalratec.setting.ReadSetting;

class ReadSettingCheckListener implements CompoundButton.OnCheckedChangeListener{

	final SettingActivity activity;
	
	ReadSettingCheckListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ReadSetting.getInstance().setUseVolumeKey(isChecked);
	}
	
}
