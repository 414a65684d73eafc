/*
 * Stores the voice role picked in the speech panel as an index: 0 for the female button, 1 for the
 * male one.
 */
package com.zalratec.view;

import com.zalratec.setting.ReadSetting;
import com.shuqi.cont1.R;

class RoleChangeListener implements IRadioGroup.ColorModeListener {

	final AutoSpeakDialog dialog;

	RoleChangeListener(AutoSpeakDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(IRadioGroup group, int checkedId) {
		// An unknown id skips both cases and leaves pos at 0, so it is stored as the female role.
		int pos = 0;
		switch (checkedId) {
			case R.id.radio_role_female:
				pos = 0;
				break;
			case R.id.radio_role_male:
				pos = 1;
				break;
			default:
		}
		ReadSetting.getInstance().setSpeakRole(pos);
	}
}
