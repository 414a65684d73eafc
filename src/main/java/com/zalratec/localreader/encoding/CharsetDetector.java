package com.zalratec.localreader.encoding;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

		detected = false;
		detectedCharset = null;
		det.Init(new CharsetObserver(this));

		BufferedInputStream imp = new BufferedInputStream(stream);
		byte[] buf = new byte[1024];

		boolean isAscii = true;
		boolean utf16Bom = false;
		boolean first = true;

		int len;
		while ((len = imp.read(buf, 0, buf.length)) != -1) {
			if (first) {
				first = false;
				utf16Bom = len >= 2 && ((buf[0] == (byte) 0xFF && buf[1] == (byte) 0xFE)
						|| (buf[0] == (byte) 0xFE && buf[1] == (byte) 0xFF));
			}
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
			// list, sifted by probableCharsets, is returned.
			prob = detected ? new String[] { detectedCharset }
					: probableCharsets(det.getProbableCharsets(), utf16Bom);
		}
		return prob;
	}

	/**
	 * The UTF-16 checkers accept any even-length input, so without a byte order mark they only
	 * hide the real candidates; windows-12xx guesses are ignored as in CharsetObserver. Of the two
	 * left, GB18030 (which accepts nearly any double-byte text) gives way to the other, as the
	 * detector itself decides when two remain; Big5 text ends this way.
	 */
	private String[] probableCharsets(String[] all, boolean utf16Bom) {
		if (utf16Bom) {
			return all;
		}
		List<String> rest = new ArrayList<String>();
		for (String charset : all) {
			if (!charset.startsWith("UTF-16") && !charset.startsWith("windows-12")) {
				rest.add(charset);
			}
		}
		if (rest.size() == 2 && rest.contains("GB18030")) {
			rest.remove("GB18030");
		}
		return rest.isEmpty() ? all : rest.toArray(new String[rest.size()]);
	}
}
