package com.zalratec.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Key of a chapter title that stays the same across sites: the chapter number plus the title
 * words after "第…章", without spaces and punctuation. "第12章 老铺子" and "第十二章：老铺子" give the
 * same key. Titles without a chapter number have no key (null).
 */
public class TextNormalizer {
	private static final Pattern NUMBER_PART = Pattern.compile("^.*?第?[0-9零〇一二两三四五六七八九十百千万]+[章节回卷]?");
	private static final Pattern NON_WORD = Pattern.compile("[^0-9a-zA-Z一-龥]");

	public static String normalize(String title) {
		if (title == null) {
			return null;
		}
		int number = ChapterNumberUtils.parseChapterNumber(title);
		if (number < 0) {
			return null;
		}
		// Cuts the shortest prefix through the number and its optional 章/节/回/卷 marker. "第12章 老铺子"
		// leaves " 老铺子" and yields the key "12_老铺子".
		String name = NUMBER_PART.matcher(title.trim()).replaceFirst("");
		return number + "_" + NON_WORD.matcher(name).replaceAll("").toLowerCase(Locale.CHINA);
	}
}
