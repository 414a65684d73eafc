/*
 * Maps the index chosen in a bottom dialog to a ReadSetting.AnimationType, stores it in the
 * ReadSetting singleton, then refreshes the settings row label.
 */
package com.zalratec.activity;

import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BottomSelectDialog;

class AnimationTypeListener implements BottomSelectDialog.ItemClickCallback{
	
	final SettingActivity activity;
	
	AnimationTypeListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(int which) {
		ReadSetting.AnimationType ani;
		// Indexes 0 to 3 follow the dialog's item order, and any other index falls back to Slide,
		// so which = 7 stores Slide.
		switch (which) {
		case 0:
			ani = ReadSetting.AnimationType.Slide;
			break;
		case 1:
			ani = ReadSetting.AnimationType.Fangzhen;
			break;
		case 2:
			ani = ReadSetting.AnimationType.Shangxia;
			break;
		case 3:
			ani = ReadSetting.AnimationType.None;
			break;
		default:
			ani = ReadSetting.AnimationType.Slide;
			break;
		}

		ReadSetting.getInstance().setAnimationType(ani);
		// The row label is refreshed only after the new type has been saved.
		activity.animationItem.setEndText(activity.getAnimationLabel());
	}
	
}
