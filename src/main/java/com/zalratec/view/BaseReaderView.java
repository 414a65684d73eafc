/*
 * Holds the chapter layout, page index and chapter count shared by reader views that draw a whole
 * page at once, and implements ReaderView's page moves on them. jumpToPage clamps the index,
 * notifies the page listener and calls the subclass's refreshView. onDraw shows a loading screen
 * until setChapter supplies a chapter, and otherwise hands the canvas to drawPage. The constructor
 * registers a battery receiver that release() unregisters, and the replacing constructor releases
 * the view it takes over.
 */
package com.zalratec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.view.View;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DrawHelper;
import com.utils.log.Logger;

/**
 * 一次画一整页、不带翻页动画的阅读View（无动画、自动刷屏）共用的章节、页码和监听器。
 */
public abstract class BaseReaderView extends View implements ReaderView {
    private static final String TAG = BaseReaderView.class.getName();

    protected ChapterPageFactory.ChapterLayout curChapter = null;
    protected int curPageIdx = 0;
    protected int totalChapterNum = 0;
    /**
     * Set by setChapterEnd while the next chapter loads and cleared by setChapter; nextPage
     * returns it at the last page.
     */
    protected boolean waitingForChapter = false;
    protected DrawHelper drawHelper;
    private BaseReadViewActivity.OnPageChangedListener onPageChangedListener;
    protected BaseReadViewActivity.OnMenuRequestListener menuRequestListener;
    /**
     * Null unless setPageController was called, so subclasses check it before use.
     */
    protected PageChangeListener pageController;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The level is -1 when the intent carries no level.
            onBatteryChanged(intent.getIntExtra("level", -1));
        }
    };

    public BaseReaderView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        drawHelper = new DrawHelper(context);
        // Battery-changed is a sticky broadcast, so registerReceiver returns the latest battery
        // intent and the footer gets a level before the first change arrives.
        Intent battery = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            drawHelper.setBatteryLevel(battery.getIntExtra("level", -1));
        }
    }

    /**
     * Takes over the chapter and page position from the view being replaced and releases it.
     */
    public BaseReaderView(Context context, ReaderView prev) {
        // Runs the plain constructor first, so this view has its own DrawHelper and receiver
        // before it copies prev's chapter, chapter count and page, then releases prev.
        this(context);
        curChapter = prev.getCurChapter();
        totalChapterNum = prev.getTotalChapterNum();
        curPageIdx = prev.getCurPageIdx();
        prev.release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawPage only runs with a chapter set, so subclasses can rely on curChapter being
        // non-null there.
        if (curChapter == null) {
            drawHelper.drawLoading(canvas);
            return;
        }
        drawPage(canvas);
    }

    /** Draws the current page once a chapter is there. */
    protected abstract void drawPage(Canvas canvas);

    /**
     * Subclasses override this to drop cached images and call super to keep the level current.
     */
    protected void onBatteryChanged(int level) {
        drawHelper.setBatteryLevel(level);
    }

    /**
     * curChapter must not be null. With 5 pages, 7 becomes 4 and -2 becomes 0; a chapter with no
     * pages yields -1 and then 0.
     */
    protected int clampPageIdx(int idx) {
        if (idx >= curChapter.getPageCount())
            idx = curChapter.getPageCount() - 1;
        if (idx < 0)
            idx = 0;
        return idx;
    }

    protected void updateProgress(int pageIdx) {
        // A chapter count of 0 would otherwise divide by zero.
        if (totalChapterNum == 0) {
            drawHelper.setProgress(0f);
        } else {
            // Chapters before this one plus this chapter's share: chapter index 2 of 10 at page
            // index 4 of 5 gives 100×2/10 + 100×5/5/10 = 20 + 10 = 30 percent.
            drawHelper.setProgress(100f * curChapter.chapterIndex / totalChapterNum
                    + 100f * (pageIdx + 1) / curChapter.getPageCount() / totalChapterNum);
        }
    }

    @Override
    public ChapterPageFactory.ChapterLayout getCurChapter() {
        return curChapter;
    }

    @Override
    public int getCurPageIdx() {
        return curPageIdx;
    }

    @Override
    public int getTotalChapterNum() {
        return totalChapterNum;
    }

    @Override
    public int getTotalPageNum() {
        // curChapter must not be null.
        return curChapter.getPageCount();
    }

    @Override
    public DrawHelper getDrawHelper() {
        return drawHelper;
    }

    @Override
    public void setChapter(ChapterPageFactory.ChapterLayout chapter, int totalChapter) {
        Logger.debug(TAG, "go new chapter:" + (chapter == null ? -1 : chapter.chapterIndex));
        curChapter = chapter;
        totalChapterNum = totalChapter;
        // A new chapter ends any wait at the chapter end.
        waitingForChapter = false;
        refreshView();
    }

    @Override
    public void jumpToPage(int pageIdx, EventType eventType) {
        if (curChapter != null) {
            // Does nothing without a chapter, so no listener call or redraw happens then.
            curPageIdx = clampPageIdx(pageIdx);
            if (onPageChangedListener != null)
                onPageChangedListener.onPageChanged(curChapter.chapterIndex, curPageIdx);
            refreshView();
        }
    }

    @Override
    public boolean nextPage() {
        if (curChapter != null) {
            // At the last page returns waitingForChapter: true while the next chapter loads, false
            // otherwise. Without a chapter it returns true.
            if (curPageIdx + 1 >= curChapter.getPageCount())
                return waitingForChapter;
            jumpToPage(curPageIdx + 1, EventType.NEXT_PAGE);
        }
        return true;
    }

    @Override
    public boolean prePage() {
        if (curChapter != null) {
            // At the first page returns false so the caller can move to the previous chapter.
            if (curPageIdx - 1 < 0)
                return false;
            jumpToPage(curPageIdx - 1, EventType.PRE_PAGE);
        }
        return true;
    }

    @Override
    public void setChapterEnd() {
        waitingForChapter = true;
    }

    @Override
    public void cancelPageTurn() {
    }

    @Override
    public boolean isPageTurning() {
        return false;
    }

    @Override
    public void onReaderResume() {
    }

    @Override
    public void onReaderPause() {
    }

    @Override
    public boolean supportsPageAnimation() {
        return false;
    }

    @Override
    public void onReaderConfigChanged() {
    }

    @Override
    public void release() {
        // The receiver is registered once per view, so this must run only once; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(batteryReceiver);
    }

    @Override
    public void setMenuRequestListener(BaseReadViewActivity.OnMenuRequestListener menuRequestListener) {
        this.menuRequestListener = menuRequestListener;
    }

    @Override
    public void setOnPageChangedListener(BaseReadViewActivity.OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    @Override
    public void setPageController(PageChangeListener controller) {
        this.pageController = controller;
    }
}
