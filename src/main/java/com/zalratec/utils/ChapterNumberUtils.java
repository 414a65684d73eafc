package com.zalratec.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the chapter number out of a chapter title.
 */
public class ChapterNumberUtils {

    private static final String CN_DIGITS = "零〇一二两三四五六七八九";
    private static final Pattern NUMBERED = Pattern.compile(
            "第\\s*([0-9０-９]+|[零〇一二两三四五六七八九十百千万]+)\\s*[章节回话卷集篇部]");
    private static final Pattern LEADING = Pattern.compile("^\\s*([0-9０-９]+)");

    /**
     * The number of "第N章" (N in Arabic or Chinese numerals; 节, 回 and the like count as 章),
     * else of a title that starts with digits; -1 when the title has none.
     * For example "第一百零二章 归来" gives 102 and "12. 开端" gives 12.
     */
    public static int parseChapterNumber(String title) {
        if (title == null) {
            return -1;
        }
        Matcher m = NUMBERED.matcher(title);
        if (m.find()) {
            return toNumber(m.group(1));
        }
        m = LEADING.matcher(title);
        if (m.find()) {
            return toNumber(m.group(1));
        }
        return -1;
    }

    private static int toNumber(String text) {
        char first = text.charAt(0);
        if ((first >= '0' && first <= '9') || (first >= '０' && first <= '９')) {
            long value = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                value = value * 10 + (c >= '０' ? c - '０' : c - '0');
                if (value > Integer.MAX_VALUE) {
                    return -1;
                }
            }
            return (int) value;
        }
        return chineseToNumber(text);
    }

    /** Chinese numerals up to the ten thousands, e.g. 十二 = 12, 一百零五 = 105, 二零一 = 201. */
    private static int chineseToNumber(String text) {
        int total = 0;
        int section = 0;
        int digit = -1;
        boolean plainDigits = true;
        for (int i = 0; i < text.length(); i++) {
            if (CN_DIGITS.indexOf(text.charAt(i)) < 0) {
                plainDigits = false;
                break;
            }
        }
        if (plainDigits) {
            // digits read one by one, as in 二零一
            int value = 0;
            for (int i = 0; i < text.length(); i++) {
                value = value * 10 + digitOf(text.charAt(i));
            }
            return value;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int d = CN_DIGITS.indexOf(c);
            if (d >= 0) {
                digit = digitOf(c);
            } else {
                int unit = c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : 10000;
                if (unit == 10000) {
                    total += (section + Math.max(digit, 0)) * 10000;
                    section = 0;
                } else {
                    section += (digit < 0 ? 1 : digit) * unit;
                }
                digit = -1;
            }
        }
        return total + section + Math.max(digit, 0);
    }

    private static int digitOf(char c) {
        switch (c) {
            case '零':
            case '〇':
                return 0;
            case '两':
                return 2;
            default:
                return "零一二三四五六七八九".indexOf(c);
        }
    }
}
