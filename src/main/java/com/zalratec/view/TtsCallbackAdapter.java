/*
 * Forwards speech-engine callbacks to the reader view bound to the service connection: progress
 * updates and the range of text being spoken.
 */
package com.zalratec.view;

import com.zalratec.tts.TtsServer;

class TtsCallbackAdapter implements TtsServer.TtsCallback {

	final TtsServiceConnection connection;

	TtsCallbackAdapter(TtsServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public void onSpeakProgress(int pos) {
		// The reported position goes straight to onSpeakDone.
		connection.readerView.onSpeakDone(pos);
	}

	@Override
	public void onSpeakRange(int start, int end) {
		// Start and end mark the span being spoken, passed on so the view can scroll to it.
		connection.readerView.scrollToSpeakPosition(start, end);
	}
}
