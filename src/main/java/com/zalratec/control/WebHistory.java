/*
 * Keeps up to six recently visited pages as an ordered url-to-title map in one shared instance.
 * The map is loaded once from the "web-history" preferences and saved back whole after each add.
 */
package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.PrefUtils;
import com.utils.LogUtils.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class WebHistory {

	private static final String TAG = WebHistory.class.getName();
	private static WebHistory instance = null;
	private LinkedHashMap<String, String> history = null;
	private SharedPreferences prefs = null;

	public static WebHistory getInstance() {
		if (instance == null) {
			instance = new WebHistory();
		}
		return instance;
	}

	public WebHistory() {
		loadHistory();
	}

	private void loadHistory() {
		if (prefs == null) {
			prefs = ReaderApplication.getInstance().getSharedPreferences("web-history",
					Context.MODE_PRIVATE);
		}
		if (history == null) {
			history = (LinkedHashMap<String, String>) PrefUtils.getStringMap(
					prefs, "history", new LinkedHashMap<String, String>());
		}
	}

	public synchronized void addHistory(String url, String title) {
		// A null or empty url is ignored and nothing is saved.
		if (url != null && !url.equals("") && history != null) {
			try {
				// Removing before putting moves a revisited url to the newest end of the
				// insertion-ordered map instead of leaving it in its old place.
				history.remove(url);
				history.put(url, title);
				// 最多记录6个记录
				if (history.size() > 6) {
					Set<String> set = history.keySet();
					Iterator<String> iterator = set.iterator();
					history.remove(iterator.next());
				}
				PrefUtils.putStringMap(prefs.edit(), "history", history);
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Returns the live map, not a copy, so callers see later additions.
	 */
	public synchronized LinkedHashMap<String, String> getHistory() {
		return history;
	}

}
