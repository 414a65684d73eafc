/*
 * Writes speed changes from the speech panel's seek bar to the shared setting, ignoring progress
 * set by code.
 */
package com.zalratec.view;

import android.widget.SeekBar;

import com.zalratec.setting.ReadSetting;

class SpeedChangeListener implements SeekBar.OnSeekBarChangeListener {

	final AutoSpeakDialog dialog;

	SpeedChangeListener(AutoSpeakDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// setProgress calls from the dialog also fire this callback; the fromUser check keeps them
		// from writing the same value back.
		if (fromUser) {
			ReadSetting.getInstance().setSpeakSpeed(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
