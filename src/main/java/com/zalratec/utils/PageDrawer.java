package com.zalratec.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalratec.widget.BannerFrameLayout;

/**
 * 朗读用的页面绘制：在正文下面给正在朗读的段落画底色，并能按纵坐标找到行。
 */
public class PageDrawer extends DrawHelper {

    private final Paint highlightPaint = new Paint();
    private ChapterPageFactory.Page lastPage;

    public PageDrawer(Context context) {
        super(context);
    }

    public void setReadProgress(float percent) {
        setProgress(percent);
    }

    @Override
    public void drawPage(Canvas canvas, ChapterPageFactory.Page page) {
        drawPageWithHighlight(canvas, page, -1, -1);
    }

    /**
     * Draws the whole page and marks the lines startLine..endLine (chapter line indexes,
     * inclusive) that fall on it.
     */
    public void drawPageWithHighlight(Canvas canvas, ChapterPageFactory.Page page, int startLine, int endLine) {
        lastPage = page;
        super.drawPage(canvas, page);
        if (page == null || page.chapter == null) {
            return;
        }
        int color = getColorMode().HAndfColor;
        highlightPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
        for (int i = page.startLine; i < page.endLine; i++) {
            if (startLine >= 0 && i >= startLine && i <= endLine) {
                ChapterPageFactory.TextLine line = page.chapter.lines[i];
                int baseline = getBaseline(page, line);
                canvas.drawRect(getPaddingLeft(), baseline + line.ascent, width - getPaddingRight(),
                        baseline + line.descent, highlightPaint);
            }
            drawLine(canvas, page, i);
        }
    }

    /**
     * The chapter line index at screen height y on the page drawn last; above or below the
     * text gives its first or last line.
     */
    public int getLineAt(int y) {
        if (lastPage == null || lastPage.chapter == null || lastPage.startLine >= lastPage.endLine) {
            return 0;
        }
        ChapterPageFactory.TextLine[] lines = lastPage.chapter.lines;
        for (int i = lastPage.startLine; i < lastPage.endLine; i++) {
            if (y < getBaseline(lastPage, lines[i]) + lines[i].descent) {
                return i;
            }
        }
        return lastPage.endLine - 1;
    }

    public int getTopMargin() {
        return getPaddingTop();
    }

    public int getBottomMargin() {
        return getPaddingBottom() + BannerFrameLayout.bannerHeight;
    }
}
