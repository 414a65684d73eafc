/*
 * Runs the auto-refresh reading mode. A main-thread handler ticks every 50 ms, and step() moves a
 * sweep fraction forward by that tick's share of one page time, turning the page once the fraction
 * reaches 1. drawPage() shows the next page above the sweep line and the current page below it.
 * Both pages are cached as bitmaps and only re-rendered after bitmapsValid is cleared by a page
 * jump, a new chapter, a size change or a battery change. onReaderResume and onReaderPause start
 * and stop the ticks, and release() stops them before it recycles the bitmaps.
 */
package com.zalratec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DimensionUtils;

/**
 * 自动刷屏：一条横线从上往下扫过当前页，线上方显示下一页，扫到底就翻页。
 * 速度 1~20 取自 ReadSetting.getRefreshSpeed()，点击弹出自动阅读对话框。
 */
public class AutoRefreshReaderView extends BaseReaderView {

    /** 两次刷新的间隔 */
    private static final long TICK_MILLIS = 50;

    /**
     * Bound to the main looper, so step() runs on the same thread as drawing and touch handling
     * and shares sweep, running and the bitmaps with them without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };
    /**
     * Set by startRefresh and cleared by pauseRefresh; step() posts the next tick only while it is
     * true.
     */
    private boolean running = false;
    /** 扫过当前页的比例，0~1 */
    private float sweep = 0f;

    /**
     * Reused between draws and replaced by renderPage only when missing or of the wrong size.
     */
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Cleared whenever page content, footer or size changes; the next drawPage re-renders both
     * bitmaps and sets it again.
     */
    private boolean bitmapsValid = false;
    private final Paint linePaint = new Paint();
    private final Paint bitmapPaint = new Paint();
    private int width;
    private int height;
    private int downX;
    private int downY;

    /**
     * The base constructor takes over the chapter and page from prev; width and height start as
     * the display size until onSizeChanged reports the real view size.
     */
    public AutoRefreshReaderView(Context context, ReaderView prev) {
        super(context, prev);
        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        linePaint.setStrokeWidth(DimensionUtils.dpToPx(2));
    }

    @Override
    protected void onBatteryChanged(int level) {
        super.onBatteryChanged(level);
        // The battery level is drawn into the cached page bitmaps, so they must be rendered again
        // to show the new level.
        bitmapsValid = false;
    }

    /**
     * Time for one page: 60 s at speed 1 down to 3 s at speed 20.
     */
    long getPageMillis() {
        // Speed 20 gives 3000 × 1 = 3000 ms, and speed 1 gives 3000 × 20 = 60000 ms.
        return 3000L * (21 - ReadSetting.getInstance().getRefreshSpeed());
    }

