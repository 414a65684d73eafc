/*
 * Drives MainActivity's bookshelf under Robolectric against a StubServer. Each test seeds online
 * books, local books and saved web pages, then starts the app through ShelfTestSupport, which runs
 * the splash screen, opens the main screen it launches and waits for the shelf to settle. Tests
 * read the shelf back as the comma-joined names from the grid adapter and check the order, the
 * hiding of secret items, the more-menu labels and the activities a tap starts. The managers and
 * settings behind the shelf are static, so setUp resets them and tearDown closes the activity
 * before the server stops.
 */
package com.zalratec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.shuqi.cont1.R;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.WebPageManager;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.widget.GridView;
import com.utils.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab as the app starts it: what it shows and in which order, the view modes, the
 * lock, the edit mode, the filter and opening an item.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfBookshelfTest {
    /**
     * A new server for each test; startApp points the app at it before the splash screen is built.
     */
    private StubServer server;
    /**
     * Stays null until start() runs, which is why tearDown checks it before walking the lifecycle
     * down.
     */
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        // Replaces the static managers, releases the database helper and restores the Config
        // defaults (grid view on, hiding off, no PIN, a limit of 200), so no earlier test's books
        // or settings reach this one.
        ShelfTestSupport.reset();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        if (app != null) {
            // Winds the activity down while the server it talks to is still up.
            app.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * startApp returns only after the first shelf load and the sync that follows it have finished,
     * so callers can read the shelf right away.
     */
    private MainActivity start() throws Exception {
        app = ShelfTestSupport.startApp(server);
        return app.get();
    }

    /**
     * Builds the path from the name, for example "/sdcard/X.txt", and sets a fixed last-read time
     * of 1000 ms after the epoch.
     */
    private static void addLocalBook(String name) {
        DBLocalBook book = new DBLocalBook();
        book.setBname(name);
        book.setBookPath("/sdcard/" + name + ".txt");
        book.setLastReadTime(new Date(1000L));
        LocalBookStore.getInstance().addBook(book);
    }

    @Test
    public void shelfShowsOnlineBooksLatestReadFirstThenLocalBooksThenPages() throws Exception {
        // Read times 100 and 200, so the book added second is expected first.
        ShelfTestSupport.addBook("2001", "旧书", 100);
        ShelfTestSupport.addBook("2002", "新书", 200);
        addLocalBook("本地书");
        WebPageManager.getInstance().recordPage("http://127.0.0.1/page", "网页");

        MainActivity main = start();

        // Online books come newest read first (200 before 100), then the local book, then the
        // saved page.
        assertEquals("新书,旧书,本地书,网页", ShelfTestSupport.names(main));
    }

    @Test
    public void syncAfterTheFirstLoadFetchesNewestChaptersAndCountsUpdatedBooks() throws Exception {
        // The record starts at chapter index 0 with read timestamp 100 and is saved before start,
        // so the sync after the first load works from this stored state.
        DBReadRecord record = ShelfTestSupport.addBook("1001", "青石镇的灯笼", 100);
        record.updateChapter(0, "1001-0", "第一章 老铺子", "127.0.0.1");
        record.setSrcInfo("SO");
        record.setReadTimestamp(100);
        record.save();

        MainActivity main = start();

        // A chapter count above 1 shows the sync took the newest chapters from the server, and the
        // one book that changed gives an update count of 1.
        assertTrue(BookCacheManager.getInstance().getBookMeta("1001").getSiteChn() > 1);
        assertEquals(1, main.bookShelfFragment.bookshelf.getUpdateNum());
    }

    @Test
    public void viewModeItemSwitchesBetweenCoversAndListAndItsLabelFollows() throws Exception {
        ShelfTestSupport.addBook("2001", "书一", 100);
        MainActivity main = start();
        GridView grid = ShelfTestSupport.grid(main);
        // reset() leaves grid view on, so the shelf has several columns and menu item 0 offers the
        // list view.
        assertTrue(grid.getColumnCount() > 1);
        assertEquals(R.string.menu_viewmode_list, main.moreMenuItems[0]);

        main.showMoreMenu();
        // Item 0 is chosen through the shown menu's listener, as a tap would.
        new MainMenuItemListener(main).onItemSelected(0);

        assertFalse(Config.useGridView);
        // The same grid object drops to one column and the label now offers the grid view.
        assertEquals(1, grid.getColumnCount());
        assertEquals(R.string.menu_viewmode_grid, main.moreMenuItems[0]);
    }

    /**
     * Each digit selects its key by c - '0', so '3' gives index 3 and clicks btn_password_3. Only
     * digits are valid here, since any other character falls outside the ten keys.
     */
    private static void typePin(Dialog dialog, String pin) {
        int[] keys = {R.id.btn_password_0, R.id.btn_password_1, R.id.btn_password_2, R.id.btn_password_3, R.id.btn_password_4,
                R.id.btn_password_5, R.id.btn_password_6, R.id.btn_password_7, R.id.btn_password_8, R.id.btn_password_9};
        for (char c : pin.toCharArray()) {
            dialog.findViewById(keys[c - '0']).performClick();
        }
    }

    @Test
    public void lockHidesSecretBooksAndThePinShowsThemAgain() throws Exception {
        ShelfTestSupport.addBook("2001", "公开书", 100);
        DBReadRecord secret = ShelfTestSupport.addBook("2002", "私密书", 200);
        secret.setSecret(true);
        secret.save();
        WebPageManager.getInstance().recordPage("http://127.0.0.1/page", "私密网页");
        // After one recorded page, listPages(false) holds just that page at index 0, and it is
        // marked secret by its id.
        WebPageManager.getInstance().setPageSecret(WebPageManager.getInstance().listPages(false).get(0).getId(), true);
        MainActivity main = start();
        // The shelf starts unlocked, so the secret book (read at 200) leads and the secret page is
        // listed.
        assertEquals("私密书,公开书,私密网页", ShelfTestSupport.names(main));

        // The first toggle locks with no PIN asked. waitForShelf lets the reload finish before the
        // names are read.
        main.toggleLock();
        ShelfTestSupport.waitForShelf(main);
        assertEquals("公开书", ShelfTestSupport.names(main));
        // Menu item 4 follows the lock state and now offers unlocking.
        assertEquals(R.string.menu_unlock_show, main.moreMenuItems[4]);

        // No PIN yet: the first unlock sets one, typed twice.
        main.toggleLock();
        // The PIN dialog opened by that toggle. The same four digits typed twice set the PIN and
        // unlock.
        Dialog dialog = ShadowDialog.getLatestDialog();
        typePin(dialog, "1234");
        typePin(dialog, "1234");
        ShelfTestSupport.waitForShelf(main);
        assertEquals("私密书,公开书,私密网页", ShelfTestSupport.names(main));
        assertEquals(R.string.menu_lock_hideen, main.moreMenuItems[4]);

        // Lock again and ask to unlock. With a PIN set, a single entry is checked.
        main.toggleLock();
        ShelfTestSupport.waitForShelf(main);
        main.toggleLock();
        typePin(dialog, "4321");
        ShelfTestSupport.waitForShelf(main);
        assertEquals("a wrong PIN keeps them hidden", "公开书", ShelfTestSupport.names(main));
        // The right PIN typed after the wrong one still unlocks.
        typePin(dialog, "1234");
        ShelfTestSupport.waitForShelf(main);
        assertEquals("私密书,公开书,私密网页", ShelfTestSupport.names(main));
    }

    /** The cover cell showing the shelf item at the given index. */
    private static View cell(GridView grid, int index) {
        // Walks each row of the grid and each cell in it, matching the Integer stored under
        // view_key_tag against the item index. Children that are not ViewGroups are skipped.
        for (int r = 0; r < grid.getChildCount(); r++) {
            View row = grid.getChildAt(r);
            if (row instanceof ViewGroup) {
                ViewGroup cells = (ViewGroup) row;
                for (int c = 0; c < cells.getChildCount(); c++) {
                    if (Integer.valueOf(index).equals(cells.getChildAt(c).getTag(R.id.view_key_tag))) {
                        return cells.getChildAt(c);
                    }
                }
            }
        }
        // A missing cell fails the test here instead of returning null to a click.
        throw new AssertionError("no cell for item " + index);
    }

    @Test
    public void editModeRemovesTheSelectedBooksAndBackLeavesIt() throws Exception {
        ShelfTestSupport.addBook("2001", "留下", 100);
        ShelfTestSupport.addBook("2002", "移出", 200);
        MainActivity main = start();
        GridView grid = ShelfTestSupport.grid(main);

        // Index 0 is the book read at 200. A long press enters edit mode with it selected, and
        // delete removes it from the stored shelf as well as the view.
        cell(grid, 0).performLongClick();
        assertEquals(View.VISIBLE, main.editPanel.getVisibility());
        main.editPanel.findViewById(R.id.shelf_edit_delete).performClick();

        assertEquals("留下", ShelfTestSupport.names(main));
        assertFalse(BookshelfManager.getInstance().isInBookshelf("2002"));
        assertTrue(BookshelfManager.getInstance().isInBookshelf("2001"));

        // A condition that is already true runs the main looper once for 50 ms, so the redraw
        // after the delete lands before the cell is looked up again.
        ShelfTestSupport.waitFor(() -> true);
        // In edit mode a click selects the remaining book, and the secret button marks its stored
        // record secret.
        cell(grid, 0).performClick();
        main.editPanel.findViewById(R.id.shelf_edit_secret).performClick();
        assertTrue(BookshelfManager.getInstance().findRecordById("2001").getSecret());

        // While edit mode is open, Back closes it instead of finishing the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.editPanel.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchBookFiltersTheShelfToThatBookAndBackShowsAll() throws Exception {
        ShelfTestSupport.addBook("2001", "书一", 100);
        ShelfTestSupport.addBook("2002", "书二", 200);
        MainActivity main = start();

        MainActivity.launchBook(main, "2001");
        // The pause and resume cycle the running activity before the test waits for the shelf
        // reload that shows only book 2001.
        app.pause().resume();
        ShelfTestSupport.waitForShelf(main);
        assertEquals("书一", ShelfTestSupport.names(main));

        // Back drops the filter, and the shelf again lists the newest read book first.
        main.onBackPressed();
        assertEquals("书二,书一", ShelfTestSupport.names(main));
    }

    @Test
    public void tappingAnItemOpensTheReaderTheLocalReaderOrTheBrowser() throws Exception {
        ShelfTestSupport.addBook("2001", "在线书", 100);
        addLocalBook("本地书");
        WebPageManager.getInstance().recordPage("http://127.0.0.1/page", "网页");
        // Set before start, so the shelf opens in list mode with one item per row, and positions
        // 0, 1 and 2 follow the shelf order: online book, local book, page.
        Config.useGridView = false;
        MainActivity main = start();
        GridView grid = ShelfTestSupport.grid(main);

        // The online book opens ContentActivity with its id in the "id" extra.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("id"));

        grid.performItemClick(null, 1, 1);
        assertEquals(LocalBookReaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The saved page opens the browser with its URL in the "url" extra.
        grid.performItemClick(null, 2, 2);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", intent.getStringExtra("url"));
    }
}
