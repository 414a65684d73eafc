/*
 * Drives ContentActivity end to end, caching book 1001 from its menu panel against
 * SearchTestServer. setUp stops the cache thread, resets shared state, fakes a connected Wi-Fi
 * network, starts the server with its rules and grants permissions; tearDown destroys any reader
 * left alive and stops the server. openReader goes from the app's host activity to a loaded first
 * chapter. cacheAll and the tests then wait with CacheQueueTest.waitWithClock until three things
 * hold: the cache is complete, the activity has a new ContentManager, and the read record is in
 * local mode. The second test holds page downloads with a latch so it can turn a page mid-download
 * and check the book stays on the shelf.
 */
package com.zalratec.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.utils.extract.SearchTestServer;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheDownloadManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.CacheQueueTest;
import com.zalratec.control.ContentManager;
import com.zalratec.control.DisposableResManager;
import com.zalratec.session.ReaderSession;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.view.ReaderView;
import com.shuqi.cont1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Caching the open book from the reader: download button, "all chapters", progress in the reader,
 * local mode when done; recache; then the book reads with the server gone and its offline copy is
 * cleared from the top bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheReaderTest {
    /**
     * Kept so tearDown can pause, stop and destroy a reader that the test left running.
     */
    private ActivityController<ContentActivity> controller;

    @Before
    public void setUp() throws Exception {
        CacheQueueTest.stopCacheThread();
        ShelfTestSupport.reset();
        StubServer.reset(ReadSetting.class, ChapterPageFactory.class, DisposableResManager.class,
                CacheManager.class, CacheDownloadManager.class);
        // Clears the reader session's current book so a book opened by an earlier test is not
        // carried over.
        ReaderSession.setCurReadBook(null, null);
        // Sets a connected Wi-Fi network as the active one, so the app's connectivity checks find
        // a network before the server is started.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SearchTestServer.start();
        SearchTestServer.loadRules();
        // Granted up front, so the activities built later already hold these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Both guides are turned off so the tests do not have to get past them before reaching the
        // reader and the menu.
        ReadSetting.getInstance().setShowReadGuide(false);
        ReadSetting.getInstance().setShowCacheGuide(false);
    }

    @After
    public void tearDown() throws Exception {
        // The destroyed check keeps tearDown from driving the lifecycle of an activity that has
        // already gone.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        CacheQueueTest.stopCacheThread();
        SearchTestServer.stop();
        ReaderSession.setCurReadBook(null, null);
    }

    private static ReaderView reader(Activity activity) {
        // The reader is expected as the first child of the view_reader frame; the cast fails if
        // another view sits there.
        return (ReaderView) ((FrameLayout) activity.findViewById(R.id.view_reader)).getChildAt(0);
    }

    private static void openMenu(final ContentActivity activity) throws Exception {
        // a panel closed before slides out and then dismisses the dialog
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.menuPanel.isShowing();
            }
        });
        activity.showMenu();
        // Advances the main looper clock by 300 ms so the panel is showing before callers click
        // its buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private ContentActivity openReader() throws Exception {
        // ContentActivity.start only records its intent on the host's shadow, so the intent is
        // read back and used to build the real activity.
        Activity host = ShelfTestSupport.startApp(SearchTestServer.server).get();
        ContentActivity.start(host, "1001", "SO");
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(ContentActivity.class, intent).setup();
        final ContentActivity activity = controller.get();
        // Returns once the reader has a current chapter, so callers can rely on content being
        // loaded.
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader(activity).getCurChapter() != null;
            }
        });
        return activity;
    }

    /** Caches the whole book from the menu and waits for the reader to come back in local mode. */
    private static void cacheAll(final ContentActivity activity) throws Exception {
        // Captured so a later, different ContentManager shows that the reader was rebuilt after
        // caching.
        final ContentManager before = activity.getContentManager();
        openMenu(activity);
        activity.menuPanel.findViewById(R.id.btn_download).performClick();
        activity.menuPanel.findViewById(R.id.button_download_all).performClick();
        // The first wait also accepts an already complete cache, in case the download ends before
        // the progress bar is ever seen.
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.menuPanel.findViewById(R.id.progress_bar_book_downloading) != null
                        || BookshelfManager.getInstance().isBookCacheComplete("1001");
            }
        });
        // A complete cache alone is not enough here; the reader must also be rebuilt, in local
        // mode and showing a chapter before callers go on.
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BookshelfManager.getInstance().isBookCacheComplete("1001") && activity.getContentManager() != before
                        && ReaderSession.getReadRecord() != null && ReaderSession.getReadRecord().isLocalMode()
                        && reader(activity) != null && reader(activity).getCurChapter() != null;
            }
        });
    }

    @Test
    public void bookCachedFromTheReaderReadsInLocalModeAndIsCleared() throws Exception {
        final ContentActivity activity = openReader();

        cacheAll(activity);
        // Once the whole book is cached, its job is no longer held by CacheManager.
        assertFalse(CacheManager.getInstance().containsJob("1001"));

        // recache from the top bar: leaves local mode, offers the download again, caches anew
        openMenu(activity);
        activity.menuPanel.findViewById(R.id.btn_recache_book).performClick();
        // The recache button is expected to bring back the download-all option; the wait ends when
        // that button is present and shown.
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View all = activity.menuPanel.findViewById(R.id.button_download_all);
                return all != null && all.isShown();
            }
        });
        assertFalse(ReaderSession.getReadRecord().isLocalMode());
        // Captured again after the recache, so the next wait sees the rebuild caused by this
        // second download.
        final ContentManager before = activity.getContentManager();
        activity.menuPanel.findViewById(R.id.button_download_all).performClick();
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the reader is rebuilt once the job ends
                return activity.getContentManager() != before
                        && ReaderSession.getReadRecord().isLocalMode() && reader(activity).getCurChapter() != null;
            }
        });

        // offline: the next chapter comes from the local copy
        SearchTestServer.stop();
        activity.getContentManager().jumpToChapter(1);
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reader(activity).getCurChapter() != null && reader(activity).getCurChapter().chapterIndex == 1;
            }
        });
        // The check looks for a phrase from the server's chapter 1 text, confirming the stored
        // copy holds real content.
        assertTrue(reader(activity).getCurChapter().text.toString().contains("姑娘叫苏晚"));

        // clear the offline copy: confirm in the dialog, the book leaves local mode
        openMenu(activity);
        activity.menuPanel.findViewById(R.id.btn_clean_cached_data).performClick();
        // clickText returns whether it found and clicked the confirm label in the latest dialog's
        // views, so a missing button fails here.
        assertTrue(ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.confirm)));
        assertFalse(ReaderSession.getReadRecord().isLocalMode());
        // The record is reread from BookshelfManager, which must now show cache status 0 and no
        // stored chapters.
        assertEquals(0, BookshelfManager.getInstance().findRecordById("1001").getCacheStatus());
        assertFalse(BookCacheManager.getInstance().isBookCached("1001"));
    }

    private static void turnPage(ContentActivity activity) {
        activity.turnPageNext();
        // Settling after the turn lets the page change finish before callers read the record's
        // page index.
        ReaderContentTest.settle(activity);
    }

    /** Waits until the queue has its chapter list and asks the site for pages (held by the gate). */
    private static void waitForPageRequests() throws Exception {
        // runningBatches is private, so reflection reads it; renaming the field makes
        // getDeclaredField throw and the test fail.
        Field batches = CacheDownloadManager.class.getDeclaredField("runningBatches");
        batches.setAccessible(true);
        final AtomicInteger running = (AtomicInteger) batches.get(CacheDownloadManager.getInstance());
        // A count above 0 means a page batch has started, and with the gate closed that download
        // cannot finish.
        CacheQueueTest.waitWithClock(() -> running.get() > 0);
    }

    @Test
    public void aBookCachedWhileItIsReadStaysOnTheShelf() throws Exception {
        final ContentActivity activity = openReader();
        // Opening alone leaves the book off the shelf, so the shelf checks below show that it is
        // the caching that adds it.
        assertFalse("opening a book leaves it off the shelf", BookshelfManager.getInstance().isInBookshelf("1001"));

        final ContentManager before = activity.getContentManager();
        // A latch with count 1 holds the server's page responses until countDown below, keeping
        // the download in progress while a page is turned.
        SearchTestServer.server.pageGate = new CountDownLatch(1);
        openMenu(activity);
        activity.menuPanel.findViewById(R.id.btn_download).performClick();
        activity.menuPanel.findViewById(R.id.button_download_all).performClick();
        waitForPageRequests();
        assertTrue("caching puts the book on the shelf", BookshelfManager.getInstance().isInBookshelf("1001"));

        turnPage(activity);
        // One turn from the opening page gives page index 1, showing that the turn was saved to
        // the shelf record while the download was held.
        assertEquals(1, BookshelfManager.getInstance().findRecordById("1001").getPageIdx());
        assertTrue("after a page turn during the download", BookshelfManager.getInstance().isInBookshelf("1001"));

        // Releasing the gate lets the held page requests finish, so the cache can complete and the
        // reader can be rebuilt.
        SearchTestServer.server.pageGate.countDown();
        CacheQueueTest.waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BookshelfManager.getInstance().isBookCacheComplete("1001") && activity.getContentManager() != before
                        && ReaderSession.getReadRecord().isLocalMode() && reader(activity).getCurChapter() != null;
            }
        });
        turnPage(activity);
        assertTrue("after the download", BookshelfManager.getInstance().isInBookshelf("1001"));
        assertTrue(BookshelfManager.getInstance().isBookCacheComplete("1001"));
        // The last cached title must be that of the book's final chapter on the server, showing
        // every chapter was fetched.
        assertEquals("第三章 第一百盏", BookshelfManager.getInstance().findRecordById("1001").getCacheLastTitle());
    }
}
