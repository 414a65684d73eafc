/*
 * Opens book 1001 in ContentActivity against the sample book on StubServer, through a host
 * activity from ShelfTestSupport.startApp. The tests then drive the reader as a user would: page
 * turns across chapters, chapter jumps, bookmarks, menus, display settings, auto page turn, source
 * changes, error views and the end page. startReader resets shared state and starts the server,
 * and stopReader tears the activity down and clears the session. Both are static and
 * package-visible, as are openBook, reader and settle. Page turns animate, so settle draws frames
 * into an off-screen bitmap until the turn ends. waitForChapter repeats settle inside
 * ShelfTestSupport.waitFor because chapters load asynchronously. Native graphics mode gives real
 * text measurement and drawing.
 */
package com.zalratec.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.control.BookshelfManager;
import com.zalratec.control.DisposableResManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMark;
import com.zalratec.session.ReaderSession;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.view.AutoRefreshReaderView;
import com.zalratec.view.HorizontalReaderView;
import com.zalratec.view.NoneReaderView;
import com.zalratec.view.ReaderView;
import com.zalratec.view.SourceListDialog;
import com.zalratec.view.VerticalReaderView;
import com.zalratec.widget.pull.PullToRefreshListView;
import com.shuqi.cont1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web book reader against the stand-in server's sample book: opening, page turns across
 * chapters, chapter jumps, bookmarks, display changes and auto page turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderContentTest {
    private StubServer server;
    /**
     * Set by open, or directly in the web-entry test, so stopReader can tear the activity down.
     */
    private ActivityController<ContentActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = startReader();
    }

    @After
    public void tearDown() {
        stopReader(controller, server);
    }

    /** Fresh shelf, reader settings and session, the stand-in server and the reader's permissions. */
    static StubServer startReader() throws Exception {
        // Shelf, the reader singletons and the current book are cleared before the server starts,
        // so nothing from an earlier test carries into this one.
        ShelfTestSupport.reset();
        StubServer.reset(ReadSetting.class, ChapterPageFactory.class, DisposableResManager.class);
        ReaderSession.setCurReadBook(null, null);
        StubServer server = StubServer.start();
        // The reader checks these permissions, so they are granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // With the read guide off, the first open goes straight to the page.
        ReadSetting.getInstance().setShowReadGuide(false);
        return server;
    }

    static void stopReader(ActivityController<ContentActivity> controller, StubServer server) {
        // Tests that leave the book may have finished the activity already. The isDestroyed check
        // keeps it from being destroyed twice, and a null controller is skipped.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // The server is stopped before the session is cleared.
        ReaderSession.setCurReadBook(null, null);
    }

    private ContentActivity open() throws Exception {
        controller = openBook(server);
        return controller.get();
    }

    /** Opens book 1001 the way the intro page does and waits for its first chapter. */
    static ActivityController<ContentActivity> openBook(StubServer server) throws Exception {
        // ContentActivity.start only records an intent on the host. That intent is taken from the
        // host's shadow and used to build the reader, the same way the intro page launches it.
        Activity host = ShelfTestSupport.startApp(server).get();
        ContentActivity.start(host, "1001", "SO");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        final ContentActivity activity = controller.get();
        // The reader is ready once its view has a current chapter, which arrives after the chapter
        // fetch.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader(activity).getCurChapter() != null;
            }
        });
        return controller;
    }

    static ReaderView reader(Activity activity) {
        // The reader view is the first child of view_reader. It is replaced when the animation
        // type or auto page turn changes, so callers fetch it again rather than keeping an old
        // reference.
        return (ReaderView) ((FrameLayout) activity.findViewById(R.id.view_reader)).getChildAt(0);
    }

    /** Draws frames until a page turn animation has ended. */
    static void settle(Activity activity) {
        // Bitmap.createBitmap rejects a zero size, so each side is at least 1 pixel in case the
        // view has not been laid out.
        View view = (View) reader(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.RGB_565));
        // The loop draws at most 200 frames. If the turn is still running after that, it returns
        // anyway and the callers' assertions show it.
        for (int i = 0; i < 200; i++) {
            view.draw(canvas);
            if (!reader(activity).isPageTurning()) {
                return;
            }
        }
    }

    private void waitForChapter(final Activity activity, final int index) throws Exception {
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Settling first lets a page turn in progress finish, since the chapter change can
                // only show after that.
                settle(activity);
                return reader(activity).getCurChapter().chapterIndex == index;
            }
        });
    }

    private static String pageText(ReaderView view) {
        ChapterPageFactory.ChapterLayout chapter = view.getCurChapter();
        ChapterPageFactory.Page page = chapter.getPage(view.getCurPageIdx());
        return chapter.text.subSequence(chapter.lines[page.startLine].startOffset,
                chapter.lines[page.endLine - 1].endOffset).toString();
    }

    @Test
    public void opensTheBookAndTurnsPagesAcrossChapters() throws Exception {
        ContentActivity activity = open();
        ReaderView view = reader(activity);
        assertTrue(view instanceof HorizontalReaderView);
        assertEquals("第一章 老铺子", view.getCurChapter().title.toString());
        assertTrue(pageText(view).contains("青石镇的早晨总是从河边开始的"));
        // The first chapter must take more than one page, or the turns below would not be tested.
        int pages = view.getTotalPageNum();
        assertTrue("a chapter takes several pages", pages > 1);

        // Each forward turn within the chapter moves the page index by one, from 1 up to pages -
        // 1.
        for (int i = 1; i < pages; i++) {
            activity.turnPageNext();
            settle(activity);
            assertEquals(i, view.getCurPageIdx());
        }
        // The saved read record follows the page the reader shows.
        assertEquals(pages - 1, ReaderSession.getReadRecord().getPageIdx());

        // Past the chapter's last page the next chapter is loaded and shown from its start.
        activity.turnPageNext();
        waitForChapter(activity, 1);
        assertEquals(0, view.getCurPageIdx());
        assertTrue(pageText(view).startsWith("第二章 河对岸"));
        assertEquals(1, ReaderSession.getReadRecord().getCidx());

        // Back from its first page lands on the last page of the chapter before.
        activity.turnPagePrevious();
        waitForChapter(activity, 0);
        assertEquals(pages - 1, view.getCurPageIdx());
    }

    @Test
    public void seekBarJumpOpensTheChapterAtItsStart() throws Exception {
        ContentActivity activity = open();
        activity.turnPageNext();
        settle(activity);
        activity.turnPagePrevious();
        settle(activity);

        // The activity handles seek bar stops by view id, so a detached SeekBar with the chapter
        // seek bar id stands in for the menu's. Max 2 with progress 2 asks for chapter index 2,
        // the last of the three sample chapters.
        SeekBar seekBar = new SeekBar(activity);
        seekBar.setId(R.id.button_chapter_seekbar);
        seekBar.setMax(2);
        seekBar.setProgress(2);
        activity.onStopTrackingTouch(seekBar);
        waitForChapter(activity, 2);
        assertEquals(0, reader(activity).getCurPageIdx());
        assertTrue(pageText(reader(activity)).startsWith("第三章 第一百盏"));

        // The menu must be open so its seek bar can be checked after the previous-chapter jump.
        activity.showMenu();
        activity.onClick(viewWithId(activity, R.id.button_pre_chapter));
        // the menu's seek bar marks the chapter asked for before its text arrives
        assertEquals(1, ((SeekBar) activity.menuPanel.findViewById(R.id.button_chapter_seekbar)).getProgress());
        waitForChapter(activity, 1);
        assertEquals(0, reader(activity).getCurPageIdx());
    }

    /**
     * A detached view that carries only an id. It is enough for click handlers that dispatch on
     * getId.
     */
    private static View viewWithId(Activity activity, int id) {
        View v = new View(activity);
        v.setId(id);
        return v;
    }

    @Test
    public void bookmarkIsAddedRemovedAndOpened() throws Exception {
        ContentActivity activity = open();
        // a new intent without a book keeps the open one
        controller.newIntent(new Intent(activity, ContentActivity.class));
        activity.turnPageNext();
        settle(activity);
        // Menu item 0 adds a bookmark for the page shown, here page 1 of chapter 0.
        pickMenuItem(activity, 0);
        List<DBBookMark> marks = BookshelfManager.getInstance().getBookmarks("1001");
        assertEquals(1, marks.size());
        DBBookMark mark = marks.get(0);
        assertEquals(0, mark.getCidx());
        assertEquals("第一章 老铺子", mark.getTitle());
        // A bookmark stores the chapter index, the chapter title and an excerpt from the page it
        // marks.
        assertTrue(pageText(reader(activity)).contains(mark.getContent()));

        // The same page toggles it off again.
        activity.addBookmark();
        assertEquals(0, BookshelfManager.getInstance().getBookmarks("1001").size());

        // The mark is set again on page 1, and the reader moves away to chapter 1 so that
        // selecting it must jump back.
        activity.addBookmark();
        activity.onClick(viewWithId(activity, R.id.button_next_chapter));
        waitForChapter(activity, 1);
        // Choosing the bookmark in the popup brings the reader back to its chapter and page.
        activity.getContentManager().onBookmarkSelected(BookshelfManager.getInstance().getBookmarks("1001").get(0));
        waitForChapter(activity, 0);
        // The jump restores the marked page as well as the chapter.
        assertEquals(1, reader(activity).getCurPageIdx());
    }

    @Test
    public void fontSizeAndSpacingChangesLayTheChapterOutAgain() throws Exception {
        ContentActivity activity = open();
        ReaderView view = reader(activity);
        int pages = view.getTotalPageNum();
        // Page count and font level are taken before any change, as baselines.
        int level = ReadSetting.getInstance().getFontSizeLevel();

        activity.showMenu();
        // Posted menu work runs for 300 ms before the menu's buttons are clicked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Six font steps and one line-spacing step must raise the level by exactly 6 and spread
        // the chapter over more pages.
        for (int i = 0; i < 6; i++) {
            activity.menuPanel.findViewById(R.id.button_inc_font).performClick();
        }
        activity.menuPanel.findViewById(R.id.button_inc_spacing_multi).performClick();
        assertEquals(level + 6, ReadSetting.getInstance().getFontSizeLevel());
        assertTrue(view.getTotalPageNum() > pages);

        // Thirty decrements overshoot the floor. The level stops at 0 rather than going negative,
        // and the chapter takes no more pages than at the start.
        for (int i = 0; i < 30; i++) {
            activity.menuPanel.findViewById(R.id.button_dec_font).performClick();
        }
        assertEquals(0, ReadSetting.getInstance().getFontSizeLevel());
        assertTrue(view.getTotalPageNum() <= pages);

        // Back closes the open menu and stays in the book.
        activity.menuPanel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!activity.menuPanel.isShowing());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void colourBrightnessRotationAndNightModeApply() throws Exception {
        ContentActivity activity = open();
        activity.turnPageNext();
        settle(activity);
        activity.showMenu();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The settings button opens the panel that holds the colour modes, brightness, rotation
        // and night mode.
        activity.menuPanel.findViewById(R.id.button_setting).performClick();
        activity.menuPanel.findViewById(R.id.read_mode_safe_eye).performClick();
        assertEquals(ReadSetting.ColorMode.SAFE_EYE, ReadSetting.getInstance().getColorMode());

        SeekBar brightness = (SeekBar) activity.menuPanel.findViewById(R.id.seek_bar_brightness);
        // A change marked as coming from the user stores the brightness directly and turns off
        // system brightness.
        activity.onProgressChanged(brightness, 120, true);
        assertEquals(120, ReadSetting.getInstance().getBrightness());
        assertTrue(!ReadSetting.getInstance().isSystemBrightness());

        // The rotation button toggles between landscape and portrait.
        activity.menuPanel.findViewById(R.id.button_rotaion).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.menuPanel.findViewById(R.id.button_rotaion).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Switching to night theme must keep the reading position from the earlier turn: chapter
        // 0, page 1.
        activity.menuPanel.findViewById(R.id.button_mode).performClick();
        assertTrue(ReadSetting.getInstance().isNightTheme());
        assertEquals(0, reader(activity).getCurChapter().chapterIndex);
        assertEquals(1, reader(activity).getCurPageIdx());
    }

    @Test
    public void autoPageTurnAdvancesUntilLeft() throws Exception {
        ContentActivity activity = open();
        // At speed 20, 3.2 seconds of main-looper time give exactly one auto turn, from page 0 to
        // page 1.
        ReadSetting.getInstance().setRefreshSpeed(20);
        activity.startAutoRefresh();
        assertTrue(reader(activity) instanceof AutoRefreshReaderView);
        ShadowLooper.idleMainLooper(3200, TimeUnit.MILLISECONDS);
        assertEquals(1, reader(activity).getCurPageIdx());

        // A tap opens the speed dialog, which holds the turning until it closes.
        View view = (View) reader(activity);
        // A tap in the middle during auto turning opens the speed dialog instead of the menu.
        tap(view, view.getWidth() / 2, view.getHeight() / 2);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is open, 4 seconds pass with no turn.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(1, reader(activity).getCurPageIdx());
        // Decelerate lowers the speed by one step: 20 becomes 19.
        dialog.findViewById(R.id.text_view_decelerate).performClick();
        assertEquals(19, ReadSetting.getInstance().getRefreshSpeed());
        // Exit brings back the normal horizontal view at the same page, and no further turns
        // happen afterwards.
        dialog.findViewById(R.id.text_view_exit).performClick();
        assertTrue(reader(activity) instanceof HorizontalReaderView);
        assertEquals(1, reader(activity).getCurPageIdx());
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(1, reader(activity).getCurPageIdx());
    }

    @Test
    public void chapterListPopupJumpsToTheChosenChapter() throws Exception {
        ContentActivity activity = open();
        // The chapter-list button must show a ChapterBookmarkPopup with the chapter list inside a
        // pull-to-refresh view.
        activity.onClick(viewWithId(activity, R.id.button_chapter_list));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ChapterBookmarkPopup && popup.isShowing());
        ListView list = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.listView_chapter))
                .getRefreshableView();
        // A row's position in the list can differ from its item id. The loop therefore finds the
        // row whose id is 2, the chapter index, and clicks it with that id.
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == 2) {
                row = i;
            }
        }
        list.performItemClick(null, row, 2);
        waitForChapter(activity, 2);
        assertEquals(0, reader(activity).getCurPageIdx());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void pastTheLastChapterTheEndPageOpens() throws Exception {
        ContentActivity activity = open();
        // The test jumps to the last chapter and turns to its last page, so the next turn runs
        // past the end of the book.
        activity.getContentManager().jumpToChapter(2);
        waitForChapter(activity, 2);
        ReaderView view = reader(activity);
        while (view.getCurPageIdx() < view.getTotalPageNum() - 1) {
            activity.turnPageNext();
            settle(activity);
        }
        final ContentActivity a = activity;
        activity.turnPageNext();
        // computeScroll is called on each poll to move the drawer's opening animation forward. The
        // end page is the right drawer, and the chapter stays 2.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                a.drawerLayout.computeScroll();
                return a.drawerLayout.isDrawerOpen(Gravity.RIGHT);
            }
        });
        assertEquals(2, view.getCurChapter().chapterIndex);

        // The end page suggests the other sample books and leads back to the shelf.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.layout_suggest).getVisibility() == View.VISIBLE;
            }
        });
        ViewGroup books = (ViewGroup) a.findViewById(R.id.layout_suggest_books);
        assertEquals(2, books.getChildCount());
        // The books of a batch share the row side by side.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Equal widths and tops mean the two books are laid out side by side in one row.
        assertEquals(books.getChildAt(0).getWidth(), books.getChildAt(1).getWidth());
        assertEquals(books.getChildAt(0).getTop(), books.getChildAt(1).getTop());
        // Moving to a chapter, as a source picked there does, closes the end page.
        a.getContentManager().jumpToChapter(0);
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                a.drawerLayout.computeScroll();
                return !a.drawerLayout.isDrawerOpen(Gravity.RIGHT);
            }
        });
        // The shelf button starts MainActivity and finishes the reader.
        a.findViewById(R.id.btn_bookshelf).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chapterThatCannotBeFetchedShowsTheErrorView() throws Exception {
        ContentActivity activity = open();
        // The server is stopped before the jump, so fetching chapter 2 fails.
        server.stop();
        activity.getContentManager().jumpToChapter(2);
        final View content = activity.findViewById(android.R.id.content);
        final String message = activity.getString(R.string.network_error_and_refresh);
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(content, message) != null;
            }
        });
        TextView tip = (TextView) findText(content, message);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The whole message fits its view.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The laid-out text height must fit inside the view's height minus padding, so no line of
        // the message is cut off.
        assertTrue(tip.getLayout().getHeight() <= tip.getHeight() - tip.getTotalPaddingTop() - tip.getTotalPaddingBottom());
        // A failed fetch still moves the current chapter index to the one asked for.
        assertEquals(2, activity.getContentManager().getCurChapterIndex());

        // After day/night rebuilds the screen, a later failure shows on the new one.
        activity.showMenu();
        activity.menuPanel.findViewById(R.id.button_mode).performClick();
        activity.getContentManager().jumpToChapter(1);
        // The content view is looked up again because the mode switch rebuilt the screen. The
        // error must appear on the new view tree.
        final View rebuilt = activity.findViewById(android.R.id.content);
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(rebuilt, message) != null;
            }
        });
    }

    private static View findText(View root, String text) {
        // Depth-first search for the first shown TextView whose text equals the target.
        // contentEquals compares against any CharSequence, styled text included. It returns null
        // if no view matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fontSettingListsTheFontsWithTheSystemFontInUse() throws Exception {
        ContentActivity activity = open();
        // The font-setting button starts FontSettingActivity, which is built from the captured
        // intent.
        activity.onClick(viewWithId(activity, R.id.button_font_setting));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontSettingActivity.class.getName(), intent.getComponent().getClassName());
        FontSettingActivity fonts = Robolectric.buildActivity(FontSettingActivity.class, intent).setup().get();
        ListView list = (ListView) fonts.findViewById(R.id.font_setting_list);
        // Footer rows are left out of the count, leaving 22 font entries.
        assertEquals(22, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("系统字体", ((TextView) row.findViewById(R.id.font_name)).getText().toString());
        assertEquals("使用中", ((TextView) row.findViewById(R.id.btn)).getText().toString());
        // A font not on the device is offered for download.
        View other = list.getAdapter().getView(1, null, list);
        assertEquals("下载", ((TextView) other.findViewById(R.id.btn)).getText().toString());
        // Its button queues the font file with the system download manager, and the list binds again.
        list.getChildAt(1).findViewById(R.id.btn).performClick();
        // Idling the looper lets the click's queued work and the list's rebind run before the
        // download requests are counted.
        ShadowLooper.idleMainLooper();
        DownloadManager downloads = (DownloadManager) fonts.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void leavingABookFromTheWebOffersTheShelf() throws Exception {
        Activity host = ShelfTestSupport.startApp(server).get();
        // This opens the book as if from a web page. The final true flag is what makes leaving the
        // book ask about the shelf.
        ContentActivity.startFromUrl(host, "1001", "SO", "", true);
        controller = Robolectric.buildActivity(ContentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final ContentActivity activity = controller.get();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader(activity).getCurChapter() != null;
            }
        });
        // Back does not finish here. It shows a dialog first, and its OK button adds the book to
        // the shelf and then finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!activity.isFinishing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        assertTrue(BookshelfManager.getInstance().isInBookshelf("1001"));
        assertTrue(activity.isFinishing());
    }

    private static void touch(View view, int action, long downTime, int x, int y) {
        // Every event of one gesture shares downTime, so the view treats down, move and up as a
        // single touch. Each event is recycled after it is dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, int x, int y) {
        // A tap is a down and an up at the same point with no moves between them.
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x, y);
        touch(view, MotionEvent.ACTION_UP, down, x, y);
    }

    @Test
    public void tapsAndACurlDragTurnPagesAndTheMiddleOpensTheMenu() throws Exception {
        ContentActivity activity = open();
        View view = (View) reader(activity);
        int w = view.getWidth();
        int h = view.getHeight();
        // A tap 10 px from the right edge turns forward one page, and one 10 px from the left edge
        // turns back.
        tap(view, w - 10, h / 2);
        settle(activity);
        assertEquals(1, reader(activity).getCurPageIdx());
        tap(view, 10, h / 2);
        settle(activity);
        assertEquals(0, reader(activity).getCurPageIdx());

        // The curl animation is on from here. The drag starts 10 px from the right edge and moves
        // left in 30 px steps, 16 ms apart, before lifting at x 10. That is a long, quick drag,
        // and it turns to page 1.
        ReadSetting.getInstance().setAnimationType(ReadSetting.AnimationType.Fangzhen);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, w - 10, h / 2);
        for (int x = w - 40; x > 10; x -= 30) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_MOVE, down, x, h / 2);
        }
        touch(view, MotionEvent.ACTION_UP, down, 10, h / 2);
        settle(activity);
        assertEquals(1, reader(activity).getCurPageIdx());

        // a short slow drag springs back
        down = SystemClock.uptimeMillis();
        // This drag covers 30 px in 2 px steps, with 100 ms of idle before each step and once more
        // before lifting. That makes it slow and short, so the page stays at 1.
        touch(view, MotionEvent.ACTION_DOWN, down, w - 10, h / 2);
        for (int x = w - 12; x >= w - 40; x -= 2) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            touch(view, MotionEvent.ACTION_MOVE, down, x, h / 2);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_UP, down, w - 40, h / 2);
        settle(activity);
        assertEquals(1, reader(activity).getCurPageIdx());

        // A tap in the centre opens the menu instead of turning.
        tap(view, w / 2, h / 2);
        assertTrue(activity.menuPanel.isShowing());
    }

    @Test
    public void changingTheSourceKeepsTheChapter() throws Exception {
        ContentActivity activity = open();
        // The reader is moved to chapter 1 first, so the test can show that the source change
        // keeps that chapter.
        activity.getContentManager().jumpToChapter(1);
        waitForChapter(activity, 1);
        final String mirror = server.baseUrl() + "/site/b/book/1001/";
        activity.getContentManager().onSourceSelected(mirror, null);
        final ContentActivity a = activity;
        // The switch counts as done once the chapter's URL is on the mirror site and no loading
        // dialog shows.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                settle(a);
                Book.ChapterMeta meta = a.getContentManager().getCurChapterMeta();
                return meta != null && meta.url.contains("/site/b/") && (a.loadingDialog == null || !a.loadingDialog.isShowing());
            }
        });
        assertEquals(1, reader(activity).getCurChapter().chapterIndex);
        assertTrue(pageText(reader(activity)).startsWith("第二章 河对岸"));

        // The reading chapter can be read from another site's page; the list stays on the source.
        String page = server.baseUrl() + "/site/book/1001/2.html";
        // Passing only a ChapterSource reads this chapter from another site's page. The read
        // record takes that source's chapter id, "other-2", while the chapter list's URL and index
        // stay on the mirror.
        activity.getContentManager().onSourceSelected(null,
                new SourceListDialog.ChapterSource("other-2", "1", "示例书站", "第二章 河对岸", page));
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                settle(a);
                return "other-2".equals(ReaderSession.getReadRecord().getCid());
            }
        });
        assertTrue(pageText(reader(activity)).startsWith("第二章 河对岸"));
        assertTrue(activity.getContentManager().getCurChapterMeta().url.contains("/site/b/"));
        assertEquals(1, activity.getContentManager().getCurChapterIndex());
    }

    /** Opens the reader menu, then its top-right item list, and picks item pos. */
    private static void pickMenuItem(ContentActivity activity, int pos) {
        // The item views in the list dialog are looked up by id equal to their position, so pos
        // serves as the view id.
        activity.showMenu();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        activity.menuPanel.findViewById(R.id.btn_menu_actionbar).performClick();
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(pos).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void menuLinksOpenTheIntroPageAndTheChapterOnItsSite() throws Exception {
        ContentActivity activity = open();
        // Item 1 opens the book's intro page with the book id.
        pickMenuItem(activity, 1);
        Intent intro = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intro.getComponent().getClassName());
        assertEquals("1001", intro.getStringExtra("id"));

        // Item 2 opens the current chapter, index 0, on its site, where the page is 1.html.
        pickMenuItem(activity, 2);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscoverWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/site/book/1001/1.html", web.getStringExtra("url"));
    }

    @Test
    public void localModeOffersUpdateModeForAChapterNotCached() throws Exception {
        ContentActivity activity = open();
        // With local mode on, going past the last page of chapter 0 needs chapter 1 from the
        // cache.
        ReaderSession.getReadRecord().updateLocalMode(true);
        ReaderView view = reader(activity);
        while (view.getCurPageIdx() < view.getTotalPageNum() - 1) {
            activity.turnPageNext();
            settle(activity);
        }
        // Chapter 1 is not cached, so the turn shows a notice and the reader stays on chapter 0.
        activity.turnPageNext();
        View content = activity.findViewById(android.R.id.content);
        View notice = findText(content, activity.getString(R.string.chapter_not_cached_in_local_mode));
        assertEquals(0, reader(activity).getCurChapter().chapterIndex);

        // Clicking the notice leaves local mode and loads chapter 1 from its start.
        notice.performClick();
        waitForChapter(activity, 1);
        assertTrue(!ReaderSession.getReadRecord().isLocalMode());
        assertEquals(0, reader(activity).getCurPageIdx());
    }

    @Test
    public void scrollAndNoAnimationViewsTakeOverThePage() throws Exception {
        ContentActivity activity = open();
        activity.turnPageNext();
        settle(activity);

        // The new animation type takes effect after a pause and resume, which swaps in a
        // VerticalReaderView on the same page.
        ReadSetting.getInstance().setAnimationType(ReadSetting.AnimationType.Shangxia);
        controller.pause().resume();
        assertTrue(reader(activity) instanceof VerticalReaderView);
        assertEquals(1, reader(activity).getCurPageIdx());
        // A volume-down key press turns forward one page, from 1 to 2.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(2, reader(activity).getCurPageIdx());

        // With no animation, a NoneReaderView takes over on page 2.
        ReadSetting.getInstance().setAnimationType(ReadSetting.AnimationType.None);
        controller.pause().resume();
        assertTrue(reader(activity) instanceof NoneReaderView);
        assertEquals(2, reader(activity).getCurPageIdx());
        View view = (View) reader(activity);
        // A tap near the left edge turns back to page 1.
        tap(view, 10, view.getHeight() / 2);
        assertEquals(1, reader(activity).getCurPageIdx());
    }
}
