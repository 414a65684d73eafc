/*
 * Maps the index chosen in a bottom dialog to a screen-off time in minutes, saves it in
 * ReadSetting and refreshes the settings row label.
 */
package com.zalratec.activity;

import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BottomSelectDialog;

class PageCountListener implements BottomSelectDialog.ItemClickCallback {
	
	final SettingActivity activity;
	
	PageCountListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(int which) {
		int min;
		// Index 0 gives 1 minute, 1 gives 5 and 2 gives 0. Any other index falls back to 1.
		switch (which) {
		case 0:
			min = 1;
			break;
		case 1:
			min = 5;
			break;
		case 2:
			min = 0;
			break;
		default:
			min = 1;
			break;
		}

		ReadSetting.getInstance().setScreenOffMinutes(min);
		activity.pageCountItem.setEndText(activity.getPageCountLabel());
	}
	
}
