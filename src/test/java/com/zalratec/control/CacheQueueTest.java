/*
 * Tests the offline download queue under Robolectric, from the intro page's cache button through
 * the queue thread to reading with the server stopped, and the pause, resume and delete controls
 * of the cache manager screen. Every test starts with no database helper, a running
 * SearchTestServer with its rules loaded, a connected Wi-Fi network, no leftover queue thread and
 * reset manager singletons. The download tests start CacheManager's queue thread and wait with
 * waitWithClock, which advances the main looper's clock. The screen tests only create the thread
 * and never start it, so a job keeps whatever status a click gives it.
 */
package com.zalratec.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;
import com.zalratec.activity.BookIntroPage;
import com.zalratec.activity.CacheManagerActivity;
import com.zalratec.modal.Book;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBCacheJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The offline cache: a book cached from its intro page through the background queue reads with
 * the server gone; jobs are paused, resumed and removed on the cache manager screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheQueueTest {

    @Before
    public void setUp() throws Exception {
        // a database helper left by an earlier test points at that test's files
        OpenHelperManager.setHelper(null);
        // The server and its rules must be up before any test opens an intro page, because
        // openIntro waits on data the page loads from it.
        SearchTestServer.start();
        SearchTestServer.loadRules();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that reads the active network sees a connected Wi-Fi link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        stopCacheThread();
        // Resets the singletons of the four managers these tests touch, so queue, shelf and cache
        // state from an earlier test does not carry over.
        stubs.StubServer.reset(CacheManager.class, CacheDownloadManager.class, BookshelfManager.class, BookCacheManager.class);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the queue thread before the server it downloads from.
        stopCacheThread();
        SearchTestServer.stop();
    }

    /** Ends the queue thread of an earlier test (its looper outlives the test) and forgets it. */
    public static void stopCacheThread() throws Exception {
        // The private handler is read through reflection from the current CacheManager instance.
        Field handler = CacheManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Handler h = (Handler) handler.get(CacheManager.getInstance());
        // A null handler leaves no looper to quit; quitting the looper ends the thread's message
        // loop.
        if (h != null) {
            h.getLooper().quit();
        }
        Field thread = CacheManager.class.getDeclaredField("cacheThread");
        thread.setAccessible(true);
        // Passing null as the target only works because cacheThread is a static field.
        thread.set(null, null);
    }

    /**
     * Opens a book's intro page the way the app does and returns it once its chapter count text is
     * filled in.
     */
    private static BookIntroPage openIntro(String bookId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookIntroPage.openBookIntro(host, bookId, "SO");
        // The shadow records the intent that openBookIntro started, and the page is built from
        // that intent so it gets the same extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        final BookIntroPage page = Robolectric.buildActivity(BookIntroPage.class, intent).setup().get();
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.chapter_list_count)).getText().length() > 0;
            }
        });
        return page;
    }

    /** Like SearchTestServer.waitFor, but lets the clock run: the queue thread polls with delayed messages. */
    public static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // Gives up after 30 seconds of wall time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the main looper's clock 100 ms and runs what is due, then sleeps 20
            // ms so other threads can work; a message delayed 500 ms runs after about five rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void bookCachedFromItsIntroPageReadsWithTheServerStopped() throws Exception {
        // The thread has to be running before the click, or the queued job would never be
        // processed.
        CacheManager.getCacheThread().start();
        BookIntroPage page = openIntro("1001");
        page.findViewById(R.id.btn_cache_book).performClick();
        waitWithClock(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the queue marks the book cached, then switches it to local mode
                return BookshelfManager.getInstance().isBookCacheComplete("1001")
                        && BookshelfManager.getInstance().findRecordById("1001").isLocalMode();
            }
        });
        // A finished job leaves the queue.
        assertFalse(CacheManager.getInstance().containsJob("1001"));
        // With the server stopped, book info and chapter text below can only come from the local
        // cache.
        SearchTestServer.stop();

        Book.BookInfo info = BookCacheManager.getInstance().getBookInfo("1001", "SO", true);
        assertEquals(3, info.mChapterList.size());
        // A one-element array lets the anonymous callback hand its result back, since captured
        // locals must be effectively final.
        final Book.ChapterContent[] read = new Book.ChapterContent[1];
        BookCacheManager.getInstance().asyncGetChapterContent(info.mBookMeta, "1001", info.mChapterList.getChapter(1),
                new BookCacheManager.LoadCallback<Book.ChapterContent>() {
                    @Override
                    public void onSuccess(Book.ChapterContent result, boolean isCachedResult, int errCode) {
                        read[0] = result;
                    }

                    @Override
                    public void onError(int errCode) {
                        // Any error code fails the test.
                        throw new AssertionError("offline chapter failed: " + errCode);
                    }
                });
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return read[0] != null;
            }
        });
        // The text is checked against a phrase the server serves for this chapter.
        assertTrue(read[0].mContent.contains("姑娘叫苏晚"));
    }

    @Test
    public void aJobPausedWhileItsPagesLoadIsCachedAfterResume() throws Exception {
        CacheManager.getCacheThread().start();
        BookIntroPage page = openIntro("1002");
        // A latch is set on the server's pageGate before the click and counted down only after the
        // pause and resume, so the job is still mid-download when paused.
        SearchTestServer.server.pageGate = new java.util.concurrent.CountDownLatch(1);
        page.findViewById(R.id.btn_cache_book).performClick();
        // runningBatches is private, so its counter is read through reflection; a value above zero
        // means a batch is in flight.
        Field batches = CacheDownloadManager.class.getDeclaredField("runningBatches");
        batches.setAccessible(true);
        final java.util.concurrent.atomic.AtomicInteger running =
                (java.util.concurrent.atomic.AtomicInteger) batches.get(CacheDownloadManager.getInstance());
        waitWithClock(() -> running.get() > 0);

        CacheManagerActivity screen = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_cache_jobs);
        // populateItems lays out the list's rows so getChildAt can return them.
        shadowOf(list).populateItems();
        // Clicks the action of the row at position 1 to pause the job.
        list.getChildAt(1).findViewById(R.id.textview_cache_job_action).performClick();
        assertEquals(CacheJob.Status.PAUSE, CacheManager.getInstance().getJob("1002").getStatus());
        screen.findViewById(R.id.textview_cache_manager_resume_all).performClick();
        // Releases the held pages only after the job has been resumed.
        SearchTestServer.server.pageGate.countDown();
        waitWithClock(() -> BookshelfManager.getInstance().isBookCacheComplete("1002"));
        assertFalse(CacheManager.getInstance().containsJob("1002"));
    }

    @Test
    public void jobsArePausedResumedAndRemovedOnTheManagerScreen() throws Exception {
        // the queue thread is not started, so the job stays where the screen puts it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Creating the thread without starting it lets requestDownload queue a job that nothing
        // processes.
        CacheManager.getCacheThread();
        CacheManager.getInstance().requestDownload(host, "1002", "SO", 0, 3, null);
        assertTrue(CacheManager.getInstance().containsJob("1002"));

        CacheManagerActivity screen = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_cache_jobs);
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        TextView action = (TextView) row.findViewById(R.id.textview_cache_job_action);
        // A waiting job's action reads as pause.
        assertEquals(screen.getString(R.string.cache_manager_pause), action.getText().toString());

        action.performClick();
        assertEquals(CacheJob.Status.PAUSE, CacheManager.getInstance().getJob("1002").getStatus());
        // After the pause the same view's label turns to resume.
        assertEquals(screen.getString(R.string.cache_manager_resume), action.getText().toString());

        action.performClick();
        // Resuming returns the job to WAITING; with no running thread it gets no further.
        assertEquals(CacheJob.Status.WAITING, CacheManager.getInstance().getJob("1002").getStatus());

        screen.findViewById(R.id.textview_cache_manager_pause_all).performClick();
        assertEquals(CacheJob.Status.PAUSE, CacheManager.getInstance().getJob("1002").getStatus());

        CacheManager.getInstance().deleteJob("1002");
        assertFalse(CacheManager.getInstance().containsJob("1002"));
        // a cancelled job does not mark its book as cached
        assertFalse(BookshelfManager.getInstance().isBookCacheComplete("1002"));
    }

    @Test
    public void aCancelledRunningJobLeavesTheBookUncached() {
        CacheManager.getCacheThread();
        DBCacheJob job = DBCacheJob.createCacheDownloadJob("1003", "SO", 0, false);
        assertTrue(CacheManager.getInstance().addJob(job));
        // A second job for the same book id is refused.
        assertFalse(CacheManager.getInstance().addJob(DBCacheJob.createCacheDownloadJob("1003", "SO", 0, false)));
        job.delete();
        // The job is cancelled through its own delete and deleteJob rather than through the
        // manager.
        job.deleteJob();
        assertFalse(CacheManager.getInstance().containsJob("1003"));
        // The book's cache status stays 0.
        assertEquals(0, BookshelfManager.getInstance().findRecordById("1003").getCacheStatus());
    }
}
