/*
 * Tests the shelf rules in BookshelfManager and the chapter store in BookDatabase on a database
 * that is reset before every test. setUp resets the test support state and then reloads the
 * manager's database, so each test starts from the reset store. Each test writes its data through
 * the public API and asserts what the shelf or store then reports. meta saves the book metadata
 * row that the chapter store test relies on.
 */
package com.zalratec.database;

import com.zalratec.control.BookshelfManager;
import com.zalratec.activity.ShelfTestSupport;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.utils.config.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the shelf, history and reader rest on: the shelf limit, secret removal, expiry of
 * cached data, the chapter store surviving close(), and bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDatabaseTest {

    @Before
    public void setUp() throws Exception {
        ShelfTestSupport.reset();
        // The reload comes after the reset so the manager works on the reset database.
        BookshelfManager.getInstance().reloadDatabase();
    }

    /**
     * Saves a metadata row for bid with source "src" and the given name.
     */
    private static void meta(String bid, String name) {
        DBBookMeta meta = new DBBookMeta();
        meta.setId(bid, "src");
        meta.setName(name);
        meta.save();
    }

    @Test
    public void addingIsRefusedOnceTheShelfIsFullAndAReAddKeepsTheBook() {
        // With a limit of 2, books 1 and 2 fill the shelf and book 3 is refused.
        Config.maxBookshelfCount = 2;
        BookshelfManager shelf = BookshelfManager.getInstance();
        assertTrue(shelf.addBook("1", "src"));
        assertTrue(shelf.addBook("2", "src"));
        assertFalse(shelf.addBook("3", "src"));
        assertFalse(shelf.isInBookshelf("3"));
        // Re-adding a book already on a full shelf still returns true.
        assertTrue("a book already on the shelf counts as added", shelf.addBook("2", "src"));

        shelf.removeBooks(Collections.singletonList("1"));
        assertFalse(shelf.isInBookshelf("1"));
        // Removing book 1 frees a slot, so book 3 now fits.
        assertTrue(shelf.addBook("3", "src"));
        assertEquals(2, shelf.countRecords(-1));
    }

    @Test
    public void removingSecretRecordsLeavesTheOtherBooks() {
        BookshelfManager shelf = BookshelfManager.getInstance();
        shelf.addBook("1", "src");
        shelf.addBook("2", "src");
        DBReadRecord secret = shelf.findRecordById("2");
        secret.setSecret(true);
        // The secret flag is saved so that removeSecretRecords sees it.
        secret.save();

        shelf.removeSecretRecords();

        assertTrue(shelf.isInBookshelf("1"));
        assertFalse(shelf.isInBookshelf("2"));
    }

    @Test
    public void cachedDataWithValidityZeroNeverExpires() {
        Book.ChapterContent content = new Book.ChapterContent();
        // A create time one year back; validity 0 means it never expires, validity 5 means it
        // already has, and a fresh create time is not expired under 5.
        content.setCreateTime(System.currentTimeMillis() - 365L * 24 * 3600 * 1000);
        assertFalse(content.isExpired(0));
        assertTrue(content.isExpired(5));
        content.setCreateTime(System.currentTimeMillis());
        assertFalse(content.isExpired(5));
    }

    @Test
    public void chapterStoreReopensAfterCloseAndTellsTextLengthOrMissing() {
        BookDatabase db = new BookDatabase();
        meta("9", "书");
        Book.ChapterList list = new Book.ChapterList();
        Book.ChapterMeta chapter = new Book.ChapterMeta();
        chapter.id = "c1";
        list.mChapters.add(chapter);
        db.insertChapterList("9", list);
        Book.ChapterContent content = new Book.ChapterContent();
        content.mTitle = "第一章";
        content.mContent = "一二三四五";
        db.insertChapterContent("9", "c1", content);

        // Closing before the queries checks that the store opens again on its next use.
        db.close();

        // The cached count equals the stored text length, five characters here; a chapter never
        // stored gives -1.
        assertEquals(5, db.queryCachedChapterCount("9", "c1"));
        assertEquals(-1, db.queryCachedChapterCount("9", "c2"));
        assertEquals("c1", db.queryChapterList("9").mChapters.get(0).id);
        assertTrue(db.isBookCached("9"));

        // resetDownloadState clears the cached flag but keeps the chapter list.
        db.resetDownloadState("9");
        assertFalse(db.isBookCached("9"));
        assertNotNull("the chapter list stays", db.getCachedChapterList("9"));

        // deleteBook removes both the metadata and the chapter list.
        db.deleteBook("9");
        assertNull(db.queryBookMeta("9"));
        assertNull(db.getCachedChapterList("9"));
        db.close();
    }

    @Test
    public void bookmarksAreNeverNullAndOnlyTheChosenOnesAreDeleted() {
        BookshelfManager shelf = BookshelfManager.getInstance();
        // A book without bookmarks gives an empty list rather than null.
        assertEquals(0, shelf.getBookmarks("5").size());
        DBBookMark first = new DBBookMark();
        first.setBid("5");
        first.setCidx(2);
        first.setAddtimestamp(new Date());
        DBBookMark second = new DBBookMark();
        second.setBid("5");
        second.setCidx(1);
        second.setAddtimestamp(new Date());
        shelf.addBookmark(first);
        shelf.addBookmark(second);

        // Only the second bookmark is deleted, so the one left is the one at chapter index 2.
        shelf.deleteBookmarks(Collections.singletonList(second));

        List<DBBookMark> left = shelf.getBookmarks("5");
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getCidx());
    }
}
