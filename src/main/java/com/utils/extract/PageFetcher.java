package com.utils.extract;

import com.utils.log.Logger;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain GET of a web page, decoded with the charset of the header, the page's meta tag or, failing
 * both, the one the detector guesses (GBK and UTF-8 sites).
 */
public class PageFetcher {
	private static final String TAG = PageFetcher.class.getName();
	private static final Pattern CHARSET_PATTERN = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Returns null on any failure or a status other than 200.
	 */
	public static String fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 Mobile Safari/537.36");
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			return new String(bytes, charsetOf(conn.getContentType(), bytes));
		} catch (Exception e) {
			Logger.e(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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
