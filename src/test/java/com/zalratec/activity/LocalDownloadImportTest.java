/*
 * Writes .txt files and zip-format archives into the app's download folder, opens
 * CacheEbookManagerActivity, and clicks the matching list row the way a user would. It then checks
 * what follows. A plain .txt starts LocalBookReaderActivity with its path. An archive with one
 * .txt imports it and opens it by book id. An archive with two .txt files shows a
 * MultiSelectDialog, and selecting all imports both. An archive with no .txt shows a toast.
 * LocalBookStore is reset before and after each test, so book lookups by source name see only that
 * test's imports.
 */
package com.zalratec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.LocalTestSupport;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.widget.MultiSelectDialog;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;
import com.utils.file.FileStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded-files screen hands .txt files and archives to the local reader: a .txt opens, an
 * archive with one .txt imports it and opens it, one with several offers them to pick.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDownloadImportTest {

    @Before
    @After
    public void reset() throws Exception {
        LocalTestSupport.resetStore();
    }

    private static File downloads() {
        // mkdirs lets files be written even when the folder does not exist yet; its return value
        // is ignored.
        File dir = new File(FileStorage.getInstance().getDownloadPath());
        dir.mkdirs();
        return dir;
    }

    private static void zip(File file, String... names) throws Exception {
        // Entry names and entry contents are both written in GBK, so the Chinese names and texts
        // in these archives use one charset.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file), Charset.forName("GBK"));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(LocalTestSupport.book(name, 1, 3).getBytes("GBK"));
            out.closeEntry();
        }
        out.close();
    }

    /** Taps the finished file's row, as the user does. */
    private static CacheEbookManagerActivity tap(String name) {
        CacheEbookManagerActivity activity = Robolectric.buildActivity(CacheEbookManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_cache_jobs);
        // Rows are matched by the file name of each adapter item, and the first match is clicked
        // with a null view; if none match, an AssertionError names the missing file.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((CacheEbookManagerActivity.CacheItem) item).file.getName().equals(name)) {
                list.performItemClick(null, i, 0);
                return activity;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static Intent next(final CacheEbookManagerActivity activity) throws Exception {
        final Intent[] intent = new Intent[1];
        // The lambda cannot assign a local variable, so the started intent is kept in a
        // one-element array; getNextStartedActivity also consumes it.
        SearchTestServer.waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LocalBookReaderActivity.class.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void downloadedTextOpensInTheReader() throws Exception {
        File file = LocalTestSupport.write(downloads(), "三.txt", LocalTestSupport.book("三", 1, 3), "UTF-8");
        Intent intent = next(tap("三.txt"));
        // The reader gets the file's absolute path in the filepath extra.
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("filepath"));
    }

    @Test
    public void archiveWithOneTextImportsAndOpensIt() throws Exception {
        // Of the two entries, only the .txt inside a subfolder should be imported; the .html is
        // skipped.
        zip(new File(downloads(), "一本.zip"), "书/一.txt", "说明.html");
        Intent intent = next(tap("一本.zip"));
        List<DBLocalBook> books = LocalBookStore.getInstance().findBooksBySource("一本.zip");
        assertEquals(1, books.size());
        // The reader is opened with the imported book's id in the bookid extra.
        assertEquals(books.get(0).getBid(), intent.getIntExtra("bookid", -1));
    }

    @Test
    public void archiveWithSeveralTextsOffersThemToPick() throws Exception {
        // An archive with the .ebook extension must be handled like the .zip ones.
        zip(new File(downloads(), "两本.ebook"), "上.txt", "下.txt");
        final CacheEbookManagerActivity activity = tap("两本.ebook");
        SearchTestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultiSelectDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Select all followed by confirm imports both entries before the reader opens.
        dialog.findViewById(R.id.textview_select_all).performClick();
        dialog.findViewById(R.id.textview_confirm).performClick();
        Intent intent = next(activity);
        List<DBLocalBook> books = LocalBookStore.getInstance().findBooksBySource("两本.ebook");
        assertEquals(2, books.size());
        // Entries are extracted into a folder named after the archive without its extension, and
        // the first stored book is the first entry.
        assertEquals(new File(downloads(), "两本/上.txt").getAbsolutePath(), books.get(0).getBookPath());
        assertEquals(books.get(0).getBid(), intent.getIntExtra("bookid", -1));
    }

    @Test
    public void archiveWithoutTextTellsSo() throws Exception {
        zip(new File(downloads(), "图.zip"), "说明.html");
        tap("图.zip");
        final String message = RuntimeEnvironment.getApplication().getString(R.string.local_scan_no_txt);
        // The toast text must match the local_scan_no_txt string, and nothing may be stored for
        // the archive.
        SearchTestServer.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(LocalBookStore.getInstance().findBooksBySource("图.zip").isEmpty());
    }
}
