/*
 * Shows a chapter as a vertically scrolling list in which each row is one laid-out text line from
 * ChapterPageFactory, while still tracking a current page index. When scrolling stops, the last
 * visible line is mapped back to its page, and jumpToPage maps a page to its first line; both
 * paths go through scrollToPage, which clamps the index, notifies the page listener and requests a
 * redraw. onDraw renders the current page and progress into an offscreen bitmap through
 * DrawHelper. Size or setting changes relayout the chapter and rescale the page index; release
 * must be called to unregister the battery receiver.
 */
package com.zalratec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.DrawHelper;
import com.zalratec.control.FontManager;
import com.zalratec.widget.JustifyLineTextView;
import com.zalratec.widget.pull.PullToRefreshBase;
import com.zalratec.widget.pull.PullToRefreshListView;
import com.shuqi.cont1.R;
import com.utils.log.Logger;

/**
 * 上下翻页网文阅读界面
 */
public class VerticalReaderView extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ReaderView {

    private static final String logTag = VerticalReaderView.class.getName();

    /**
     * Offscreen bitmap sized to the display; canvas draws into it and onDraw copies the result to
     * the view.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    PullToRefreshListView listView;
    private ContentAdapter adapter;
    protected BaseReadViewActivity.OnMenuRequestListener menuRequestListener;

    /**
     * Null until setChapter is called; many page operations do nothing while it is null.
     */
    private ChapterPageFactory.ChapterLayout curChapter;
    private int curPageIdx;
    int totalChapterNum;
    private BaseReadViewActivity.OnPageChangedListener pageChangedListener;
    private ChapterPageFactory pageFactory;

    DrawHelper drawHelper;

    /**
     * 翻页控制器
     */
    protected ReaderView.PageChangeListener pageController;

    /**
     * 监听电量变化，更新电量显示
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The battery intent carries the charge level in the level extra; -1 is passed on
                // when that extra is absent.
                int level = intent.getIntExtra("level", -1);
                drawHelper.setBatteryLevel(level);
            } catch (Exception e) {
            }
        }
    };

    public VerticalReaderView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Takes over another ReaderView by copying its chapter and page position, and only then calls
     * its release.
     */
    public VerticalReaderView(Context context, ReaderView oldView){
        super(context);
        initViews();
        setChapter(oldView.getCurChapter(), oldView.getTotalChapterNum());
        jumpToPage(oldView.getCurPageIdx(), ReaderView.EventType.JUMP_PAGE);
        oldView.release();
    }

    /**
     * Rescales a page index to a new page count, rounding down when pages shrink and up when they
     * grow. For example, page 5 of 10 becoming 8 pages gives 5*8/10 = 4, while page 3 of 10
     * becoming 12 gives 3.6, rounded up to 4. The result is not range-checked here.
     */
    private int adjustPageIndex(int oldPageIdx, int oldPageCount, int newPageCount) {
        if(oldPageCount != newPageCount) {
            float curRatio = (float)oldPageIdx * newPageCount / oldPageCount;
            if(oldPageCount > newPageCount) {
                oldPageIdx = (int) curRatio;
            }
            else {
                oldPageIdx = (int) Math.ceil(curRatio);
            }
        }
        return oldPageIdx;
    }

    private ReadSetting.ColorMode getCurColorMode() {
        // The night theme overrides the saved colour mode.
        return (ReadSetting.getInstance().isNightTheme() ? ReadSetting.ColorMode.NIGHT : ReadSetting.getInstance().getColorMode());
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);
        setOnClickListener(this);
        setBackgroundResource(R.color.transparent);

