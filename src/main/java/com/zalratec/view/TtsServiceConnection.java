package com.zalratec.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalratec.tts.TtsServer;

/**
 * Once bound, applies the voice role and speed, then stops before starting so speaking restarts from a known
 * state.
 */
class TtsServiceConnection implements ServiceConnection {

	final AutoSpeakReaderView readerView;

	TtsServiceConnection(AutoSpeakReaderView readerView) {
		this.readerView = readerView;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		readerView.ttsServer = ((TtsServer.TtsBinder) service).getService();
		readerView.ttsServer.setCallback(new TtsCallbackAdapter(this));
		readerView.ttsServer.setSpeakRole(readerView.ttsRole);
		readerView.ttsServer.setSpeakSpeed(readerView.ttsSpeed);
		readerView.stopSpeaking();
		readerView.startSpeaking();
	}
}
