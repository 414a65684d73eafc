/*
 * Shows a local plain-text book in a paged reader view. The intent names the book by stored id, by
 * file path, or by a VIEW uri of a .txt file. Once bookId is set, loadBook opens the book through
 * a LocalBookNavigator, which reports the chapter list and chapter content back through listener
 * callbacks. Each navigation request first sets changePageEvent, and onChapterContentLoaded reads
 * it to pick the page to show. Page moves save progress as a whole-book fraction. Menu buttons and
 * seek bars reach onClick and the seek bar callbacks to drive bookmarks, colour modes, brightness,
 * fonts and the chapter list popup.
 */
package com.zalratec.localreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zalratec.activity.BannerListener;
import com.zalratec.activity.FontSettingActivity;
import com.zalratec.activity.SettingActivity;
import com.zalratec.activity.LoadingDialog;
import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.control.ContentManager;
import com.zalratec.control.DisposableResManager;
import com.zalratec.control.ThemeManager;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.zalratec.modal.Book;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.ChapterPageFactory.ChapterLayout;
import com.zalratec.utils.ChapterPageFactory.Page;
import com.zalratec.utils.ChapterPageFactory.TextLine;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.IRadioGroup;
import com.zalratec.view.ReaderView;
import com.zalratec.view.ReaderView.EventType;
import com.zalratec.view.ToastUtil;
import com.zalratec.widget.BannerFrameLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.log.Logger;
import com.utils.permission.UriPathUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Implements every listener itself, so the navigator, chapter popup, colour radio group, seek bars
 * and reader view all call back into this one activity instance.
 */