        drawHelper = new DrawHelper(getContext());
        // The view padding comes from DrawHelper, so the list is inset by DrawHelper's margins.
        setPadding(drawHelper.getPaddingLeft(), drawHelper.getPaddingTop(), drawHelper.getPaddingRight(), drawHelper.getPaddingBottom());
        pageFactory = ChapterPageFactory.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.view_vertical_reader_view, this, true);
        listView = (PullToRefreshListView)findViewById(R.id.lv_vertical_novel);
        listView.setOnRefreshListener(new ListRefreshListener(this));
        // Pulls from both ends of the list are reported to ListRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ContentAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnTouchInvalidPositionListener(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering returns the latest battery intent and
        // the level can be shown right away instead of after the next broadcast.
        Intent i = getContext().registerReceiver(batteryReceiver, filter);
        if (i != null) {
            int level = i.getIntExtra("level", -1);
            drawHelper.setBatteryLevel(level);
        }
        initScreenSize();
    }

    /**
     * 按屏幕尺寸初始化绘制用的bitmap
     */
    private void initScreenSize() {
        DisplayMetrics dm = DimensionUtils.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        initBitmap(width, height);
    }

    /**
     * 初始化bitmap
     */
    private void initBitmap(int bitmapWidth, int bitmapHeight) {
        // Keeps the existing bitmap when the size matches; otherwise it recycles it and builds a
        // new RGB_565 bitmap with a fresh canvas, so the canvas never wraps a recycled bitmap.
        if (bitmap != null) {
            if (bitmap.getWidth() != bitmapWidth
                    || bitmap.getHeight() != bitmapHeight) {
                bitmap.recycle();
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                canvas = new Canvas(bitmap);
            }
        } else {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
        }
    }

    /**
     * 移动到第几页。
     */
    private void scrollToPage(int pageIndex) {
        if (curChapter != null) {
            // Clamps into the chapter's page range: with 10 pages a request for 12 becomes 9 and
            // -1 becomes 0.
            if (pageIndex < 0) {
                pageIndex = 0;
            } else if (pageIndex >= curChapter.getPageCount()) {
                pageIndex = curChapter.getPageCount() - 1;
            }
            // 页码变化时通知并重绘
            if (pageIndex != curPageIdx) {
                Logger.debug(logTag, "go to page:" + curPageIdx);
                this.curPageIdx = pageIndex;
                if (pageChangedListener != null) {
                    pageChangedListener.onPageChanged(
                            curChapter.chapterIndex, curPageIdx);
                }
                postInvalidate();
            }
        }
    }

    @Override
    public void release() {
        Context context = getContext();
        // Must be called once when the view is discarded; it undoes the registerReceiver call in
        // initViews.
        context.unregisterReceiver(batteryReceiver);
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
    public int getTotalPageNum() {
        // Needs a chapter to be set.
        return curChapter.getPageCount();
    }

    @Override
    public int getTotalChapterNum() {
        return totalChapterNum;
    }

    @Override
    public DrawHelper getDrawHelper() {
        return drawHelper;
    }

    @Override
    public void setChapter(ChapterPageFactory.ChapterLayout chapter, int totalChapter) {
        curChapter = chapter;
        totalChapterNum = totalChapter;
        refreshView();
    }

    Runnable prevPageTask = new RefreshTask(this);
    Runnable nextPageTask = new LoadTask(this);
    @Override
    public void jumpToPage(int targetPage, EventType eventType) {
        if (curChapter != null) {
            scrollToPage(targetPage);
            // Each page records the list row of its first line, so the list is positioned at the
            // top of the clamped page.
            int selectIdx = curChapter.getPage(curPageIdx).startLine;
            listView.setSelection(selectIdx);
        }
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
    public boolean nextPage() {
        if (curChapter != null) {
            // Returns false only at the last page; with no chapter loaded it still returns true
            // without moving.
            if (curPageIdx + 1 >= curChapter.getPageCount())
                return false;
            jumpToPage(curPageIdx + 1, EventType.NEXT_PAGE);
        }
        return true;
    }

    @Override
    public boolean prePage() {
        if (curChapter != null) {
            // Follows the same contract as nextPage, stopping at page 0.
            if (curPageIdx - 1 < 0)
                return false;
            jumpToPage(curPageIdx - 1, EventType.PRE_PAGE);
        }
        return true;
    }

    @Override
    public void setChapterEnd() {
    }

    @Override
    public void onReaderResume() {
    }

    @Override
    public void onReaderPause() {
    }

    @Override
    public void onReaderConfigChanged() {
        resizeView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (curChapter == null) {
            drawHelper.drawBackground(canvas);
        }
        else {
            // 更新记录阅读进度
            if(totalChapterNum == 0) {
                // Avoids dividing by zero when no chapter count has been set.
                drawHelper.setProgress(0.0F);
            }
            else {
                // Each chapter counts as 100 / totalChapterNum percent. For example, chapter index
                // 2 of 5 with page index 3 of 10 gives a chapter part of 4*100/10/5 = 8 and a book
                // part of 2*100/5 = 40, so progress is 48.
                float chapterProgress = (curPageIdx + 1) * 100.f
                        / curChapter.getPageCount() / totalChapterNum;
                float bookProgress = curChapter.chapterIndex * 100f
                        / totalChapterNum;
                drawHelper.setProgress(bookProgress + chapterProgress);
            }
            // 实际绘制页面内容
            drawHelper.drawPage(this.canvas, curChapter.getPage(curPageIdx));
            // The page is drawn into the offscreen bitmap through the field canvas, and then that
            // bitmap is copied onto the view's canvas at the origin.
            canvas.drawBitmap(bitmap, 0, 0, pageFactory.getPaint());
        }

        super.onDraw(canvas);
    }

    @Override
    public void onClick(View view) {
        // A tap opens the menu panel only if the listener has not already handled the menu.
        if (menuRequestListener != null && !menuRequestListener.isMenuHandled()) {
            menuRequestListener
                    .onMenuPanelSelected(BaseReadViewActivity.OnMenuRequestListener.MenuPannelType.Menu);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (menuRequestListener != null && !menuRequestListener.isMenuHandled()) {
            menuRequestListener
                    .onMenuPanelSelected(BaseReadViewActivity.OnMenuRequestListener.MenuPannelType.Menu);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // When scrolling stops, a top row at position 0 sets page 0; otherwise the page of
                // the last visible line becomes current, so a page counts as reached once its line
                // shows at the bottom of the screen.
                if(absListView.getFirstVisiblePosition() == 0) {
                    scrollToPage(0);
                }
                else {
                    int curline = absListView.getLastVisiblePosition();
                    scrollToPage(adapter.getItem(curline).page.index);
                }
                break;
        }
    }

    @Override
    public void repaginate() {
        if (curChapter != null) {
            int oldPageCount = curChapter.getPageCount();
            // Relayout replaces the chapter object, so the page index is rescaled from the old
            // page count to the new one before jumping.
            curChapter = ChapterPageFactory.getInstance().relayout(curChapter);
            curPageIdx = adjustPageIndex(curPageIdx, oldPageCount, curChapter.getPageCount());
            jumpToPage(curPageIdx, ReaderView.EventType.PRE_PAGE);
            refreshView();
        }
    }

    @Override
    public void resizeView() {
        // Does nothing while the view has no layout params.
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if(layoutParams != null) {
            DisplayMetrics dm = DimensionUtils.getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            layoutParams.width = width;
            layoutParams.height = height;
            setLayoutParams(layoutParams);
            drawHelper.setSize(width, height);
            setPadding(drawHelper.getPaddingLeft(), drawHelper.getPaddingTop(), drawHelper.getPaddingRight(), drawHelper.getPaddingBottom());
            initBitmap(width, height);

            if(curChapter != null) {
                int oldPageCount = curChapter.getPageCount();
                curChapter = pageFactory.relayoutForSize(curChapter, width, height);
                curPageIdx = adjustPageIndex(curPageIdx, oldPageCount, curChapter.getPageCount());
                // The event type is NEXT_PAGE when the new layout has more pages and PRE_PAGE
                // otherwise.
                jumpToPage(curPageIdx, curChapter.getPageCount() > oldPageCount
                        ? ReaderView.EventType.NEXT_PAGE : ReaderView.EventType.PRE_PAGE);
                refreshView();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.debug(logTag, String.format("change size w:%d h:%d to oldw:%d oldh:%d",
                w, h, oldw, oldh));

        // Runs only when both width and height change; a change in one dimension alone is ignored.
        if (w != oldw && h != oldh) {
            LayoutParams layoutParams = (LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                // Creates params when none are set yet, whereas resizeView gives up in that case.
                layoutParams = new LayoutParams(w, h);
            }
            layoutParams.width = w;
            layoutParams.height = h;
            setLayoutParams(layoutParams);

            drawHelper.setSize(w, h);
            setPadding(drawHelper.getPaddingLeft(), drawHelper.getPaddingTop(), drawHelper.getPaddingRight(), drawHelper.getPaddingBottom());

            initBitmap(w, h);
            if(curChapter != null) {
                int oldPageCount = curChapter.getPageCount();
                curChapter = pageFactory.relayoutForSize(curChapter, w, h);
                // Unlike resizeView, this does not reposition the list; it only rescales the index
                // and refreshes the view.
                curPageIdx = adjustPageIndex(curPageIdx, oldPageCount, curChapter.getPageCount());
                refreshView();
            }
        }
    }

    @Override
    public void refreshView() {
        // Redraws the page overlay and rebinds the rows so that new chapter text, font and colours
        // appear.
        if(curChapter != null) {
            postInvalidate();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMenuRequestListener(BaseReadViewActivity.OnMenuRequestListener menuRequestListener) {
        this.menuRequestListener = menuRequestListener;
    }

    @Override
    public void setOnPageChangedListener(BaseReadViewActivity.OnPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    @Override
    public void setPageController(ReaderView.PageChangeListener pageController) {
        this.pageController = pageController;
    }

    /**
     * 内容适配器，将章节的TextLine转为List列表
     */
    public class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // There is one list row per TextLine of the current chapter, and zero rows before a
            // chapter is set.
            return curChapter == null ? 0 : curChapter.lines.length;
        }

        @Override
        public ChapterPageFactory.TextLine getItem(int i) {
            // Positions past the end are clamped to the last line.
            i = i >= getCount() ? getCount() - 1 : i;
            return curChapter.lines[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            int count = getCount();
            // Out-of-range positions return null instead of a row view.
            if(i >= count || i < 0) {
                return null;
            }

            ChapterPageFactory.TextLine line = getItem(i);
            if(convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.listview_item_vertical_reader_view, viewGroup, false);
            }
            // Recycled rows keep earlier settings, so background, margins, justify flag, colour
            // and size are reset on every bind before the line type adjusts them.
            convertView.setBackgroundResource(R.color.transparent);
            JustifyLineTextView justifyLineTextView = (JustifyLineTextView)convertView.findViewById(R.id.text_view_line);
            justifyLineTextView.setTypeface(FontManager.getInstance().getTypeface());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) justifyLineTextView.getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            justifyLineTextView.setJustify(false);
            justifyLineTextView.setBackgroundResource(R.color.transparent);
            justifyLineTextView.setTextColor(VerticalReaderView.this.getCurColorMode().TextColor);
            justifyLineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ReadSetting.getInstance().getFontSizePx());

            switch (line.type) {
                case TITLE_LINE:
                    // Row height equals the line's ascent-to-descent span from the page layout, so
                    // the list keeps the paged layout's line spacing.
                    layoutParams.height = line.descent - line.ascent;
                    justifyLineTextView.setText(curChapter.text.subSequence(line.startOffset, line.endOffset));
                    // The first title row gets a fixed 160-pixel top margin.
                    if(i == 0) {
                        layoutParams.topMargin = 160;
                    }
                    break;
                case TITLE_UNDER_LINE:
                    justifyLineTextView.setText("");
                    justifyLineTextView.setBackgroundColor(VerticalReaderView.this.getCurColorMode().TextColor);
                    // The underline is a 4-pixel bar in the text colour; its bottom margin makes
                    // the whole row as tall as a text line, for example 4 + 44 for a 48-pixel
                    // line.
                    layoutParams.height = 4;
                    layoutParams.bottomMargin = (line.descent - line.ascent) - 4;
                    break;
                case PARAGRAPH_END:
                    layoutParams.height = line.descent - line.ascent;
                    // A paragraph gap is 71% of the extra height over the factory line height, for
                    // example (60 - 40) * 0.71 = 14 pixels, and is skipped for the line that ends
                    // the chapter text.
                    if(line.endOffset != curChapter.text.length()) {
                        layoutParams.bottomMargin = (int)((layoutParams.height - pageFactory.getLineHeight()) * 0.71f);
                    }
                    justifyLineTextView.setText(curChapter.text.subSequence(line.startOffset, line.endOffset));
                    break;
                default:
                    // Ordinary lines inside a paragraph are drawn justified.
                    justifyLineTextView.setJustify(true);
                    layoutParams.height = line.descent - line.ascent;
                    justifyLineTextView.setText(curChapter.text.subSequence(line.startOffset, line.endOffset));
                    break;
            }
            // The params are set back on the view because the margins above may have been changed
            // on a newly created object.
            justifyLineTextView.setLayoutParams(layoutParams);
            return convertView;
        }
    }
}
