/*
 * Reader view without a page animation: touches go to a NoneReaderTouchHandler built on this view,
 * and drawing puts the current page straight onto the canvas. repaginate and resizeView lay the
 * chapter out again and keep the reader at the same relative position before redrawing.
 */
package com.zalratec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zalratec.utils.ChapterPageFactory;

/**
 * 无翻页动画的阅读界面：点击或滑动后直接显示目标页。
 */
public class NoneReaderView extends BaseReaderView {
    private NoneReaderTouchHandler touchHandler;

    public NoneReaderView(Context context) {
        super(context);
        touchHandler = new NoneReaderTouchHandler(this);
    }

    public NoneReaderView(Context context, ReaderView prev) {
        super(context, prev);
        touchHandler = new NoneReaderTouchHandler(this);
    }

    @Override
    protected void drawPage(Canvas canvas) {
        // The footer progress is set for the page shown before its content is drawn.
        updateProgress(curPageIdx);
        drawHelper.drawPageContent(canvas, curChapter.getPage(curPageIdx));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The drawing size is updated only when both width and height differ from before.
        if (w != oldw && h != oldh) {
            drawHelper.setScreenSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
    }

    @Override
    public void repaginate() {
        if (curChapter != null) {
            int oldTotal = curChapter.getPageCount();
            curChapter = ChapterPageFactory.getInstance().relayout(curChapter);
            // Page index 3 of 12 becomes 3 × 6 / 12 = 1 when the new layout has 6 pages; the clamp
            // keeps the result inside the new page range.
            curPageIdx = clampPageIdx(curPageIdx * curChapter.getPageCount() / oldTotal);
            postInvalidate();
        }
    }

    @Override
    public void resizeView() {
        if (curChapter != null && getWidth() > 0 && getHeight() > 0) {
            int oldTotal = curChapter.getPageCount();
            // The helper takes the new size before the chapter is laid out for it.
            drawHelper.setScreenSize(getWidth(), getHeight());
            curChapter = ChapterPageFactory.getInstance().relayoutForSize(curChapter, getWidth(), getHeight());
            curPageIdx = clampPageIdx(curPageIdx * curChapter.getPageCount() / oldTotal);
            postInvalidate();
        }
    }

    @Override
    public void refreshView() {
        // No cached images, so a redraw is enough.
        postInvalidate();
    }
}
