/*
 * Robolectric tests that drive the local .txt reader activity from opening a file through paging,
 * bookmarking and moving around with its menu dialog and chapter popup. Each test writes a
 * generated book into a temporary folder and opens the reader with an intent. It then polls
 * through SearchTestServer.waitFor until the asynchronous work has finished. open waits for the
 * controller and the first chapter. waitForPage draws the reader until any page-turn animation
 * stops and the wanted chapter and page are showing. Results are read back from LocalBookStore and
 * the ReadSetting singleton, which reset clears before and after every test.
 */
package com.zalratec.localreader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.ReaderApplication;
import com.zalratec.activity.BaseActivity;
import com.zalratec.control.DisposableResManager;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.view.ReaderView;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening a .txt in the local reader: the import behind the loading dialog, paging with progress
 * saved, a bookmark and the chapter/bookmark list to jump away and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookReaderTest {
    /**
     * Gives each test a fresh directory that is removed afterwards, so book files never carry over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test, so the store, its database and the static settings
     * start clean even if an earlier test left them changed.
     */
    @Before
    @After
    public void reset() throws Exception {
        LocalTestSupport.resetStore();
        // settings and the page factory are static too; the menu test changes them
        StubServer.reset(ReadSetting.class, ChapterPageFactory.class, DisposableResManager.class);
    }

    /**
     * The reader view is taken to be the first child of the view_reader frame; the cast fails if
     * anything else is placed first.
     */
    private static ReaderView readerView(LocalBookReaderActivity activity) {
        return (ReaderView) ((FrameLayout) activity.findViewById(R.id.view_reader)).getChildAt(0);
    }

    /** Page turns animate frame by frame as the view draws; draw until the turn has ended. */
    private static void settle(ReaderView reader) {
        View view = (View) reader;
        // Bitmap.createBitmap rejects a zero width or height, which a view that has not been laid
        // out reports, so each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.RGB_565));
        // Capped at 200 frames per call so a turn that never ends cannot loop forever; the
        // surrounding waitFor keeps polling instead.
        for (int i = 0; i < 200 && reader.isPageTurning(); i++) {
            view.draw(canvas);
        }
    }

    private static void waitForPage(final ReaderView view, final int chapter, final int page) throws Exception {
        // Settling inside the condition advances any running turn on each poll before the chapter
        // and page are compared.
        SearchTestServer.waitFor(() -> {
            settle(view);
            return view.getCurChapter().chapterIndex == chapter && view.getCurPageIdx() == page;
        });
    }

    private LocalBookReaderActivity open(Intent intent) throws Exception {
        final LocalBookReaderActivity activity = Robolectric.buildActivity(LocalBookReaderActivity.class, intent).setup().get();
        // The book is imported behind a loading dialog, so readerController and the current
        // chapter only appear later; polling keeps them from being read too early.
        SearchTestServer.waitFor(() -> activity.readerController != null && readerView(activity).getCurChapter() != null);
        return activity;
    }

    @Test
    public void openPageBookmarkAndJumpBack() throws Exception {
        // Three chapters of 80 lines each, stored as GBK so the import has to handle a file that
        // is not UTF-8.
        File file = LocalTestSupport.write(tmp.getRoot(), "书.txt", LocalTestSupport.book("书", 3, 80), "GBK");
        // the downloads screen opens a downloaded .txt this way
        LocalBookBrowseActivity from = Robolectric.buildActivity(LocalBookBrowseActivity.class).setup().get();
        LocalBookReaderActivity.launchWithFile(from, file);
        // Robolectric only records the started intent; open builds the reader from it by hand.
        Intent intent = shadowOf(from).getNextStartedActivity();
        final LocalBookReaderActivity activity = open(intent);
        final ReaderView view = readerView(activity);
        int bid = activity.readerController.getBook().getBid();
        // 4 chapters: chapter 0 for the book-name line plus the three 第N章 chapters.
        assertEquals(4, activity.readerController.getChapterCount());
        assertEquals(0, activity.readerController.getBook().getImportStatus());

        // chapter 0 is the book name alone; the next page is chapter 1's first page, then its second
        activity.turnPageNext();
        waitForPage(view, 1, 0);
        activity.turnPageNext();
        waitForPage(view, 1, 1);
        // The position read straight from the store shows that a turn saves the chapter and page,
        // here chapter 1, page 1.
        DBLocalBook saved = LocalBookStore.getInstance().getBook(bid);
        assertEquals(1, saved.getChapterIndex());
        assertEquals(1, saved.getPageIndex());

        // bookmark this page from the menu's top bar
        activity.showMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The bookmark lands on the page in view, so its cidx is 1 and findBookmarkOnPage finds
        // it.
        menu.findViewById(R.id.btn_bookmark).performClick();
        List<DBLocalBookMark> marks = LocalBookStore.getInstance().getMarks(bid);
        assertEquals(1, marks.size());
        assertEquals(1, marks.get(0).getCidx());
        assertNotNull(activity.findBookmarkOnPage());

        // go to chapter 3 through the chapter list
        activity.showMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_chapter_list).performClick();
        PopupWindow popup = shadowOf(ReaderApplication.getInstance()).getLatestPopupWindow();
        ListView chapters = (ListView) popup.getContentView().findViewById(R.id.local_list_chapter);
        // List position 3 maps to chapter index 3 because chapter 0 is listed too.
        chapters.performItemClick(null, 3, 3);
        waitForPage(view, 3, 0);
        // The only bookmark is in chapter 1, so none is found on chapter 3's page.
        assertNull(activity.findBookmarkOnPage());

        // and back through the bookmark list
        activity.showMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_chapter_list).performClick();
        popup = shadowOf(ReaderApplication.getInstance()).getLatestPopupWindow();
        // The tab is switched first; the only bookmark sits at position 0 and leads back to
        // chapter 1, page 1.
        popup.getContentView().findViewById(R.id.local_tab_bookmark).performClick();
        ListView bookmarks = (ListView) popup.getContentView().findViewById(R.id.local_list_bookmark);
        bookmarks.performItemClick(null, 0, 0);
        waitForPage(view, 1, 1);
        assertNotNull(activity.findBookmarkOnPage());

        // another book opened while the reader is open lists its own chapters
        File other = LocalTestSupport.write(tmp.getRoot(), "另一本.txt", LocalTestSupport.book("另一本", 1, 80), "GBK");
        LocalBookReaderActivity.launchWithFile(from, other);
        // onNewIntent is called on the running activity with the second started intent, as when a
        // file is opened while the reader is already showing.
        activity.onNewIntent(shadowOf(from).getNextStartedActivity());
        // 2 chapters: the name chapter plus the second book's single 第N章 chapter.
        SearchTestServer.waitFor(() -> activity.readerController.getChapterCount() == 2 && readerView(activity).getCurChapter() != null);
        activity.showMenu();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_chapter_list).performClick();
        popup = shadowOf(ReaderApplication.getInstance()).getLatestPopupWindow();
        // A count of 2 rather than 4 shows the chapter list was rebuilt for the new book.
        assertEquals(2, ((ListView) popup.getContentView().findViewById(R.id.local_list_chapter)).getAdapter().getCount());
    }

    @Test
    public void menuChangesFontColourModeAndNight() throws Exception {
        File file = LocalTestSupport.write(tmp.getRoot(), "书.txt", LocalTestSupport.book("书", 1, 30), "UTF-8");
        Intent intent = new Intent(ReaderApplication.getInstance(), LocalBookReaderActivity.class);
        intent.putExtra("filepath", file.getAbsolutePath());
        // Set before the activity is built, so the value is already in place when the reader
        // starts.
        ReadSetting.getInstance().setShowReadGuide(false);
        LocalBookReaderActivity activity = open(intent);
        ReadSetting setting = ReadSetting.getInstance();
        activity.showMenu();
        Dialog menu = ShadowDialog.getLatestDialog();
        // The night button's icon and its label both fit into the bar.
        TextView mode = (TextView) menu.findViewById(R.id.button_mode);
        // The bar is measured at an exact 1080-pixel width with unbounded height. The button's
        // measured height must then cover its top compound padding, which holds the icon, plus its
        // text layout, so that neither is cut off.
        menu.findViewById(R.id.layout_bottom_actionbar).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        assertTrue(mode.getMeasuredHeight() >= mode.getCompoundPaddingTop() + mode.getLayout().getHeight());

        menu.findViewById(R.id.button_setting).performClick();
        // The settings button shows toolbar_content before the font and colour controls are used.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.toolbar_content).getVisibility());
        int font = setting.getFontSizeLevel();
        menu.findViewById(R.id.button_inc_font).performClick();
        assertEquals(font + 1, setting.getFontSizeLevel());
        menu.findViewById(R.id.read_mode_ink).performClick();
        // Picking the ink colour mode leaves the night theme off; the mode button then switches it
        // on.
        assertEquals(ReadSetting.ColorMode.INK, setting.getColorMode());
        assertFalse(setting.isNightTheme());
        menu.findViewById(R.id.button_mode).performClick();
        assertTrue(setting.isNightTheme());

        // the brightness slider takes over from the system brightness
        activity.onProgressChanged((SeekBar) menu.findViewById(R.id.seek_bar_brightness), 120, true);
        assertEquals(120, setting.getBrightness());
        assertFalse(setting.isSystemBrightness());
        assertFalse(menu.findViewById(R.id.button_system_brightness).isSelected());

        // Back closes the open menu and stays in the book.
        activity.showMenu();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The back key goes to the dialog itself; it must dismiss the menu while the activity
        // keeps running.
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shown.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textHandedOverByAnotherAppOpens() throws Exception {
        File file = LocalTestSupport.write(tmp.getRoot(), "shared.txt", LocalTestSupport.book("分享", 2, 5), "UTF-8");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "text/plain");
        // The first activity matching a text/plain view intent must be the reader, so another app
        // handing over a text file reaches it.
        List<ResolveInfo> handlers = ReaderApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(LocalBookReaderActivity.class.getName(), handlers.get(0).activityInfo.name);

        LocalBookReaderActivity activity = open(intent);
        DBLocalBook book = LocalBookStore.getInstance().findBookByFile(file);
        assertEquals(book.getBid(), activity.readerController.getBook().getBid());
        // After opening, the current chapter is the name chapter, titled with the book's first
        // line.
        assertEquals("分享", activity.readerController.getCurrentChapter().getTitle());
    }

    @Test
    public void emptyFileClosesTheLoadingDialogWithAMessage() throws Exception {
        // A lone newline leaves no book text at all.
        File file = LocalTestSupport.write(tmp.getRoot(), "empty.txt", "\n", "UTF-8");
        Intent intent = new Intent(ReaderApplication.getInstance(), LocalBookReaderActivity.class);
        intent.putExtra("filepath", file.getAbsolutePath());
        final LocalBookReaderActivity activity = Robolectric.buildActivity(LocalBookReaderActivity.class, intent).setup().get();
        // The failure toast shows that the import ended in an error.
        SearchTestServer.waitFor(() -> ReaderApplication.getInstance().getString(R.string.message_read_fail)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Idling the main looper for one second lets any work posted with a delay run before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // loadingDialog is a private field of BaseActivity, read by reflection because the test
        // has no other handle on it.
        Dialog loading = (Dialog) LocalTestSupport.field(activity, BaseActivity.class, "loadingDialog");
        assertFalse(loading.isShowing());
    }
}