    public void startRefresh() {
        if (!running) {
            running = true;
            // The running check keeps repeated calls from starting a second chain of ticks.
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    public void pauseRefresh() {
        running = false;
        // Removes the tick already queued, so no step runs after a pause.
        handler.removeCallbacks(tick);
    }

    private void step() {
        if (!running) {
            return;
        }
        // With no chapter, or while the next chapter loads, the sweep holds still but ticks keep
        // coming, so the sweep moves on by itself once setChapter clears waitingForChapter.
        if (curChapter != null && !waitingForChapter) {
            // At speed 20 each tick adds 50 / 3000 = 1/60, so 60 ticks (3 s) sweep one page; at
            // speed 1 it takes 1200 ticks.
            sweep += (float) TICK_MILLIS / getPageMillis();
            if (sweep >= 1f) {
                // The sweep restarts at the top for the new page; a turn that goes through
                // jumpToPage resets it again and marks the bitmaps for re-rendering.
                sweep = 0f;
                if (pageController != null) {
                    // With a controller set the turn goes to it; without one, nextPage() moves
                    // within the chapter and does nothing at its last page.
                    pageController.turnPageNext();
                } else {
                    nextPage();
                }
            }
            // Redraws on every tick so the line moves even when no page turns.
            postInvalidate();
        }
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /**
     * Returns b when its size matches the view, otherwise a new RGB_565 bitmap, so callers must
     * store the result. curChapter must not be null.
     */
    private Bitmap renderPage(Bitmap b, int pageIdx) {
        if (b == null || b.getWidth() != width || b.getHeight() != height) {
            b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }
        Canvas c = new Canvas(b);
        if (pageIdx < curChapter.getPageCount()) {
            // The footer progress is part of each page image, so it is set to the page being
            // drawn.
            updateProgress(pageIdx);
            drawHelper.drawPageContent(c, curChapter.getPage(pageIdx));
        } else {
            // 本章最后一页之后，等待下一章时只画背景
            drawHelper.drawBackground(c);
        }
        return b;
    }

    @Override
    protected void drawPage(Canvas canvas) {
        if (!bitmapsValid) {
            currentBitmap = renderPage(currentBitmap, curPageIdx);
            // Past the last page of the chapter this yields a background-only image, which the
            // sweep uncovers while the next chapter loads.
            nextBitmap = renderPage(nextBitmap, curPageIdx + 1);
            bitmapsValid = true;
        }
        // With sweep 0.25 and height 2000, lineY is 500: rows 0 to 499 come from the next page and
        // rows 500 onward from the current page.
        int lineY = (int) (sweep * height);
        canvas.save();
        // The clip limits the next page to the area above the line; the restore removes the clip
        // before the current page is drawn.
        canvas.clipRect(0, 0, width, lineY);
        canvas.drawBitmap(nextBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        canvas.save();
        canvas.clipRect(0, lineY, width, height);
        canvas.drawBitmap(currentBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        // The color is read on every draw so the line follows color mode changes.
        linePaint.setColor(drawHelper.getColorMode().HAndfColor);
        canvas.drawLine(0, lineY, width, lineY, linePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, since renderPage cannot create a bitmap with a zero width or
        // height.
        if (w > 0 && h > 0) {
            width = w;
            height = h;
            drawHelper.setScreenSize(w, h);
            bitmapsValid = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Squared distances avoid a square root: with a slop of 16 the limit is 256, so a
                // move of (10, 10) gives 200 and still counts as a tap.
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // 点击弹出自动阅读对话框
                if ((x - downX) * (x - downX) + (y - downY) * (y - downY) < slop * slop
                        && menuRequestListener != null) {
                    menuRequestListener.onMenuPanelSelected(
                            BaseReadViewActivity.OnMenuRequestListener.MenuPannelType.AUTO_REFRESH);
                }
                break;
        }
        // Consumes every event so the UP follows its DOWN; swipes do not turn pages in this mode.
        return true;
    }

    @Override
    public void jumpToPage(int pageIdx, EventType eventType) {
        // Any jump starts the new page with the line back at the top.
        if (curChapter != null)
            sweep = 0f;
        super.jumpToPage(pageIdx, eventType);
    }

    @Override
    public void repaginate() {
        if (curChapter != null) {
            // Keeps the relative position: page index 5 of 10 becomes 5 × 20 / 10 = 10 when the
            // new layout has 20 pages.
            int oldTotal = curChapter.getPageCount();
            curChapter = ChapterPageFactory.getInstance().relayout(curChapter);
            // jumpToPage clamps the index, notifies the page listener and triggers re-rendering of
            // both bitmaps.
            jumpToPage(curPageIdx * curChapter.getPageCount() / oldTotal, EventType.JUMP_PAGE);
        }
    }

    @Override
    public void resizeView() {
        // Only the cached images are rebuilt here; the new size itself arrives through
        // onSizeChanged.
        bitmapsValid = false;
        postInvalidate();
    }

    @Override
    public void refreshView() {
        bitmapsValid = false;
        postInvalidate();
    }

    @Override
    public void cancelPageTurn() {
        // Only the sweep restarts; the ticks keep running.
        sweep = 0f;
    }

    @Override
    public boolean isPageTurning() {
        // Callers see a running auto refresh as an ongoing page turn.
        return running;
    }

    /**
     * The reader attaches the view on start and on every resume; the sweep starts then.
     */
    @Override
    public void onReaderResume() {
        // Resume can come again while already running; startRefresh then posts nothing new.
        startRefresh();
    }

    @Override
    public void onReaderPause() {
        pauseRefresh();
    }

    @Override
    public void release() {
        // Ticks stop first so step() never runs on a released view; super then unregisters the
        // battery receiver.
        pauseRefresh();
        super.release();
        if (currentBitmap != null) {
            // Recycled and cleared; a later draw would make renderPage allocate new bitmaps.
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (nextBitmap != null) {
            nextBitmap.recycle();
            nextBitmap = null;
        }
    }
}
