package com.zalratec.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The search history shown on the search screen: newest first, one entry per word (a word
 * searched again moves to the top with its new type), at most 20, kept in the preferences.
 */
public class SearchHistory {
	private static final String PREFS = "search-history";
	private static final String KEY = "history";
	private static final int MAX_ENTRIES = 20;
	private static SearchHistory instance;
	private final ArrayList<OutlineEntry> entries = new ArrayList<OutlineEntry>();

	public static class OutlineEntry {
		public final String keyword;
		public final String word;
		public final int type;

		OutlineEntry(String word, int type) {
			// keyword and word always hold the same string.
			this.keyword = word;
			this.word = word;
			this.type = type;
		}
	}

	public static synchronized SearchHistory getInstance() {
		if (instance == null) {
			instance = new SearchHistory();
		}
		return instance;
	}

	private SearchHistory() {
		try {
			// Entries are stored as a JSON array of {word, type}. A single unreadable entry
			// discards the whole history, not just that entry.
			JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// A missing type reads as 0.
				entries.add(new OutlineEntry(o.getString("word"), o.optInt("type")));
			}
		} catch (Exception e) {
			entries.clear();
		}
	}

	private SharedPreferences prefs() {
		return ReaderApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized OutlineEntry[] getEntries() {
		// Returns a new array, so callers cannot change the history through it.
		return entries.toArray(new OutlineEntry[entries.size()]);
	}

	/**
	 * Puts word on top. With save false the change stays in memory until the next saved change.
	 */
	public synchronized void addEntry(String word, int type, boolean save) {
		if (StringUtils.isEmpty(word)) {
			return;
		}
		// Walking backwards keeps indexes valid while removing. Every earlier copy of the word
		// goes.
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (word.equals(entries.get(i).word)) {
				entries.remove(i);
			}
		}
		entries.add(0, new OutlineEntry(word, type));
		// Only the oldest entries are dropped. With 20 stored, adding a new word removes the
		// former 20th.
		while (entries.size() > MAX_ENTRIES) {
			entries.remove(entries.size() - 1);
		}
		if (save) {
			save();
		}
	}

	public synchronized void clear() {
		entries.clear();
		save();
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (OutlineEntry entry : entries) {
				array.put(new JSONObject().put("word", entry.word).put("type", entry.type));
			}
		} catch (Exception e) {
			return;
		}
		prefs().edit().putString(KEY, array.toString()).apply();
	}
}
