package com.utils.extract;

import com.utils.log.Logger;
import com.utils.net.http.HttpHelper;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * Plain GET of a web page, decoded with the charset of the header, the page's meta tag or, failing
 * both, the one the detector guesses (GBK and UTF-8 sites).
 */
public class PageFetcher {
	private static final String TAG = PageFetcher.class.getName();
	private static final Pattern CHARSET_PATTERN = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Returns null on any failure or a status other than 2xx.
	 */
	public static String fetch(String url) {
		Response response = HttpHelper.request(url, 20000, false, null, null, null);
		if (response == null) {
			return null;
		}
		try {
			byte[] bytes = response.body().bytes();
			return new String(bytes, charsetOf(response.header("Content-Type"), bytes));
		} catch (Exception e) {
			Logger.e(TAG, url + ": " + e);
			return null;
		} finally {
			response.close();
		}
	}

	static String charsetOf(String contentType, byte[] bytes) {
		String charset = null;
		if (contentType != null) {
			Matcher m = CHARSET_PATTERN.matcher(contentType);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		if (charset == null) {
			Matcher m = CHARSET_PATTERN.matcher(new String(bytes, 0, Math.min(bytes.length, 2048), Charset.forName("ISO-8859-1")));
			if (m.find()) {
				charset = m.group(1);
			}
		}
		if (charset == null) {
			charset = detect(bytes);
		}
		if ("gb2312".equalsIgnoreCase(charset)) {
			charset = "GBK";
		}
		try {
			return Charset.isSupported(charset) ? charset : "UTF-8";
		} catch (Exception e) {
			return "UTF-8";
		}
	}

	private static String detect(byte[] bytes) {
		final String[] found = new String[1];
		nsDetector detector = new nsDetector(nsPSMDetector.CHINESE);
		detector.Init(new nsICharsetDetectionObserver() {
			@Override
			public void Notify(String charset) {
				found[0] = charset;
			}
		});
		boolean ascii = detector.isAscii(bytes, bytes.length);
		if (!ascii) {
			detector.DoIt(bytes, bytes.length, false);
		}
		detector.DataEnd();
		if (found[0] == null && !ascii) {
			String[] probable = detector.getProbableCharsets();
			if (probable != null && probable.length > 0 && !"nomatch".equals(probable[0])) {
				found[0] = probable[0];
			}
		}
		return found[0] == null ? "UTF-8" : found[0];
	}
}
