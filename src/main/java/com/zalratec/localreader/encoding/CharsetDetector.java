package com.zalratec.localreader.encoding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.intl.chardet.nsDetector;

public class CharsetDetector {
	private int language;
	String detectedCharset;
	boolean detected = false;

	public String[] detect(InputStream stream) throws IOException {
		try {
			// This value is replaced at once by detectCharsets.
			language = 0;
			return detectCharsets(stream);
		} catch (IOException e) {
			throw e;
		}
	}

	public String[] detectCharsets(InputStream stream) throws IOException {
		// Passed to nsDetector as its language hint.
		language = 2;
		nsDetector det = new nsDetector(language);

		det.Init(new CharsetObserver(this));

		BufferedInputStream imp = new BufferedInputStream(stream);
		byte[] buf = new byte[1024];

		boolean isAscii = true;

		int len;
		while ((len = imp.read(buf, 0, buf.length)) != -1) {
			// Once a non-ASCII buffer is seen, every later buffer goes to the detector.
			if (isAscii) {
				isAscii = det.isAscii(buf, len);
			}
			// Stops reading as soon as the detector reports it is done.
			if ((!isAscii) && (det.DoIt(buf, len, false))) {
				break;
			}
		}
		imp.close();
		// Both streams are closed here, so the caller's stream cannot be reused.
		stream.close();

		det.DataEnd();

		String[] prob;
		if (isAscii) {
			detected = true;
			prob = new String[1];
			prob[0] = "ASCII";
		} else {
			// A charset reported through the observer wins; otherwise the detector's candidate
			// list is returned.
			prob = detected ? new String[] { detectedCharset }
					: det.getProbableCharsets();
		}
		return prob;
	}
}