public class LocalBookReaderActivity extends BaseReadViewActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        BaseReadViewActivity.OnMenuRequestListener,
        ContentManager.ChapterLoadListener, ChapterListPopup.Listener,
        IRadioGroup.ColorModeListener, ReaderView.PageChangeListener {

    private static final String TAG = LocalBookReaderActivity.class.getName();

    /**
     * Parser started in onChapterListLoaded for some import statuses; kept so onDestroy can cancel
     * it.
     */
    LocalBookChapterParser chapterLoader;
    /**
     * Created lazily by ensureChapterPopup; set back to null whenever the navigator or theme it
     * was built with is replaced, so the next use rebuilds it.
     */
    private ChapterListPopup chapterPopup;
    private LocalBookMenuDialog menu;
    private Animation slideAnimation;
    /**
     * Book id in LocalBookStore, set by loadBookFromIntent; -1 when the intent has no "bookid"
     * extra; kept across instance-state saves.
     */
    private int bookId;
    /**
     * Set by goToBookmark when the bookmark lies in another chapter, and read once that chapter's
     * content arrives with GO_TO_BOOKMARK.
     */
    private DBLocalBookMark pendingBookmark;
    LocalBookChapterParser.ParseListener chapterLoaderListener = new ChapterParseListener(
            this);

    /**
     * Replaced by a new navigator on every loadBook; null until the first one.
     */
    LocalBookNavigator readerController = null;
    /**
     * 标志菜单是否可见
     */
    boolean menuShowing = false;

    /**
     * 打开指定id的本地书籍
     *
     * @param context 上下文
     * @param bookId 本地书籍id
     */
    public static void launchWithBookId(Context context, int bookId) {
        // The "bookid" extra is the first thing loadBookFromIntent checks when the intent has no
        // action.
        Intent intent = new Intent(context, LocalBookReaderActivity.class);
        intent.putExtra("bookid", bookId);
        if (context instanceof Activity) {
            DensityUtils.startActivity((Activity) context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 通过文件进行加载
     */
    public static void launchWithFile(Context context, File file) {
        // Read by loadBookFromIntent only when no valid "bookid" extra is present.
        Intent intent = new Intent(context, LocalBookReaderActivity.class);
        intent.putExtra("filepath", file.getAbsolutePath());
        if (context instanceof Activity) {
            DensityUtils.startActivity((Activity) context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 获取书签对应的页面
     */
    private int findChapterIndex(ChapterLayout layout, long offset) {
        if (layout == null || layout.lines == null || layout.pages == null) {
            return 0;
        }
        int line = 0;
        List<Page> pages = layout.pages;
        TextLine[] lines = layout.lines;
        for (int i = 0; i < lines.length; ++i) {
            if (offset >= lines[i].startOffset && offset < lines[i].endOffset) {
                line = i;
                break;
            }
        }
        for (int i = 0; i < pages.size(); ++i) {
            if (line >= pages.get(i).startLine && line < pages.get(i).endLine) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 计算阅读进度
     */
    private double computeReadProgress() {
        // Whole-book progress from 0 to 1: (chapter index + fraction of the chapter's text up to
        // the end of the current page) / chapter count. With chapter 2 of 10, text offsets
        // 1000..3000 and a page ending at 2000, the result is (2 + 1000/2000) / 10 = 0.25.
        ChapterLayout layout = readerView.getCurChapter();
        if (layout == null) {
            return 0;
        }
        List<DBLocalBookChapter> list = readerController.getChapters();
        if (null == list || list.size() == 0) {
            return 0;
        }

        Page page = layout.getPage(readerView.getCurPageIdx());
        double startPos = layout.lines[0].startOffset;
        // Uses the last line on the page, so the last page of chapter 2 counts as 3/10, as if the
        // chapter were finished.
        return (readerController.getChapterIndex() + (layout.lines[page.endLine - 1].endOffset - startPos)
                / (layout.lines[layout.lines.length - 1].endOffset - startPos))
                / (double) list.size();
    }

    /**
     * 从Intent加载要阅读的书籍信息
     */
    private boolean loadBookFromIntent(Intent intent) {
        // Returns true only after bookId has been set to a readable book. With no action it tries
        // the "bookid" extra, then "filepath". ACTION_VIEW resolves the data uri to a path. Any
        // exception gives false.
        boolean ret = false;
        String filepath = null;
        try {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                // -1 means the extra is missing, which sends control to the "filepath" branch.
                bookId = intent.getIntExtra("bookid", -1);
                if (bookId >= 0) {
                    LocalBookStore store = LocalBookStore.getInstance();
                    DBLocalBook mBook = store.getBook(bookId);
                    if (mBook != null) {
                        File file = new File(mBook.getBookPath());
                        if (file.exists()) {
                            ret = true;
                        } else {
                            // When the file is gone, its record is removed from the store and ret
                            // stays false, so the caller also shows the open-error toast and
                            // finishes.
                            store.deleteBook(mBook.getBid());
                            showToast("<" + mBook.getBname() + ">"
                                    + getString(R.string.message_file_not_exists));
                        }
                    }
                } else {
                    filepath = intent.getStringExtra("filepath");
                    if (StringUtils.isEmpty(filepath)) {
                        // No id and no path: nothing to open, so the result is false.
                        return ret;
                    }
                }
            } else if (action.equals(Intent.ACTION_VIEW)) {
                Uri data = intent.getData();
                if (data != null) {
                    filepath = UriPathUtils.getPath(this, data);
                }
            }

            if (filepath != null) {
                File file = new File(filepath);
                // Only regular files whose name ends in ".txt", ignoring case, are accepted.
                // Lower-casing uses a fixed locale, so the check does not depend on the device
                // language.
                if (file.isFile() && file.getName().toLowerCase(Locale.CHINA).endsWith(".txt")) {
                    LocalBookChapterParser parser = new LocalBookChapterParser();
                    // The book record returned here supplies bookId, so a file path ends up opened
                    // by id like a stored book.
                    DBLocalBook bookDetail = parser.getOrCreateBook(file);
                    if (bookDetail != null) {
                        bookId = bookDetail.getBid();
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Builds the popup with the current navigator; loadBook clears the field so a new navigator
     * gets a new popup.
     */
    private void ensureChapterPopup() {
        if (chapterPopup == null) {
            chapterPopup = new ChapterListPopup(this, readerContainerParent,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    readerController);
            chapterPopup.setListener(this);
        }
    }

    @Override
    protected void initViews() {
        // The content layout must be set before initContentViews, which looks up its views by id.
        setContentLayout(R.layout.activity_content, false);
        initContentViews();
        createSlideAnimation();
        setMenuRequestListener(this);

        // Shared page factory; onChapterContentLoaded uses it to lay out each chapter's text.
        chapterPageFactory = ChapterPageFactory.getInstance();
        chapterPageFactory.setLayoutMode(true);

        loadingDialog = new LoadingDialog(this);
    }

    private void initContentViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.layout_parent);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        readerContainerParent = (ViewGroup) findViewById(R.id.layout_content);
        readerContainer = (FrameLayout) findViewById(R.id.view_reader);
        bannerLayout = (BannerFrameLayout) findViewById(R.id.bannerContainer);
        bannerLayout.setBannerListenr(new BannerListener(this));

        menu = new LocalBookMenuDialog(this);
        resetChapterPopup();
    }

    /**
     * Closes an open popup and marks it closed, so after a configuration change it is reopened at
     * the new size rather than left at the old one.
     */
    private void resetChapterPopup() {
        if (chapterPopup != null) {
            chapterPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            if (chapterPopup.isShowing()) {
                chapterPopup.dismiss();
                chapterPopup.setOpened(false);
            }
        }
    }

    private void createSlideAnimation() {
        // Slides up from one full own height below to its resting place over 300 ms.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        slideAnimation.setDuration(300);
    }

    private void showSettingPanel() {
        if (menu != null) {
            menu.showContent();
        }
    }

    /**
     * 切换书签
     */
    private void toggleBookmark() {
        // Removes the bookmark found on the current page, or else adds one at the start of the
        // page. The menu is closed in both cases, except when no chapter text is laid out.
        DBLocalBookMark mark = findBookmarkOnPage();
        if (mark != null) {
            readerController.removeMark(mark);
            menu.setBookmarkIcon(false);
            showToast(getString(R.string.message_imported_deleted));
        } else {
            String demo;
            ChapterLayout layout = readerView.getCurChapter();
            if (layout == null || layout.text == null) {
                return;
            }
            Page page = layout.getPage(readerView.getCurPageIdx());
            int bookmarkStart = layout.lines[page.startLine].startOffset;
            int end = layout.lines[Math.min(page.endLine - 1, page.startLine + 2)].endOffset;
            demo = layout.text.subSequence(bookmarkStart, end).toString().trim();
            // 去掉章节标题
            if (readerView.getCurPageIdx() == 0
                    && demo.contains(readerController.getCurrentChapter().getTitle())
                    && page.startLine + 1 < page.endLine) {
                // Skips the first line only on a chapter's first page whose snippet holds the
                // title and which has a second line. The new snippet then starts one line lower,
                // again up to three lines.
                bookmarkStart = layout.lines[page.startLine + 1].startOffset;
                end = layout.lines[Math.min(page.endLine - 1, page.startLine + 3)].endOffset;
                demo = layout.text.subSequence(bookmarkStart, end).toString().trim();
            }
            // Same progress formula as computeReadProgress, but measured at the bookmark start. An
            // offset halfway through chapter 3 of 20 gives (0.5 + 3) / 20 = 0.175.
            double start = layout.lines[0].startOffset;
            double rate = ((double) (bookmarkStart - start))
                    / (double) (layout.lines[layout.lines.length - 1].endOffset - start);
            double progress = (rate + (double) readerController.getChapterIndex())
                    / (double) readerController.getChapters().size();

            readerController.addMark(bookmarkStart, demo, progress);
            menu.setBookmarkIcon(true);
            // The first-time message shows only while this flag is clear. Setting the flag
            // afterwards makes every later add show the normal message.
            if (DisposableResManager.getInstance().isFlagClear(3)) {
                showToast(getString(R.string.message_bookmark_added_first_time));
                DisposableResManager.getInstance().setFlag(3);
            } else {
                showToast(getString(R.string.message_bookmark_added));
            }
        }
        menu.hide();
    }

    /**
     * 切换夜间模式
     */
    private void toggleNightMode() {
        // Flips the stored night setting, closes the menu, then reapplies the theme that
        // ThemeManager now reports.
        ReadSetting.getInstance().setNightTheme(!ReadSetting.getInstance().isNightTheme());
        refreshReaderView();
        applyTheme(ThemeManager.getInstance().getCurTheme());
    }

    public String reinitReader() {
        return readerController.getBook() == null ? "" : readerController.getBook()
                .getBname();
    }

    public LocalBookNavigator showClickGuide() {
        return readerController;
    }

    /**
     * The view's event type follows changePageEvent, so a page reached by turning into the
     * previous or next chapter is shown as a normal page turn rather than a jump.
     */
    public void jumpToPage(int page) {
        EventType type = EventType.JUMP_PAGE;
        if (changePageEvent == ChangePageEvent.GO_TO_LAST_PAGE) {
            type = EventType.PRE_PAGE;
        } else if (changePageEvent == ChangePageEvent.GO_TO_NEXT_PAGE) {
            type = EventType.NEXT_PAGE;
        }

        readerView.jumpToPage(page, type);
    }

    @Override
    public void turnPageNext() {
        Logger.debug(TAG, "nextPage()");
        changePageEvent = ChangePageEvent.GO_TO_NEXT_PAGE;
        // The view turns within the chapter first. At a chapter's end the navigator loads the next
        // chapter. If both fail, the book is over and auto mode stops.
        if (!readerView.nextPage() && !readerController.nextChapter()) {
            exitAutoMode();
        }
    }

    @Override
    public void turnPagePrevious() {
        Logger.debug(TAG, "prePage()");
        changePageEvent = ChangePageEvent.GO_TO_LAST_PAGE;
        // Loading the previous chapter with GO_TO_LAST_PAGE set makes onChapterContentLoaded open
        // that chapter's last page.
        if (!readerView.prePage()) {
            readerController.previousChapter();
        }
    }

    /**
     * 隐藏菜单
     */
    @Override
    public void refreshReaderView() {
        if (menu != null) {
            menu.hide();
        }
    }

    /**
     * FIRST_LOAD must be set before openBook, so the first content to arrive opens the book's
     * saved page.
     */
    public void loadBook() {
        loadingDialog.show();
        changePageEvent = ChangePageEvent.FIRST_LOAD;
        readerController = new LocalBookNavigator(this);
        readerController.setListener(this);
        // the chapter list was made for the previous navigator
        chapterPopup = null;

        readerController.openBook(bookId);
    }

    @Override
    public void onChapterListLoaded(Book.ChapterList list) {
        // Chooses by import status. For 0, zero chapters starts a parse and waits behind the
        // loading dialog, otherwise the last chapter opens. For 1, a background parse starts and
        // the last chapter opens at once. For 2, a parse starts and the dialog waits with the
        // resume close listener. Other statuses do nothing.
        if (readerController.getBook() != null) {
            switch (readerController.getBook().getImportStatus()) {
                case 0:
                    if (readerController.getBook().getTotalChapter() == 0) {
                        chapterLoader = new LocalBookChapterParser();
                        chapterLoader.parseBookAsync(readerController.getBook(), chapterLoaderListener);
                        loadingDialog.setMessage(getString(R.string.message_handle_chapters));
                        loadingDialog.setCloseListener(new ImportCloseListener(this));
                    } else {
                        readerController.openLastChapter();
                    }
                    break;
                case 1:
                    chapterLoader = new LocalBookChapterParser();
                    chapterLoader.parseBookAsync(readerController.getBook(), chapterLoaderListener);
                    readerController.openLastChapter();
                    break;
                case 2:
                    chapterLoader = new LocalBookChapterParser();
                    chapterLoader.parseBookAsync(readerController.getBook(), chapterLoaderListener);
                    loadingDialog.setMessage(getString(R.string.message_handle_chapters));
                    loadingDialog.setCloseListener(new ResumeImportCloseListener(this));
                    break;
                default:
            }
        }
    }

    @Override
    public void onChapterMetaLoaded(Book.ChapterMeta meta) {
    }

    @Override
    public void onLoadError(String message) {
        // Only the exact message "error" produces a toast; other messages are ignored.
        if ("error".equals(message)) {
            showToast(getString(R.string.message_read_fail));
        }
    }

    @Override
    public void goToBookmark(DBLocalBookMark bookmark) {
        // Within the loaded chapter the page is found and shown at once. Otherwise the bookmark is
        // stored and the chapter loaded, and onChapterContentLoaded finishes the jump.
        if (bookmark.getCidx() == readerController.getChapterIndex()) {
            jumpToPage(findChapterIndex(readerView.getCurChapter(),
                    bookmark.getStartOffset()));
        } else {
            changePageEvent = ChangePageEvent.GO_TO_BOOKMARK;
            pendingBookmark = bookmark;
            readerController.loadChapter(bookmark.getCidx());
        }
    }

    @Override
    public void goToChapter(int index) {
        readerController.loadChapter(index);
    }

    @Override
    public void onChapterContentLoaded(Book.ChapterContent content, int index) {
        // Hides the dialog even when content is null, so a failed load does not leave it on
        // screen.
        loadingDialog.hide();
        if (content != null) {
            // Lays out the text under the navigator's current chapter index, not the index
            // argument.
            ChapterLayout layout = chapterPageFactory.parseChapter2(
                    content, readerController.getChapterIndex());
            readerView.setChapter(layout, readerController.getChapterCount());
            int page = 0;
            switch (changePageEvent) {
                case FIRST_LOAD:
                    // A negative saved page index, such as for a book never read, is clamped to
                    // the first page.
                    page = readerController.getBook().getPageIndex();
                    if (page < 0) {
                        page = 0;
                    }
                    bannerLayout.refreshBanner();
                    break;
                case GO_TO_LAST_PAGE:
                    page = readerView.getTotalPageNum() - 1;
                    break;
                case GO_TO_BOOKMARK:
                    if (pendingBookmark != null) {
                        page = findChapterIndex(layout, pendingBookmark.getStartOffset());
                    }
                    break;
                default:
                    break;
            }

            // Events not listed above, such as next chapter or a chapter list pick, open page 0.
            jumpToPage(page);

            if (menu != null && menu.isShowing()) {
                menu.updateBookmarkIcon();
                menu.updateChapterSeekBar();
            }
            // Runs only when a forward page turn crossed into this chapter.
            if (changePageEvent == ChangePageEvent.GO_TO_NEXT_PAGE) {
                volumeKeyHandler.onNextPage(this, bannerLayout.getNetAvailable());
            }
        }
    }

    @Override
    public void onColorModeChanged(IRadioGroup radioGroup, int checkedId) {
        // Maps the checked radio id to a colour mode. Unknown ids fall back to CLASSIC.
        final ReadSetting.ColorMode rawMode = ReadSetting.getInstance().getColorMode();
        ReadSetting.ColorMode targetMode;
        switch (checkedId) {
            case R.id.read_mode_soft:
                targetMode = ReadSetting.ColorMode.SOFT;
                break;
            case R.id.read_mode_ink:
                targetMode = ReadSetting.ColorMode.INK;
                break;
            case R.id.read_mode_sheepskin:
                targetMode = ReadSetting.ColorMode.SHEEPSKIN;
                break;
            case R.id.read_mode_brown:
                targetMode = ReadSetting.ColorMode.BROWN;
                break;
            case R.id.read_mode_yellow:
                targetMode = ReadSetting.ColorMode.YELLOW;
                break;
            case R.id.read_mode_pink:
                targetMode = ReadSetting.ColorMode.PINK;
                break;
            case R.id.read_mode_hotpink:
                targetMode = ReadSetting.ColorMode.HOTPINK;
                break;
            case R.id.read_mode_lattice:
                targetMode = ReadSetting.ColorMode.LATTICE;
                break;
            case R.id.read_mode_moonlight:
                targetMode = ReadSetting.ColorMode.MOONLIGHT;
                break;
            case R.id.read_mode_safe_eye:
                targetMode = ReadSetting.ColorMode.SAFE_EYE;
                break;
            case R.id.read_mode_grassgreen:
                targetMode = ReadSetting.ColorMode.GRASSGREEN;
                break;
            case R.id.read_mode_clean:
                targetMode = ReadSetting.ColorMode.CLEAN;
                break;
            case R.id.read_mode_light:
                targetMode = ReadSetting.ColorMode.LIGHT;
                break;
            case R.id.read_mode_classic:
                targetMode = ReadSetting.ColorMode.CLASSIC;
                break;
            case R.id.read_mode_pale:
                targetMode = ReadSetting.ColorMode.PALE;
                break;
            default:
                targetMode = ReadSetting.ColorMode.CLASSIC;
                break;
        }
        // 当前模式如果是晚上，则必须关闭

        if (targetMode != rawMode || ReadSetting.getInstance().isNightTheme()) {
            ReadSetting.getInstance().setColorMode(targetMode);
            if (ReadSetting.getInstance().isNightTheme()) {
                toggleNightMode();
            } else {
                readerView.refreshView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Logger.info(TAG, "onClick()");
        switch (v.getId()) {
            case R.id.btn_back_actionbar:
                finish();
                break;
            case R.id.button_pre_chapter:
                // The event is set before the request so the content callback handles the new
                // chapter; GO_TO_LAST_CHAPTER falls to the default branch, which opens page 0.
                changePageEvent = ChangePageEvent.GO_TO_LAST_CHAPTER;
                readerController.previousChapter();
                if (menu != null) {
                    menu.updateChapterSeekBar();
                }
                break;
            case R.id.button_next_chapter:
                changePageEvent = ChangePageEvent.GO_TO_NEXT_CHAPTER;
                readerController.nextChapter();
                if (menu != null) {
                    menu.updateChapterSeekBar();
                }
                break;
            case R.id.button_chapter_list:
                // The chapter list opens only for import status 0; any other status only shows a
                // toast.
                if (readerController.getBook().getImportStatus() == 0) {
                    refreshReaderView();
                    changePageEvent = ChangePageEvent.GO_TO_CHAPTER_LIST;
                    ensureChapterPopup();
                    chapterPopup.showPopup();
                } else {
                    showToast(getString(R.string.message_handle_chapters_not_done));
                }
                break;
            case R.id.button_mode:
                toggleNightMode();
                break;
            case R.id.button_setting:
                showSettingPanel();
                break;
            case R.id.btn_bookmark:
                toggleBookmark();
                break;
            case R.id.button_system_brightness:
                // The button's selected state records whether system brightness is in use. Leaving
                // it restores the stored reader brightness.
                if (v.isSelected()) {
                    v.setSelected(false);
                    ReadSetting.getInstance().setSystemBrightness(false);
                    DensityUtils.setBrightness(this, ReadSetting.getInstance().getBrightness());
                } else {
                    v.setSelected(true);
                    ReadSetting.getInstance().setSystemBrightness(true);
                    DensityUtils.useSystemBrightness(this);
                }
                break;
            case R.id.button_dec_font:
                changeFontSize(false);
                break;
            case R.id.button_inc_font:
                changeFontSize(true);
                break;
            case R.id.button_dec_spacing_multi:
                changeLineSpacing(false);
                break;
            case R.id.button_inc_spacing_multi:
                changeLineSpacing(true);
                break;
            case R.id.button_font_setting:
                // Opening the font or settings screen also closes the reader menu.
                this.openActivity(new Intent(this, FontSettingActivity.class));
                refreshReaderView();
                break;
            case R.id.button_read_setting:
                this.openActivity(new Intent(this, SettingActivity.class));
                refreshReaderView();
            default:
                break;
        }
    }

    @Override
    public boolean onMenuPanelSelected(MenuPannelType type) {
        // Only the Menu panel type is consumed. It returns true even when the menu is already
        // showing, so the touch is not passed on.
        if (type == MenuPannelType.Menu) {
            if (!menuShowing) {
                showMenu();
                logEvent("yuedu009", "fromtouch", 1);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onReaderConfigChanged(Configuration newConfig) {
        resetChapterPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate():" + this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An intent that names no readable book closes the activity right after the error toast.
        if (!loadBookFromIntent(intent)) {
            showToast(getString(R.string.message_localbook_open_error));
            finish();
        } else {
            loadBook();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any chapter parse still running for this book.
        if (chapterLoader != null) {
            chapterLoader.cancel();
        }
        if (chapterPopup != null) {
            chapterPopup.dismiss();
        }
        if (menu != null) {
            menu.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The menu key opens the menu only while it is hidden. All other keys, and the menu key
        // when the menu is open, go to the base class.
        boolean handled = true;
        Logger.info(TAG, "onKeyDown");
        resetAutoTimer();
        if (keyCode == KeyEvent.KEYCODE_MENU && !menuShowing) {
            showMenu();
            logEvent("yuedu009", "frommenu", 1);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // super.onNewIntent runs only when the new intent names a readable book. Otherwise the
        // activity finishes.
        if (!loadBookFromIntent(intent)) {
            showToast(getString(R.string.message_localbook_open_error));
            finish();
        } else {
            super.onNewIntent(intent);
            loadBook();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // bookId is saved so it can be restored if the activity is recreated.
        outState.putInt("bookid", bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        bookId = savedInstanceState.getInt("bookid");
        if (bookId == -1) {
        }
    }

    @Override
    protected void onResume() {
        // Keeps the drawer locked closed on resume unless the right drawer is already open.
        if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        super.onResume();
    }

    @Override
    protected void onPagePositionChanged(int currentPage, int count) {
        // Skipped while no navigator exists; otherwise the current page is saved with the
        // whole-book fraction.
        if (readerController != null) {
            readerController.saveProgress(currentPage, count, computeReadProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.button_chapter_seekbar:
                if (fromUser) {
                    List<DBLocalBookChapter> list = readerController.getChapters();

                    // Progress is a zero-based chapter index. The toast shows that chapter's title
                    // and its one-based position, so progress 4 of 30 chapters shows "5/30".
                    // Out-of-range values show nothing.
                    if (list != null && progress >= 0) {
                        if (progress < list.size()) {
                            ToastUtil
                                    .show(this, list.get(progress).getTitle(),
                                            (progress + 1) + "/"
                                                    + list.size());
                        }
                    }
                }
                break;
            case R.id.seek_bar_brightness:
                if (fromUser) {
                    // the slider takes over from the system brightness, as its button does
                    seekBar.getRootView().findViewById(R.id.button_system_brightness).setSelected(false);
                    ReadSetting.getInstance().setSystemBrightness(false);
                    DensityUtils.setBrightness(this, progress);
                    // The value is applied to the window first, then stored for later sessions.
                    ReadSetting.getInstance().setBrightness(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.button_chapter_seekbar:
                // The chapter changes only when the finger lifts, so dragging shows titles without
                // loading chapters.
                int value = seekBar.getProgress();
                changePageEvent = ChangePageEvent.GO_TO_CHAPTER_LIST;
                readerController.jumpToChapter(value);
                ToastUtil.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first mark of the current chapter whose start offset lies in [first line start,
     * last line end) of the current page, or null.
     */
    public DBLocalBookMark findBookmarkOnPage() {
        ChapterLayout layout = readerView.getCurChapter();
        if (layout == null) {
            return null;
        }
        TextLine[] lines = readerView.getCurChapter().lines;
        Page page = readerView.getCurChapter().pages.get(readerView
                .getCurPageIdx());
        int start = lines[page.startLine].startOffset;
        int end = lines[page.endLine - 1].endOffset;
        if (readerController.getMarks() != null) {
            for (DBLocalBookMark mark : readerController.getMarks()) {
                if (mark.getStartOffset() >= start
                        && mark.getStartOffset() < end
                        && mark.getCidx() == readerController.getChapterIndex()) {
                    return mark;
                }
            }
        }
        return null;
    }

    /**
     * Sets the flag that stops onKeyDown and onMenuPanelSelected from opening the menu again.
     */
    public void showMenu() {
        if (menu != null) {
            menuShowing = true;
            menu.show();
        }
    }

    @Override
    public void showToast(String message) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public boolean applyTheme(ThemeManager.Theme theme) {
        // After the base theme change, the popup is rebuilt under the new theme. It is reopened if
        // it was showing and otherwise left to be created on next use.
        super.applyTheme(theme);
        if (chapterPopup != null) {
            if (chapterPopup.isShowing()) {
                chapterPopup.dismiss();
                chapterPopup = null;
                ensureChapterPopup();
                chapterPopup.showPopup();
            } else {
                chapterPopup = null;
            }
        }
        return true;
    }

    @Override
    public boolean isMenuHandled() {
        // Returns false when no volume key handler exists.
        return volumeKeyHandler == null ? false : volumeKeyHandler.handleMenu(this);
    }
}
