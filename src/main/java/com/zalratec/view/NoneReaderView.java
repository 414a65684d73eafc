package com.zalratec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DrawHelper;
import com.utils.log.Logger;

/**
 * 无翻页动画的阅读界面：点击或滑动后直接显示目标页。
 */
public class NoneReaderView extends View implements ReaderView {
    private static final String TAG = NoneReaderView.class.getName();

    private ChapterPageFactory.ChapterLayout curChapter = null;
    private int curPageIdx = 0;
    private int totalChapterNum = 0;
    private boolean waitingForChapter = false;
    private DrawHelper drawHelper;
    private NoneReaderTouchHandler touchHandler;
    private BaseReadViewActivity.OnPageChangedListener onPageChangedListener;
    protected BaseReadViewActivity.OnMenuRequestListener menuRequestListener;
    protected PageChangeListener pageController;

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            drawHelper.setBatteryLevel(intent.getIntExtra("level", -1));
        }
    };

    public NoneReaderView(Context context) {
        super(context);
        initView();
    }

    public NoneReaderView(Context context, ReaderView prev) {
        super(context);
        initView();
        curChapter = prev.getCurChapter();
        totalChapterNum = prev.getTotalChapterNum();
        curPageIdx = prev.getCurPageIdx();
        prev.release();
    }

    private void initView() {
        setFocusableInTouchMode(true);
        drawHelper = new DrawHelper(getContext());
        touchHandler = new NoneReaderTouchHandler(this);
        Intent battery = getContext().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            drawHelper.setBatteryLevel(battery.getIntExtra("level", -1));
        }
    }

    private int clampPageIdx(int idx) {
        if (idx >= curChapter.getPageCount())
            idx = curChapter.getPageCount() - 1;
        if (idx < 0)
            idx = 0;
        return idx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (curChapter == null) {
            drawHelper.drawLoading(canvas);
            return;
        }
        if (totalChapterNum == 0) {
            drawHelper.setProgress(0f);
        } else {
            drawHelper.setProgress(100f * curChapter.chapterIndex / totalChapterNum
                    + 100f * (curPageIdx + 1) / curChapter.getPageCount() / totalChapterNum);
        }
        drawHelper.drawPageContent(canvas, curChapter.getPage(curPageIdx));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw && h != oldh) {
            drawHelper.setScreenSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.onTouchEvent(event);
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
        waitingForChapter = false;
        postInvalidate();
    }

    @Override
    public void jumpToPage(int pageIdx, EventType eventType) {
        if (curChapter != null) {
            curPageIdx = clampPageIdx(pageIdx);
            if (onPageChangedListener != null)
                onPageChangedListener.onPageChanged(curChapter.chapterIndex, curPageIdx);
            postInvalidate();
        }
    }

    @Override
    public boolean nextPage() {
        if (curChapter != null) {
            if (curPageIdx + 1 >= curChapter.getPageCount())
                return waitingForChapter;
            jumpToPage(curPageIdx + 1, EventType.NEXT_PAGE);
        }
        return true;
    }

    @Override
    public boolean prePage() {
        if (curChapter != null) {
            if (curPageIdx - 1 < 0)
                return false;
            jumpToPage(curPageIdx - 1, EventType.PRE_PAGE);
        }
        return true;
    }

    @Override
    public void repaginate() {
        if (curChapter != null) {
            int oldTotal = curChapter.getPageCount();
            curChapter = ChapterPageFactory.getInstance().relayout(curChapter);
            curPageIdx = clampPageIdx(curPageIdx * curChapter.getPageCount() / oldTotal);
            postInvalidate();
        }
    }

    @Override
    public void resizeView() {
        if (curChapter != null && getWidth() > 0 && getHeight() > 0) {
            int oldTotal = curChapter.getPageCount();
            drawHelper.setScreenSize(getWidth(), getHeight());
            curChapter = ChapterPageFactory.getInstance().relayoutForSize(curChapter, getWidth(), getHeight());
            curPageIdx = clampPageIdx(curPageIdx * curChapter.getPageCount() / oldTotal);
            postInvalidate();
        }
    }

    @Override
    public void refreshView() {
        postInvalidate();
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
    public boolean supportsPageAnimation() {
        return false;
    }

    @Override
    public void onReaderResume() {
    }

    @Override
    public void onReaderPause() {
    }

    @Override
    public void onReaderConfigChanged() {
    }

    @Override
    public void release() {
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
