/*
 * Turns a chapter's text into paged layout for the reader. formatContent builds a styled string of
 * an enlarged bold title followed by indented paragraphs. layoutChapter passes that string through
 * an Android StaticLayout at the current page width, then splits the lines into pages by height
 * while recording each line's offsets, baseline and role. getInstance returns one shared instance
 * and recomputes the page size from the display on every call. relayout and relayoutForSize
 * rebuild an existing ChapterLayout after font or size changes. The paint and page size are shared
 * mutable state, so earlier layouts keep the geometry that was current when they were built.
 */
package com.zalratec.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.zalratec.modal.Book;
import com.zalratec.setting.ReadSetting;
import com.zalratec.widget.BannerFrameLayout;
import com.utils.log.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ChapterPageFactory {
    public enum LineType { TITLE_LINE, TITLE_UNDER_LINE, PARAGRAPH_END, NORMAL_LINE }
    /**
     * startOffset and endOffset index ChapterLayout.text. ascent is stored negative, as
     * StaticLayout reports it. top is set to the line's baseline y measured from the page top,
     * before offsetY is applied.
     */
    public static class TextLine {
        public int lineIndex;
        public int startOffset;
        public int endOffset;
        public int ascent;
        public int descent;
        public int top;
        public LineType type;
        public Page page;

        public TextLine(int index, int offset, int end, int ascent, int descent, Page owner) {
            this.lineIndex = index;
            this.startOffset = offset;
            this.endOffset = end;
            this.ascent = ascent;
            this.descent = descent;
            this.page = owner;
            this.type = LineType.NORMAL_LINE;
        }
    }


    /**
     * startLine is inclusive and endLine exclusive. endLine starts at the chapter's line count and
     * is lowered when the page closes. offsetY shifts the content down to centre it vertically.
     */
    public static class Page {
        public int index;
        public int startLine;
        public int endLine;
        public int offsetY;
        public ChapterLayout chapter;

        public Page( int ix, int line, int nextChapterLine, ChapterLayout theChapter) {
            index = ix;
            startLine = line;
            endLine = nextChapterLine;
            chapter = theChapter;
        }
    }

    /**
     * lines is sized to the StaticLayout line count and filled entry by entry by layoutChapter.
     */
    public static class ChapterLayout {
        public List<Page> pages;
        public TextLine[] lines;
        public CharSequence text;
        public CharSequence title;
        public int chapterIndex;

        ChapterLayout(CharSequence theTitle, CharSequence theText, int lineCnt) {
            chapterIndex = 0;
            text = null;
            lines = new TextLine[0];
            title = theTitle;
            text  = theText;
            pages = new ArrayList<Page>();
            lines = new TextLine[lineCnt];
        }

        public void addPage(Page p) {
            pages.add(p);
        }

        public Page getPage(int index) {
            return pages.get(index);
        }

        public int getPageCount() {
            return pages.size();
        }
    }

    /**
     * LAYOUT_MODE_SINGLE (1001) adds the title and the top spacing. setLayoutMode maps true to
     * 1002 and false to 1001.
     */
    private int layoutMode = 1001;
    private static final int LAYOUT_MODE_SINGLE = 1001;
    private TextPaint  textPaint;
    private ReadSetting readSetting;
    private float      lineSpacingExtra;
    private float      lineSpacingMult;
    private int pageHeight;
    private int pageWidth;

    private ChapterPageFactory() {
        textPaint = new TextPaint();
        readSetting = ReadSetting.getInstance();
        lineSpacingExtra = readSetting.getLineSpacing();
        lineSpacingMult  = readSetting.getLineSpacingMultiplier();
        textPaint.setTextSize(readSetting.getFontSizePx());
        textPaint.setColor(readSetting.getTextColor());
        textPaint.setAntiAlias(true);
        lineSpacingMult  = readSetting.getLineSpacingMultiplier();
        lineSpacingExtra = readSetting.getLineSpacing();
    }

    private static final String CLASS_NAME = ChapterPageFactory.class.getName();
    private static ChapterPageFactory instance;
    private CharSequence formatContent(Book.ChapterContent content) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (layoutMode == LAYOUT_MODE_SINGLE) {
            sb.append(content.mTitle);
            sb.setSpan(new RelativeSizeSpan(1.2F), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append("\n\n");
        }
        BufferedReader reader = new BufferedReader(new StringReader(content.getContent()));

        boolean first = true;
        try {
            String str;
            while((str = reader.readLine()) != null)  {
                CharSequence line1 = StringUtils.trim(str);
                if(line1.length() == 0) continue;
                if (!first) sb.append('\n');
                String indent = "　　";
                sb.append(indent);
                sb.append(line1);
                first = false;
            }
        } catch (Exception exc) {
            Logger.error(CLASS_NAME, "BufferedReader.readLine() failed: " + exc.toString());
        }
        return sb;
    }

    /**
     * Creates the instance lazily. refreshSize runs on every call so that rotation or padding
     * changes are picked up before the next layout.
     */
    public static synchronized ChapterPageFactory getInstance()  {
        if(instance == null) instance = new ChapterPageFactory();
        instance.refreshSize();
        return instance;
    }

    /**
     * nowY is the running pen position within the current page. 160 pixels are left above the
     * title in single mode.
     */
    private ChapterLayout layoutChapter(CharSequence title, CharSequence text, int chapterIdx) {
        StaticLayout staticLayout = new StaticLayout(text, textPaint,
                pageWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMult, lineSpacingExtra, true);
        final int lineCnt = staticLayout.getLineCount();
        ChapterLayout chapter = new ChapterLayout(title, text, lineCnt);
        Page curPage = new Page(0, 0, lineCnt, chapter);
        int pageIndex = 1;

        int nowY = 0;
        if (layoutMode == LAYOUT_MODE_SINGLE) {
            // space above the chapter title
            nowY = 160;
        }
        int lineSpacingPlus = 0;
        boolean paraContinue = false;
        boolean isTitleLine = true;
        int descent = 0;
        for (int i = 0; i < lineCnt; i++) {
            int lineStartOffset = staticLayout.getLineStart(i);
            int lineEndOffset = staticLayout.getLineEnd(i);

            int ascent = -staticLayout.getLineAscent(i);
            descent = staticLayout.getLineDescent(i);

            // extra gap after the end of a paragraph
            if (paraContinue) {
                if (lineSpacingPlus == 0) {
                    lineSpacingPlus = (int) ((ascent + descent - getLineHeight()) * 0.71F);
                }
                nowY += lineSpacingPlus;
            }

            nowY += ascent;
            int footerHeight = (int) textPaint.descent();
            // The line does not fit when its baseline plus the paint descent passes pageHeight.
            // nowY is rewound to the previous line's bottom plus a footer of one paint descent,
            // and the free space is split to centre the page. The new page starts with this line's
            // baseline at its ascent and no paragraph gap.
            if (nowY + textPaint.descent() > pageHeight) {
                curPage.endLine = i;
                nowY -= ascent + (paraContinue ? lineSpacingPlus : 0) + descent - footerHeight;
                curPage.offsetY = (pageHeight - nowY) / 2;
                chapter.addPage(curPage);
                curPage = new Page(pageIndex, i, lineCnt, chapter);
                nowY = ascent;
                ++pageIndex;
            }

            TextLine line = new TextLine(i, lineStartOffset, lineEndOffset, -ascent, descent,
                    curPage);
            line.top = nowY;
            nowY += descent;

            // In single mode, lines are titles until the line that holds only the second '\n' of
            // "\n\n". That line becomes TITLE_UNDER_LINE and ends title handling.
            if (isTitleLine && layoutMode == LAYOUT_MODE_SINGLE) {
                if (text.charAt(lineStartOffset) == '\n') {
                    lineStartOffset++;
                    if (lineStartOffset == lineEndOffset) {
                        line.type = LineType.TITLE_UNDER_LINE;
                        isTitleLine = false;
                        paraContinue = false;
                    } else {
                        line.type = LineType.TITLE_LINE;
                        paraContinue = false;
                    }
                } else {
                    line.type = LineType.TITLE_LINE;
                    paraContinue = false;
                }
            } else if (text.charAt(lineEndOffset - 1) == '\n' || lineEndOffset == text.length()) {
                line.type = LineType.PARAGRAPH_END;
                paraContinue = true;
            } else {
                line.type = LineType.NORMAL_LINE;
                paraContinue = false;
            }

            chapter.lines[i] = line;
        }
        chapter.addPage(curPage);
        int chapterPageCount = chapter.getPageCount();
        // The last page is centred on its own content but never shifted lower than the page before
        // it. A single-page chapter keeps offsetY 0.
        if (chapterPageCount > 1) {
            int offsetY = (pageHeight - (nowY - descent + (int) textPaint.descent())) / 2;
            Page lastPage = chapter.getPage(chapterPageCount - 2);
            curPage.offsetY = Math.min(lastPage.offsetY, offsetY);
        }
        chapter.chapterIndex = chapterIdx;
        return chapter;
    }

    public Paint getPaint() {
        return textPaint;
    }
    /**
     * Font height from the paint metrics without line spacing; ascent is negative, so it is
     * negated.
     */
    public float getLineHeight() {
        return -textPaint.ascent() + textPaint.descent();
    }

    /**
     * Returns null when the formatted text is empty.
     */
    public ChapterLayout parseChapter2(Book.ChapterContent content, int chapterIdx) {
        Logger.debug(CLASS_NAME, "parseChapter()");
        CharSequence text = formatContent(content);
        if(text.length() == 0) return null;

        return layoutChapter(content.mTitle, text, chapterIdx);
    }

    /**
     * Rereads only the font size and the spacing multiplier; the extra spacing and page size stay
     * as they are.
     */
    public ChapterLayout relayout(ChapterLayout layout) {
        textPaint.setTextSize(readSetting.getFontSizePx());
        lineSpacingMult  = readSetting.getLineSpacingMultiplier();
        return layoutChapter(layout.title, layout.text, layout.chapterIndex);
    }
    /**
     * Padding is removed on both sides. In landscape the navigation bar width is also removed from
     * the width, and the banner height always comes off the height. For example, width 1080 with
     * 40 padding gives a page width of 1000.
     */
    public ChapterLayout relayoutForSize(ChapterLayout layout, int width, int height) {
        pageWidth = width - readSetting.getPaddingXPx() * 2;
        if(width > height) pageWidth -= StatusBarUtils.navigationBarSize;
        pageHeight = height - readSetting.getPaddingYPx() * 2;
        pageHeight -= BannerFrameLayout.bannerHeight;
        return layoutChapter(layout.title, layout.text, layout.chapterIndex);
    }

    public void refreshSize() {
        DisplayMetrics dm = DimensionUtils.getDisplayMetrics();
        int width  = dm.widthPixels;
        int height = dm.heightPixels;
        pageWidth  = width  - readSetting.getPaddingXPx() * 2;
        if(width > height) pageWidth -= StatusBarUtils.navigationBarSize;
        pageHeight = height - readSetting.getPaddingYPx() * 2;
        pageHeight -= BannerFrameLayout.bannerHeight;
    }

    public void setLayoutMode(boolean single) {
        layoutMode = single ? 1002 : LAYOUT_MODE_SINGLE;
    }
}
