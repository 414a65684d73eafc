/*
 * Tests ChapterNumberUtils.parseChapterNumber on titles that carry Arabic or Chinese numerals, and
 * on titles without a number, which give -1.
 */
package com.zalratec.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The chapter numbers that ChapterListParser compares to tell a reversed list.
 */
public class CoreUtilsChapterNumberUtilsTest {

    @Test
    public void readsArabicAndChineseChapterNumbers() {
        assertEquals(12, ChapterNumberUtils.parseChapterNumber("第12章 开端"));
        assertEquals(102, ChapterNumberUtils.parseChapterNumber("第一百零二章 归来"));
        assertEquals(20, ChapterNumberUtils.parseChapterNumber("第二十回"));
        assertEquals(1234, ChapterNumberUtils.parseChapterNumber("第一千二百三十四节"));
        // 二零一 is read digit by digit as 201.
        assertEquals(201, ChapterNumberUtils.parseChapterNumber("第二零一章"));
        assertEquals(7, ChapterNumberUtils.parseChapterNumber("7. 夜"));
    }

    @Test
    public void titlesWithoutANumberGiveMinusOne() {
        assertEquals(-1, ChapterNumberUtils.parseChapterNumber("序章"));
        // 第 and 章 with 几 between them carry no number, so the result is -1.
        assertEquals(-1, ChapterNumberUtils.parseChapterNumber("番外 第几章"));
        assertEquals(-1, ChapterNumberUtils.parseChapterNumber(null));
    }
}
