/*
 * Pauses speech in the reader view when a call rings or is active, and re-applies speech settings
 * to resume once the phone goes idle, using the view's paused flag.
 */
package com.zalratec.view;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {


	final AutoSpeakReaderView readerView;

	CallStateListener(AutoSpeakReaderView readerView) {
		this.readerView = readerView;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
			// Idle resumes only if speech is paused; ringing and off-hook both fall to the default
			// branch, which pauses only if not already paused.
			case TelephonyManager.CALL_STATE_IDLE:
				if (readerView.paused) {
					readerView.applySpeakSettings();
				}
				break;
			default:
				if (!readerView.paused) {
					readerView.pauseService();
				}
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
