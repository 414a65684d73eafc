/*
 * Handles the reset-secret-password row. When secret items are hidden, it shows a confirmation
 * dialog whose confirm button starts clearing through ResetConfirmClickListener. Otherwise it only
 * refreshes the secret state.
 */
package com.zalratec.activity;

import android.view.View;

import com.zalratec.control.ReadSettings;
import com.zalratec.dialog.MessageDialog;
import com.shuqi.cont1.R;

class ResetPasswordClickListener implements View.OnClickListener{
	
	final SettingActivity activity;
	
	ResetPasswordClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (ReadSettings.isSecretHidden()) {
			// The dialog is built once and kept on the activity, so later taps reuse the same
			// dialog and the same confirm listener.
			if (activity.resetDialog == null) {
	            activity.resetDialog = new MessageDialog(activity);
	            activity.resetDialog.setTitle(R.string.alert_title);
	            activity.resetDialog.setMessageResource(R.string.confirm_reset_secret_pwd);
	            activity.resetDialog.setRechargeFinishButton(R.string.confirm, new ResetConfirmClickListener(this));
	            activity.resetDialog.setSecondButton(R.string.cancel,null);
	        }
	        
	        activity.resetDialog.show();
		} else {
			activity.updateSecretState();
		}
	}

}
