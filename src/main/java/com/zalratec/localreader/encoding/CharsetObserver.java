/*
 * Receives charset results from nsDetector and records any name not starting with windows-12 on
 * the owning CharsetDetector.
 */
package com.zalratec.localreader.encoding;

import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * 编码监听
 * 
 */
class CharsetObserver implements nsICharsetDetectionObserver {
	final CharsetDetector owner;

	CharsetObserver(CharsetDetector detector) {
		owner = detector;
	}

	@Override
	public void Notify(String charset) {
		if (!charset.startsWith("windows-12")) {
			owner.detected = true;
			owner.detectedCharset = charset;
		}
	}
}
