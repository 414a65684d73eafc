/*
 * Robolectric tests of ChapterPageFactory that render text with native graphics, so line widths
 * and page breaks come from real font measurement. Generated chapters go through parseChapter2 to
 * check formatting, line types and page cutting. They also go through relayout after a change of
 * font size. setUp resets the ReadSetting, ChapterPageFactory and DisposableResManager singletons
 * because the second test changes the font size level and the layout mode.
 */
package com.zalratec.utils;

import com.zalratec.control.DisposableResManager;
import com.zalratec.modal.Book;
import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BannerFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the reader's pages rest on: how chapter text is formatted, cut into lines and pages,
 * and laid out again for another font size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagingTest {

    @Before
    public void setUp() {
        StubServer.reset(ReadSetting.class, ChapterPageFactory.class, DisposableResManager.class);
    }

    private static Book.ChapterContent chapter(String title, int paragraphs) {
        Book.ChapterContent content = new Book.ChapterContent();
        content.mTitle = title;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paragraphs; i++) {
            // Each paragraph starts with two ASCII spaces and is followed by a blank line, which
            // the formatting must trim and drop.
            sb.append("  第").append(i).append("段，小镇的河水静静地流过石桥，灯笼铺里的灯火一夜未熄，远处传来打更的声音。\n\n");
        }
        content.mContent = sb.toString();
        return content;
    }

    @Test
    public void chapterIsFormattedAndCutIntoContiguousPages() {
        ChapterPageFactory factory = ChapterPageFactory.getInstance();
        factory.setLayoutMode(false);
        // The second argument becomes the layout's chapterIndex.
        ChapterPageFactory.ChapterLayout layout = factory.parseChapter2(chapter("第一章 开始", 40), 3);
        assertEquals(3, layout.chapterIndex);

        // Title, blank line after it, paragraphs trimmed and indented by two ideographic spaces,
        // blank lines dropped.
        String text = layout.text.toString();
        assertTrue(text.startsWith("第一章 开始\n\n　　第0段"));
        assertTrue(text.contains("声音。\n　　第1段"));
        assertEquals(ChapterPageFactory.LineType.TITLE_LINE, layout.lines[0].type);
        assertEquals(ChapterPageFactory.LineType.TITLE_UNDER_LINE, layout.lines[1].type);
        assertEquals(ChapterPageFactory.LineType.PARAGRAPH_END, layout.lines[layout.lines.length - 1].type);

        // Pages follow each other without gaps or overlap, and every line fits its page.
        assertTrue(layout.getPageCount() > 1);
        // Usable page height is the screen height minus the top and bottom padding minus the
        // banner; a line's top plus the paint's descent must stay inside it.
        int pageHeight = DimensionUtils.getDisplayMetrics().heightPixels - 2 * ReadSetting.getInstance().getPaddingYPx()
                - BannerFrameLayout.bannerHeight;
        int expectedStart = 0;
        for (int i = 0; i < layout.getPageCount(); i++) {
            ChapterPageFactory.Page page = layout.getPage(i);
            assertEquals(i, page.index);
            // Each page must start where the previous one ended and own all of its lines, and
            // after the loop the last end must equal the line count.
            assertEquals(expectedStart, page.startLine);
            assertTrue(page.endLine > page.startLine);
            for (int l = page.startLine; l < page.endLine; l++) {
                assertTrue(layout.lines[l].page == page);
                assertTrue(layout.lines[l].top + factory.getPaint().descent() <= pageHeight);
            }
            expectedStart = page.endLine;
        }
        assertEquals(layout.lines.length, expectedStart);
    }

    @Test
    public void biggerFontGivesMorePagesAndEmptyChapterGivesNone() {
        ChapterPageFactory factory = ChapterPageFactory.getInstance();
        factory.setLayoutMode(false);
        // Thirty paragraphs at the default font give the baseline page count.
        ChapterPageFactory.ChapterLayout layout = factory.parseChapter2(chapter("第二章", 30), 0);
        int pages = layout.getPageCount();

        // Six levels up, so the larger lines split into more pages.
        ReadSetting.getInstance().setFontSizeLevel(ReadSetting.getInstance().getFontSizeLevel() + 6);
        ChapterPageFactory.ChapterLayout bigger = factory.relayout(layout);
        assertTrue(bigger.getPageCount() > pages);
        // Relayout keeps the same formatted text.
        assertEquals(layout.text.toString(), bigger.text.toString());

        // With the title left out, a chapter of blank lines has nothing to lay out; an empty one
        // shows the no-data message.
        factory.setLayoutMode(true);
        Book.ChapterContent blank = chapter("第三章", 0);
        // Only blank and whitespace-only lines, with no paragraphs.
        blank.mContent = "\n  \n";
        assertNull(factory.parseChapter2(blank, 1));
        assertTrue(factory.parseChapter2(chapter("第三章", 0), 1).text.length() > 2);
        factory.setLayoutMode(false);
    }
}
