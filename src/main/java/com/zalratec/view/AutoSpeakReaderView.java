/*
 * Shows one chapter page at a time and reads it aloud paragraph by paragraph through a bound
 * TtsServer, highlighting the paragraph being read. The constructor takes the chapter and page
 * from another ReaderView, releases that view, and binds the service. jumpToPage draws the page
 * into a bitmap and calls startSpeaking, which asks SpeakCursor for the next paragraph range and
 * passes its text to the server under a new job id. onSpeakDone and scrollToSpeakPosition compare
 * that id to drop stale progress, chain the next paragraph and follow speech onto later pages.
 * Dragging moves a mark line, pauses speech and restarts it from the line released on.
 */
package com.zalratec.view;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalratec.DeviceInfo;
import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.setting.ReadSetting;
import com.zalratec.tts.TtsServer;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.DrawHelper;
import com.zalratec.utils.PageDrawer;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自动朗读阅读器
 */
public class AutoSpeakReaderView extends View implements ReaderView{

    private static final String TAG = AutoSpeakReaderView.class.getName();

    private BaseReadViewActivity.OnPageChangedListener onPageChangedListener;
    protected BaseReadViewActivity.OnMenuRequestListener menuRequestListener;
    private ChapterPageFactory pageFactory ;
    private DoubleBuffer doubleBuffer;
    //页面翻页相应事件接口
    protected PageChangeListener pageController;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 当前正在阅读的章节
     */
    protected ChapterPageFactory.ChapterLayout currentChapter = null;

    /**
     * 朗读当前游标
     **/
    private SpeakCursor speakCursor;
    /** tts 朗读服务**/
    TtsServer ttsServer;
    /**
     * Index of the shown page within currentChapter, kept in range by clampPageIdx in jumpToPage.
     */
    protected int curPageIdx = 0;

    PageDrawer drawHelper = null;
    private int topMargin;
    private int bottomMargin;
    /** 当前朗读段落的起始字符位置**/
    private int speakOffset;

    /**
     * Fires on each battery broadcast; a missing "level" extra becomes -1 before it reaches the
     * drawer.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", -1);//获得当前电量
            drawHelper.setBatteryLevel(level);
        }
    };

    /**
     * When true, onSpeakDone does not chain the next paragraph; set by pauseService, stopSpeech
     * and release, cleared by restartSpeaking and stopSpeaking.
     */
    boolean paused = false;
    /**
     * True while an utterance handed to the server is in progress; startSpeaking refuses to start
     * another until onSpeakDone or restartSpeaking clears it.
     */
    private boolean speaking = false;

    protected ChapterPageFactory.Page currentPage = null;

    /** 游标**/
    private Drawable markLineDrawable = null;
    private int markHeight = 0;
    /** 游标位置**/
    private int markY = 0;

    private TouchHandler touchHandler;
    private PhoneStateListener phoneStateListener = new CallStateListener(this);

    /**
     * Incremented before every speak request, so only the newest utterance's callbacks pass the
     * checks in onSpeakDone and scrollToSpeakPosition.
     */
    private final AtomicInteger jobId = new AtomicInteger(1);

    protected int totalChapterNum = 0;

    /** 绑定tts 服务**/
    private ServiceConnection serviceConnection = new TtsServiceConnection(this);

    /** 朗读设置 **/
    int ttsRole, ttsSpeed;

    /**
     * Copies the current role and speed from ReadSetting into ttsRole and ttsSpeed and reports
     * whether either differed; since it stores the new values, a second call with no setting
     * change returns false.
     */
    private boolean ttsSettingsChanged() {
        boolean changed = false;
        int setting = ReadSetting.getInstance().getSpeakRole();
        if (setting != ttsRole) {
            ttsRole = setting;
            changed = true;
        }

        setting = ReadSetting.getInstance().getSpeakSpeed();

        if(setting!=ttsSpeed)
        {
            ttsSpeed = setting;
            changed = true;
        }
        return changed;
    }

    /**
     * Valid page indexes run from 0 to the chapter's page count minus one; needs currentChapter to
     * be non-null.
     */
    private boolean isPageIndexValid(int i) {
        return i >= 0 && i < currentChapter.getPageCount();
    }

