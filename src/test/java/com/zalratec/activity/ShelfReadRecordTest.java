/*
 * Tests ReadRecordActivity, the reading history list, over records stored directly through
 * BookshelfManager without starting the app. Book n gets a meta named by its number and a read
 * timestamp of 1000 + n, so higher numbers sort first. open() builds the activity and waits until
 * its first page of rows arrives or it reports the end. Hiding a row removes it both from the
 * activity's list and from queryRecords, and reading a hidden book again brings it back.
 */
package com.zalratec.activity;

import android.content.Intent;

import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reading history screen (more menu item 2): rows open the intro page, a long press hides one
 * record, the trash button hides them all.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfReadRecordTest {

    @Before
    public void setUp() throws Exception {
        ShelfTestSupport.reset();
    }

    /** A read book, as the reader leaves it: a history record and the book's meta. */
    private static void read(int n) {
        // For n = 2 this gives id "3002" and read time 1002.
        String bid = String.valueOf(3000 + n);
        DBBookMeta meta = new DBBookMeta();
        meta.setId(bid, "src");
        meta.setName("书" + n);
        meta.save();
        // The record is fetched only after the meta is saved, and then gets its timestamp.
        DBReadRecord record = BookshelfManager.getInstance().findRecord(bid, "src");
        record.setReadTimestamp(1000 + n);
        record.save();
    }

    private static ActivityController<ReadRecordActivity> open() throws Exception {
        final ActivityController<ReadRecordActivity> controller = Robolectric.buildActivity(ReadRecordActivity.class).setup();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // endReached also stops the wait, so a history with no rows does not run into the
                // 20 s timeout.
                return controller.get().records.size() > 0 || controller.get().endReached;
            }
        });
        return controller;
    }

    @Test
    public void rowOpensIntroLongPressHidesOneAndTrashHidesAll() throws Exception {
        read(1);
        read(2);
        read(3);
        ReadRecordActivity activity = open().get();
        // Book 3 has the highest timestamp (1003), so it heads the list.
        assertEquals("书3", activity.records.get(0).meta.getName());

        activity.onItemClick(null, null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intent.getComponent().getClassName());

        // The long press opens a dialog, and clicking its entry with that text hides row 0. Both
        // the shown list and the first 30 stored records drop to 2.
        activity.onItemLongClick(null, null, 0, 0);
        assertTrue(ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        assertEquals(2, activity.records.size());
        assertEquals(2, BookshelfManager.getInstance().queryRecords(0, 30, false).size());

        // The action bar's right button asks for confirmation, and confirming hides every record.
        activity.actionBar.findViewById(com.shuqi.cont1.R.id.actionbar_right).performClick();
        assertTrue(ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(com.shuqi.cont1.R.string.confirm)));
        assertEquals(0, activity.records.size());
        assertEquals(0, BookshelfManager.getInstance().queryRecords(0, 30, false).size());
    }

    @Test
    public void aHiddenBookReadAgainComesBackFirst() throws Exception {
        read(1);
        read(2);
        // Hides both records, so the stored history reads as empty.
        BookshelfManager.getInstance().clearRecords();
        assertEquals(0, BookshelfManager.getInstance().queryRecords(0, 30, false).size());

        // Moving book 3001 to chapter index 4 counts as reading it again, so only that record
        // returns.
        BookshelfManager.getInstance().findRecordById("3001").updateChapter(4, "c5", "第五章", "127.0.0.1");

        ReadRecordActivity activity = open().get();
        assertEquals(1, activity.records.size());
        assertEquals("书1", activity.records.get(0).meta.getName());
    }

    @Test
    public void hidingARowDoesNotSkipARecordOnTheNextPage() throws Exception {
        // 40 records against pages of 30, so the first page holds books 40 down to 11.
        for (int i = 1; i <= 40; i++) {
            read(i);
        }
        final ReadRecordActivity activity = open().get();
        assertEquals(30, activity.records.size());

        // Hides book 40, leaving 29 rows. The next page must start at stored row 29 so that no
        // record is skipped: 29 + 10 = 39 rows, with book 1, the oldest, last at index 38.
        activity.onItemLongClick(null, null, 0, 0);
        ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        activity.onRefresh();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.records.size() > 29;
            }
        });
        assertEquals(39, activity.records.size());
        assertEquals("书1", activity.records.get(38).meta.getName());
    }
}
