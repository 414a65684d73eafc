package com.zalratec.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.WebPageManager;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.widget.GridView;
import com.utils.config.Config;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the shelf tests: a fresh database and settings for each test, books stored the
 * way the app stores them, and the app started from its launcher activity.
 */
public final class ShelfTestSupport {
    private ShelfTestSupport() {
    }

    /** The database helper, the managers and the settings are static; each test gets new ones. */
    public static void reset() throws Exception {
        // The field is private and static, so it is read by reflection; the old cache is released
        // before the managers are reset.
        Field cache = BookCacheManager.class.getDeclaredField("instance");
        cache.setAccessible(true);
        if (cache.get(null) != null) {
            ((BookCacheManager) cache.get(null)).release();
        }
        StubServer.reset(BookshelfManager.class, BookCacheManager.class, WebPageManager.class, LocalBookStore.class);
        releaseDatabase();
        // ReadSettings keeps its editor in a static field; it is cleared so no editor from an
        // earlier test carries over.
        Field editor = ReadSettings.class.getDeclaredField("editor");
        editor.setAccessible(true);
        editor.set(null, null);
        // Config fields are static; tests change them, so every reset restores these values.
        Config.useGridView = true;
        Config.secretHideFlag = false;
        Config.secretPasswords = "";
        Config.maxBookshelfCount = 200;
    }

    /** Releases the ORMLite helper however often it was taken, so the next app opens its own database. */
    public static void releaseDatabase() throws Exception {
        Field helper = OpenHelperManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // ORMLite counts each getHelper and frees the helper only when the count drops to 0. The
        // 50 releases cap the loop should the helper never be freed.
        for (int i = 0; i < 50 && helper.get(null) != null; i++) {
            OpenHelperManager.releaseHelper();
        }
        // Cleared even if 50 releases were not enough, so the next app opens a new database.
        helper.set(null, null);
    }

    /** Puts an online book on the shelf with its meta, last read at the given second. */
    static DBReadRecord addBook(String bid, String name, int readTime) {
        DBBookMeta meta = new DBBookMeta();
        // The source "src-" + bid is the same one addBook gets below, which ties the meta to the
        // shelf record.
        meta.setId(bid, "src-" + bid);
        meta.setName(name);
        meta.setAuthor("作者" + bid);
        meta.save();
        BookshelfManager.getInstance().addBook(bid, "src-" + bid);
        DBReadRecord record = BookshelfManager.getInstance().findRecordById(bid);
        // Set after addBook, so this is the last read time saved.
        record.setReadTimestamp(readTime);
        record.save();
        return record;
    }

    /** Starts the app as the launcher does: the splash, then the main screen it opens. */
    static ActivityController<MainActivity> startApp(StubServer server) throws Exception {
        // Points the app at the server before the splash runs, so its first requests go there.
        server.pointApp();
        final ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
        // An array, so the anonymous Callable can hand back the intent it finds.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so it is kept here for building the
                // main screen.
                next[0] = shadowOf(splash.get()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The main screen is built from the splash's own intent, so it gets the same extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        waitForShelf(main.get());
        return main;
    }

    /**
     * Waits until the shelf has loaded and the sync that follows the first load (300 ms later) has
     * finished and closed its header (1 s later).
     */
    static void waitForShelf(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // loadTask is null when no shelf load is running.
                return main.bookShelfFragment != null && main.bookShelfFragment.loadTask == null;
            }
        });
        // Advances past the 300 ms sync delay, so the sync has started before the second wait,
        // which then waits for it to end.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.bookShelfFragment != null && main.bookShelfFragment.loadTask == null
                        && main.bookShelfFragment.pullToRefreshList != null
                        && !main.bookShelfFragment.pullToRefreshList.isRefreshing();
            }
        });
    }

    static GridView grid(MainActivity main) {
        return main.bookShelfFragment.pullToRefreshList.getRefreshableView();
    }

    /** The names the shelf shows, in order. */
    static String names(MainActivity main) {
        GridView grid = grid(main);
        StringBuilder sb = new StringBuilder();
        // Reads the adapter, not the views, so items not laid out on screen are counted too.
        for (int i = 0; i < grid.getImgAdapter().getCount(); i++) {
            BookshelfManager.BookItem item = (BookshelfManager.BookItem) grid.getImgAdapter().getItem(i);
            sb.append(i == 0 ? "" : ",").append(item.meta.getName());
        }
        return sb.toString();
    }

    /** Clicks the first shown view under root whose text is the given text. */
    static boolean clickText(View root, String text) {
        // Skips a subtree whose root is not VISIBLE; each level checks only its own visibility.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the characters, so styled text matches as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs work posted to the main looper; the sleep below gives background threads
            // time.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // The condition is checked once more after the deadline before the test fails with
            // "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
