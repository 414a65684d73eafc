package com.utils.extract;

import com.utils.log.Logger;
import com.utils.net.http.HttpHelper;
import com.zalratec.localreader.encoding.CharsetDetector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * Plain GET of a web page, decoded with the charset of the header, the page's meta tag or, failing
 * both, the one the local books' CharsetDetector guesses (GBK and UTF-8 sites).
 */
public class PageFetcher {
	private static final String TAG = PageFetcher.class.getName();
	private static final Pattern CHARSET_PATTERN = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Returns null on any failure or a status other than 2xx.
	 */
	public static String fetch(String url) {
		// Waits up to 20 s to connect and to read. A null response means the request failed or the
		// answer was not 2xx, and that has already been logged.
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
			// Closing in finally releases the connection both after a decode and after a failure.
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
			// Only the first 2048 bytes are searched. They are read as ISO-8859-1, which maps
			// every byte to one char whatever the page's real charset is.
			Matcher m = CHARSET_PATTERN.matcher(new String(bytes, 0, Math.min(bytes.length, 2048), Charset.forName("ISO-8859-1")));
			if (m.find()) {
				charset = m.group(1);
			}
		}
		if (charset == null) {
			charset = detect(bytes);
		}
		// GB2312 is a subset of GBK, so GBK decodes the same pages and more characters.
		if ("gb2312".equalsIgnoreCase(charset)) {
			charset = "GBK";
		}
		try {
			// isSupported throws on a null or illegal name, which falls back to UTF-8.
			return Charset.isSupported(charset) ? charset : "UTF-8";
		} catch (Exception e) {
			return "UTF-8";
		}
	}

	private static String detect(byte[] bytes) {
		try {
			// Only the detector's first guess is used.
			return new CharsetDetector().detect(new ByteArrayInputStream(bytes))[0];
		} catch (IOException e) {
			return "UTF-8";
		}
	}
}
