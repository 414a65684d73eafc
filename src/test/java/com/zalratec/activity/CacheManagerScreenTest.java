/*
 * Checks that the cache manager screen lists one book and that its delete button wipes that book's
 * offline state. Three books are seeded: one with a stored chapter, cache status 2 and local mode
 * on; one with none of these; and one marked secret with status 2 and a chapter, while secret
 * books are hidden. The screen must show only the first book. After its row's delete is clicked,
 * the test polls the activity's job rows until they empty, then checks the empty view, the chapter
 * store and the record's cache fields.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheManager;
import com.zalratec.control.CacheQueueTest;
import com.zalratec.control.ReadSettings;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBReadRecord;
import com.shuqi.cont1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cache manager screen lists the books with a complete offline copy; removing one drops its
 * chapters and takes it out of local mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs ahead of the resets, so the shelf and the CacheManager state are cleared with the
        // cache thread already stopped.
        CacheQueueTest.stopCacheThread();
        ShelfTestSupport.reset();
        StubServer.reset(CacheManager.class);
    }

    @After
    public void tearDown() throws Exception {
        CacheQueueTest.stopCacheThread();
    }

    @Test
    public void aCachedBookIsListedAndItsOfflineCopyRemoved() throws Exception {
        // The record is kept because its cache status and local mode are set below; book 1002 gets
        // neither, so it should not appear in the list.
        DBReadRecord record = ShelfTestSupport.addBook("1001", "青石镇的灯笼", 100);
        ShelfTestSupport.addBook("1002", "没有缓存的书", 90);
        Book.ChapterContent content = new Book.ChapterContent();
        content.mCid = "c1";
        content.mContent = "青石镇的早晨总是从河边开始的。";
        // Storing chapter c1 under 1001 makes isBookCached true before the delete, so the
        // assertFalse at the end shows the delete removed it.
        BookCacheManager.getInstance().updateChapterContent("1001", "c1", content);
        record.updateCacheStatus(2);
        record.updateLocalMode(true);
        // a cached secret book stays out of the list while secret books are hidden
        DBReadRecord secret = ShelfTestSupport.addBook("1003", "隐藏的书", 80);
        secret.setSecret(true);
        secret.updateCacheStatus(2);
        BookCacheManager.getInstance().updateChapterContent("1003", "c1", content);
        // With hiding on, the adapter count of 1 shows that 1003 is filtered out, even though it
        // has status 2 and a stored chapter like 1001.
        ReadSettings.setSecretHidden(true);

        final CacheManagerActivity screen = Robolectric.buildActivity(CacheManagerActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listview_cache_jobs);
        // Robolectric does not lay out a ListView by itself, so populateItems is needed before
        // getChildAt can return row views.
        shadowOf(list).populateItems();
        assertEquals(1, screen.adapter.getCount());
        // The row for the adapter's single item is read from child 1, not child 0.
        View row = list.getChildAt(1);
        assertEquals("青石镇的灯笼", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.delete).performClick();
        // The delete finishes after the click returns, so the test polls jobRows instead of
        // asserting straight away.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.jobRows.isEmpty();
            }
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_empty).getVisibility());
        assertFalse(BookCacheManager.getInstance().isBookCached("1001"));
        // The record is fetched again through BookshelfManager so the status of 0 and local mode
        // off are read from the shelf, not from the record object seeded above.
        DBReadRecord after = BookshelfManager.getInstance().findRecordById("1001");
        assertEquals(0, after.getCacheStatus());
        assertFalse(after.isLocalMode());
    }
}