    /**
     * Passing 0 and 0 as the line range means "no explicit range", so drawPageRange falls back to
     * the cursor's range.
     */
    private void drawPage(Bitmap bitmap, ChapterPageFactory.Page page) {
        drawPageRange(bitmap, page, 0, 0);
    }

    /**
     * Draws page into bitmap, highlighting startLine to endLine; a 0 to 0 range highlights the
     * speak cursor's lines if a cursor exists, else draws the page plain.
     */
    private void drawPageRange(Bitmap bitmap, ChapterPageFactory.Page page, int startLine, int
            endLine) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        if (totalChapterNum == 0) {
            drawHelper.setReadProgress(0.0F);
        } else {
            // Progress is the chapter's share plus the page's share of one chapter; with
            // chapterIndex 2, 10 chapters, page index 4 of 5 pages: 20 + 5*100/5/10 = 30 percent.
            drawHelper.setReadProgress(100f * currentChapter.chapterIndex / totalChapterNum + (page.index + 1) *
                    100f / currentChapter.getPageCount() / totalChapterNum);
        }
        if (startLine == 0 && endLine == 0) {
            if (speakCursor != null) {
                drawHelper.drawPageWithHighlight(canvas, page, speakCursor.startLine, speakCursor.endLine);
            } else {
                drawHelper.drawPage(canvas, page);
            }
        } else {
            drawHelper.drawPageWithHighlight(canvas, page, startLine, endLine);
        }
    }

    /**
     * Holds two screen-sized RGB_565 bitmaps; index stays 0 in this code, so getBackBuffer returns
     * buffers[1], the bitmap both drawn into by drawPageRange and shown by onDraw.
     */
    class DoubleBuffer {
        Bitmap[] buffers = new Bitmap[2];
        private int index = 0;

        DoubleBuffer() {

            for (int i = 0; i < 2; i++) {
                buffers[i] = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config
                        .RGB_565);
            }
        }

        /**
         * Frees both bitmaps; any later getBackBuffer returns null, and drawPageRange then draws
         * nothing.
         */
        void recycle3() {
            if (buffers != null) {
                for (int i = 0; i < 2; i++) {
                    buffers[i].recycle();
                    buffers[i] = null;
                }
            }
        }

        Bitmap getBackBuffer() {
            return buffers[(index + 1) % 2];
        }
    }

    /**
     * Tracks the paragraph being read as a start and end triple of page index (startOffset,
     * endOffset), line index and character offset in the chapter text; end fields all 0 mean no
     * paragraph has been read yet.
     */
    class SpeakCursor {
        private int endChar;
        private int startChar;
        private int endOffset;
        private int endLine;
        private int startOffset;
        private int startLine;

        /**
         * Starts at the first line of the current page, so reading begins where the reader is
         * looking; needs currentChapter set.
         */
        SpeakCursor() {
            reset();
            startOffset = curPageIdx;
            startLine = currentChapter.getPage(startOffset).startLine;
            startChar = currentChapter.lines[startLine].startOffset;
        }

        /**
         * Copy used by scrollToSpeakPosition so it can read the range without touching the live
         * cursor.
         */
        SpeakCursor(SpeakCursor other) {
            startOffset = other.startOffset;
            startLine = other.startLine;
            startChar = other.startChar;
            endOffset = other.endOffset;
            endLine = other.endLine;
            endChar = other.endChar;
        }

        private void reset() {
            startOffset = 0;
            startLine = 0;
            startChar = 0;
            endOffset = 0;
            endLine = 0;
            endChar = 0;
        }

        /**
         * Moves the range to the next paragraph and redraws it highlighted; returns false when the
         * range has run past the chapter, which startSpeaking takes as the cue to turn the page.
         */
        protected boolean speakNextRect() {
            Logger.d(TAG, "next rect");
            if (currentChapter == null || currentChapter.lines == null) {
                // With no layout there is nothing to bound-check, so it reports success and the
                // caller goes on to read the unchanged range.
                return true;
            }
            int pageCount = currentChapter.getPageCount();
            int lineNum = currentChapter.lines.length;
            int charNum = currentChapter.text.length();
            // Any field at or past the chapter's page, line or character count means the end of
            // the chapter was reached.
            if (startOffset >= pageCount || startLine >= lineNum || startChar >= charNum || endOffset
                    >= pageCount || endLine >= lineNum || endChar >= charNum) {
                return false;
            } else if (endOffset < 0 || endLine < 0 || endChar < 0) {
                reset();
            }

            // Only after a paragraph has been read: the next start is the line after endLine if
            // its text was consumed, otherwise endLine itself.
            if (endLine != 0 || endChar != 0) {
                ChapterPageFactory.TextLine endTextLine = currentChapter.lines[endLine];
                if (endChar >= endTextLine.endOffset) {
                    startLine = endLine + 1;
                } else {
                    startLine = endLine;
                }

                if (startLine >= lineNum) {
                    return false;
                }
                // Title underline lines hold no text to read, so they are skipped.
                while (startLine < lineNum && currentChapter.lines[startLine].type ==
                        ChapterPageFactory.LineType.TITLE_UNDER_LINE) {
                    startLine++;
                }
                startChar = endTextLine.endOffset;
                startOffset = currentChapter.lines[startLine].page.index;
            }
            speakOffset =startChar;
            endLine = startLine;
            while (endLine < lineNum && currentChapter.lines[endLine].type != ChapterPageFactory.LineType
                    .PARAGRAPH_END && currentChapter.lines[endLine].type != ChapterPageFactory.LineType
                    .TITLE_UNDER_LINE) {
                endLine++;
            }
            endChar = currentChapter.lines[endLine].endOffset;
            endOffset = currentChapter.lines[endLine].page.index;

            // Draws the page where the paragraph starts, so a paragraph crossing pages is shown
            // from its first page.
            drawPageRange(doubleBuffer.getBackBuffer(), currentChapter.getPage(startOffset),
                    startLine, endLine);
            postInvalidate();
            return true;
        }

        /**
         * Clears the end fields so the next speakNextRect reads from this line; a line past the
         * end is clamped to the last line.
         */
        protected void seekToLine(int line) {
            if (currentChapter == null || currentChapter.lines == null) {
                return;
            }
            reset();
            startLine = (line >= currentChapter.lines.length) ? (currentChapter.lines.length - 1)
                    : line;
            ChapterPageFactory.TextLine startTextLine = currentChapter.lines[startLine];
            startOffset = startTextLine.page.index;
            startChar = startTextLine.startOffset;
        }

        /**
         * Zeroing only the end fields makes the next speakNextRect reread from the current start,
         * repeating the paragraph being spoken.
         */
        protected void clearRange() {
            if (currentChapter == null || currentChapter.lines == null) {
                return;
            }
            endOffset = 0;

            endLine = 0;

            endChar = 0;

        }
    }

    /**
     * Turns touches into either a tap, which opens the menu, or a drag, which pauses speech, moves
     * the mark line and on release reads from the line under the finger.
     */
    class TouchHandler {
        private int lastX;
        private int lastY;

        private boolean touching;

        private int downX;
        private int downY;
        /**
         * Squared slop lets the tap test compare squared distances without a square root.
         */
        private int touchSlopSquared;

        TouchHandler() {
            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            int touchSlop = configuration.getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;
        }

        /**
         * Ignores moves with no vertical change, since only markY is drawn.
         */
        private void moveMark(int x, int y) {
            if (y - lastY == 0) {
                return;
            }
            lastX = x;
            lastY = y;
            markY = y;
            postInvalidate();
        }

        /**
         * Seeks to the line under the release point before restarting, so reading resumes there
         * rather than at the old paragraph.
         */
        private void releaseMark(int x, int y) {
            markY = 0;
            if (speakCursor != null) {
                int line = drawHelper.getLineAt(y);
                speakCursor.seekToLine(line);
            }
            restartSpeaking();
        }

        private void beginMark(int x, int y) {
            lastX = x;
            lastY = y;
            markY = y;
            pauseService();
        }

        private void onTapMenu(MotionEvent e) {
            if (menuRequestListener != null) {
                menuRequestListener.onMenuPanelSelected(BaseReadViewActivity.OnMenuRequestListener.MenuPannelType
                        .AUTO_SPEEK);
            }
        }

        /**
         * A drag starts once movement on either axis exceeds the touch slop, while a tap needs the
         * straight-line distance on release to stay under it; always returns true so the whole
         * gesture comes here.
         */
        public boolean onTouch(MotionEvent e) {
            int action = e.getActionMasked();
            int x = (int) e.getX();
            int y = (int) e.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    int touchSlop = configuration.getScaledTouchSlop();
                    boolean touchSlopBound = false;
                    touchSlopBound |= Math.abs(downX - x) > touchSlop;
                    touchSlopBound |= Math.abs(downY - y) > touchSlop;
                    if (!touching && touchSlopBound) {
                        // The mark starts at the down point rather than the current one, so it
                        // begins where the finger landed.
                        beginMark(downX, downY);
                        touching = true;
                    } else if (touching) {
                        moveMark(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touching) {
                        releaseMark(x, y);
                    } else if (!touching) {
                        if ((x - downX) * (x - downX) + (y - downY) * (y - downY) < touchSlopSquared) {
                            onTapMenu(e);
                        }
                    }
                    touching = false;
                    break;

            }
            return true;
        }
    }

    /**
     * Takes over readerView's chapter and page and releases it; speech cannot start until
     * ttsServer is set, so the jumpToPage here only draws.
     */
    public AutoSpeakReaderView(Context context, ReaderView readerView) {
        super(context);
        initView();

        setChapter(readerView.getCurChapter(), readerView.getTotalChapterNum());
        jumpToPage(readerView.getCurPageIdx(), EventType.JUMP_PAGE);
        readerView.release();
        Intent ttsIntent = new Intent(getContext(), TtsServer.class);
        getContext().bindService(ttsIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Screen size must be read before DoubleBuffer is created, because its bitmaps are sized from
     * it.
     */
    private void initView() {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.auto_speak_mark_line, typedValue, true);
        markLineDrawable = ContextCompat.getDrawable(getContext(), typedValue.resourceId);

        DisplayMetrics metrics = DimensionUtils.getDisplayMetrics();
         screenWidth = metrics.widthPixels;
         screenHeight = metrics.heightPixels;
        drawHelper = new PageDrawer(getContext());
        pageFactory = ChapterPageFactory.getInstance();
        doubleBuffer = new DoubleBuffer();
        markHeight = DensityUtils.dp2px(3.0F);

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The sticky battery intent returned here gives a starting level before the first
        // broadcast arrives.
        Intent batteryStatus = getContext().registerReceiver(batteryReceiver, ifilter);
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra("level", -1);//获得当前电量
            drawHelper.setBatteryLevel(level);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService
                (Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Below API 18 the view draws in software.
        if (DeviceInfo.getSdkInt() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        topMargin = drawHelper.getTopMargin();
        bottomMargin = drawHelper.getBottomMargin();

        touchHandler = new TouchHandler();

        ttsSpeed = ReadSetting.getInstance().getSpeakSpeed();
        ttsRole = ReadSetting.getInstance().getSpeakRole();

    }

    /**
     * Prefers the page controller so page turns go through it; without one it turns the page
     * directly.
     */
    private void advanceToNextPage() {
        if (pageController != null) {
            pageController.turnPageNext();
        } else {
            nextPage();
        }
    }


    /**
     * Chains the next paragraph only for the newest job and when not paused; a callback for an
     * older job id, or after restartSpeaking cleared speaking, is ignored.
     */
    final synchronized void onSpeakDone(int jobId) {
        Logger.d(TAG, "onSpeak finish:" + speaking + " jobId:" + jobId);
        if (!speaking || jobId != this.jobId.get()) {
            return;
        }
        speaking = false;
        if (!paused) {
            startSpeaking();
        }
    }

    // 根据朗读进度翻到正在朗读的行所在的页
    void scrollToSpeakPosition(int jobId, int start) {
        // Finds the line containing the spoken position and turns to its page; e.g. speakOffset
        // 100 and start 40 give position 120, and the walk stops at the first line whose endOffset
        // exceeds 120.
        if (currentChapter == null || currentChapter.lines == null || currentChapter.lines
                .length == 0) {
            return;
        }
        if (speakCursor == null || !speaking || jobId != this.jobId.get()) {
            return;
        }
        SpeakCursor cursor = new SpeakCursor(speakCursor);
        int position = speakOffset + start / 2;
        int line = cursor.startLine;
        while (line < currentChapter.lines.length - 1 && position >= currentChapter.lines[line]
                .endOffset) {
            line++;
        }
        // Keeps the computed line inside the current paragraph, so progress reports cannot jump
        // past it.
        if (cursor.endLine >= cursor.startLine && line > cursor.endLine) {
            line = cursor.endLine;
        }
        ChapterPageFactory.TextLine textLine = currentChapter.lines[line];

        if (textLine.page.index > curPageIdx) {
            jumpToPage(textLine.page.index, EventType.NEXT_PAGE);
        } else if (textLine.page.index < curPageIdx) {
            jumpToPage(textLine.page.index, EventType.PRE_PAGE);
        }
    }

    /**
     * Builds a cursor on first use and reads the next paragraph; at a chapter's end it turns the
     * page instead, and jumpToPage calls back here to continue.
     */
    final synchronized void startSpeaking() {
        Logger.d(TAG, "speak");
        if (speaking || ttsServer == null || currentChapter == null) {
            return;
        }
        if (speakCursor == null) {
            speakCursor = new SpeakCursor();
        }
        if (!speakCursor.speakNextRect()) {
            advanceToNextPage();
        } else {
            // speaking is set only if the server accepts the request, so a refused request leaves
            // speech stopped.
            if (ttsServer.speak(jobId.incrementAndGet(), currentChapter.text.subSequence
                    (speakCursor.startChar, speakCursor.endChar).toString())) {
                speaking = true;
            }
        }
    }

    /**
     * Drops the current utterance, paused or not, and reads again from the cursor.
     */
    private synchronized void restartSpeaking() {
        // Both flags must be cleared or startSpeaking would return without reading; stop comes
        // first so the old utterance ends.
        paused = false;
        speaking = false;
        if (ttsServer != null) {
            ttsServer.stop();
        }
        startSpeaking();
    }

    /**
     * Clamps into the chapter's pages; with 5 pages, 7 becomes 4 and -1 becomes 0.
     */
    private int clampPageIdx(int i) {
        if (i < 0) {
            i = 0;
        } else if (i >= currentChapter.getPageCount()) {
            i = currentChapter.getPageCount() - 1;
        }
        return i;
    }

    @Override
    public void onReaderResume() {

    }

    @Override
    public void onReaderPause() {

    }

    /**
     * Frees the bitmaps, receivers and phone listener and unbinds the service; unbind errors are
     * logged, not thrown.
     */
    @Override
    public void release() {

        paused = true;
        doubleBuffer.recycle3();
        getContext().unregisterReceiver(batteryReceiver);
        ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).listen
                (phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (ttsServer != null) {
            ttsServer.release();
        }
        if (serviceConnection != null) {
            try {
                getContext().unbindService(serviceConnection);
            } catch (Throwable t) {
                Logger.e(TAG, t.getMessage());
            }
        }
    }

    @Override
    public ChapterPageFactory.ChapterLayout getCurChapter() {
        return currentChapter;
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
        return currentChapter.getPageCount();
    }

    @Override
    public DrawHelper getDrawHelper() {
        return drawHelper;
    }

    @Override
    public void setChapter(ChapterPageFactory.ChapterLayout chapterLayout, int i) {

        if (chapterLayout != null) {
            Logger.d(TAG, "go new chapter:" + chapterLayout.chapterIndex);
            currentChapter = chapterLayout;
            totalChapterNum = i;

            if (speakCursor != null) {
                speakCursor.reset();

            }
        }
    }

    @Override
    public void refreshView() {
        postInvalidate();
    }

    @Override
    public void jumpToPage(int i, EventType eventType) {

        // Calls startSpeaking after drawing, which does nothing while an utterance is already in
        // progress.
        if (currentChapter != null) {
            curPageIdx = clampPageIdx(i);
            drawPage(doubleBuffer.getBackBuffer(), currentChapter.getPage(curPageIdx));
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(currentChapter.chapterIndex, curPageIdx);
            }

            startSpeaking();
            postInvalidate();
        }
    }

    @Override
    public boolean nextPage() {
        // Returns true when there is no chapter and false only when the next index is out of
        // range.
        boolean result = true;
        if (currentChapter == null) {
            return result;
        }
        int i = curPageIdx + 1;
        if (!isPageIndexValid(i)) {
            result = false;
        } else {
            jumpToPage(i, EventType.NEXT_PAGE);
        }
        return result;
    }

    @Override
    public boolean prePage() {
        boolean result = true;
        if (currentChapter == null) {
            return result;
        }
        int i = curPageIdx - 1;
        if (!isPageIndexValid(i)) {
            result = false;
        } else {
            jumpToPage(i, EventType.PRE_PAGE);
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    }

    /**
     * Draws the page bitmap, then the mark line during a drag, limited to the area between the
     * margins.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentChapter != null) {
            canvas.drawBitmap(doubleBuffer.getBackBuffer(), 0, 0, pageFactory.getPaint());
            if (markY > topMargin && markY < screenHeight - bottomMargin) {
                markLineDrawable.setBounds(0, markY, screenWidth, markY + markHeight);
                markLineDrawable.draw(canvas);
            }
        }
    }

    /**
     * Consumes all touches once a chapter is set; without one it returns false and lets them pass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentChapter == null) {
            return false;
        }
        if (touchHandler != null) {
            touchHandler.onTouch(event);
        }
        return true;

    }

    /**
     * Stops the current utterance and sets paused so onSpeakDone does not chain the next
     * paragraph.
     */
    public void stopSpeech() {
        paused = true;
        if (ttsServer != null) {
            ttsServer.stop();
        }
    }

    @Override
    public void onReaderConfigChanged() {

    }

    /**
     * Relayout changes line indexes, so the cursor is dropped and rebuilt from the current page's
     * first line.
     */
    @Override
    public void repaginate() {
        if (currentChapter != null) {
            currentChapter = pageFactory.relayout(currentChapter);
            speakCursor = null;
            jumpToPage(curPageIdx, EventType.JUMP_PAGE);
        }
    }

    @Override
    public void resizeView() {
        refreshView();
    }

    @Override
    public void setChapterEnd() {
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

    /**
     * Only a change in settings restarts the current paragraph with the new voice settings;
     * otherwise speech just resumes.
     */
    public void applySpeakSettings() {
        // On a change, pauses, pushes the new role and speed, and rereads the current paragraph
        // from its start via clearRange.
        if (ttsSettingsChanged()) {
            pauseService();
            if (ttsServer != null) {
                ttsServer.setSpeakRole(ttsRole);
                ttsServer.setSpeakSpeed(ttsSpeed);
            }
            if (speakCursor != null) {
                speakCursor.clearRange();
            }
            restartSpeaking();
        } else {
            stopSpeaking();
        }
    }

    @Override
    public void setMenuRequestListener(BaseReadViewActivity.OnMenuRequestListener onMenuRequestListener) {
        menuRequestListener = onMenuRequestListener;
    }

    @Override
    public void setOnPageChangedListener(BaseReadViewActivity.OnPageChangedListener listener) {
        onPageChangedListener = listener;
    }

    @Override
    public void setPageController(PageChangeListener controller) {
        pageController = controller;
    }

    /**
     * Clears paused and asks the server to resume.
     */
    public void stopSpeaking() {
        paused = false;
        if (ttsServer != null) {
            ttsServer.resume();
        }
    }

    /**
     * On API 26 and later the notification is built with a channel id of the package name plus
     * ".app_service".
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        if (ttsServer != null) {
            if (DeviceInfo.getSdkInt() >= Build.VERSION_CODES.O) {
                ttsServer.startForeground(-123, new Notification.Builder(getContext(), getContext().getPackageName() + ".app_service").build());
            } else {
                ttsServer.startForeground(-123, new Notification());
            }
        }
    }

    /**
     * Sets paused, so onSpeakDone will not chain the next paragraph, and pauses the server.
     */
    public void pauseService() {
        paused = true;
        if (ttsServer != null) {
            ttsServer.pause();
        }
    }

    public void stopForegroundNotification() {
        if (ttsServer != null) {
            ttsServer.stopForeground(true);
        }
    }
}
