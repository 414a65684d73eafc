package com.zalratec.view;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DrawHelper;

/**
 * 阅读View的统一接口：横向翻页、上下滚动、无动画、自动刷屏和自动朗读都实现它，
 * 阅读界面只通过它来显示章节和翻页。
 */
public interface ReaderView {

    /**
     * How a page is reached: a jump shows it at once, PRE/NEXT turn with the view's animation.
     */
    enum EventType {
        JUMP_PAGE, PRE_PAGE, NEXT_PAGE
    }

    /**
     * 翻页控制器：View翻到章节首尾时交给它去加载前后章节。
     */
    interface PageChangeListener {
        void turnPageNext();

        void turnPagePrevious();
    }

    /**
     * Adds nothing, so any PageChangeListener can serve as the controller.
     */
    interface PageController extends PageChangeListener {
    }

    ChapterPageFactory.ChapterLayout getCurChapter();

    int getCurPageIdx();

    int getTotalChapterNum();

    /**
     * The base views need a chapter set before this is called.
     */
    int getTotalPageNum();

    DrawHelper getDrawHelper();

    /**
     * @param totalChapter the book's chapter count, used for the progress footer
     */
    void setChapter(ChapterPageFactory.ChapterLayout chapter, int totalChapter);

    void jumpToPage(int pageIdx, EventType eventType);

    /**
     * @return false when the current chapter has no next page
     */
    boolean nextPage();

    /**
     * @return false when the current chapter has no previous page
     */
    boolean prePage();

    /**
     * Lays the chapter out again after a font size or line spacing change.
     */
    void repaginate();

    /**
     * Fits the view and the layout to the current screen size.
     */
    void resizeView();

    void refreshView();

    /**
     * A new chapter is being loaded; the view waits for it at the chapter end.
     */
    void setChapterEnd();

    void cancelPageTurn();

    /**
     * The auto-refresh view returns true for as long as its sweep runs.
     */
    boolean isPageTurning();

    boolean supportsPageAnimation();

    void onReaderResume();

    void onReaderPause();

    void onReaderConfigChanged();

    /**
     * Called by the view that replaces this one. Afterwards the view must not be drawn or used.
     */
    void release();

    void setMenuRequestListener(BaseReadViewActivity.OnMenuRequestListener menuRequestListener);

    void setOnPageChangedListener(BaseReadViewActivity.OnPageChangedListener listener);

    /**
     * Views hand chapter ends to this controller. Auto refresh turns through it when it is set.
     */
    void setPageController(PageChangeListener controller);
}
