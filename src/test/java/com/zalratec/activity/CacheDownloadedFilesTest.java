/*
 * Drives CacheEbookManagerActivity over files seeded into the app's download directory and, in one
 * case, a request queued with the shadowed DownloadManager. list fetches the ListView and has the
 * Robolectric shadow lay out its rows, so getChildAt reaches each row. rowOf finds a file's row by
 * adapter item, and confirm presses OK on the latest dialog. Row 0 is a header whose text names
 * the section shown. The assertions check the intents started, the dialogs raised and the files
 * left on disk.
 */
package com.zalratec.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.file.FileStorage;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.widget.MultiSelectDialog;
import com.shuqi.cont1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded-files screen the browser opens: it lists what the download directory holds, a
 * text file opens in the local reader, an apk goes to the installer, an archive is imported, a
 * failed download is retried, one file is deleted, then all are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadedFilesTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Shared state is reset before the download directory is resolved for this test.
        ShelfTestSupport.reset();
        dir = new File(FileStorage.getInstance().getDownloadPath());
    }

    private File seed(String name, String text) throws Exception {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    private static ListView list(CacheEbookManagerActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview_cache_jobs);
        // Without populateItems the shadow list has no child views, so getChildAt and row clicks
        // would find nothing. It is called again after each change to pick up the new rows.
        shadowOf(list).populateItems();
        return list;
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are skipped, and a name with no row gives -1.
            if (item != null && ((CacheEbookManagerActivity.CacheItem) item).file.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void confirm(CacheEbookManagerActivity screen) {
        // The OK button is found by its text inside the latest dialog's decor view, and the
        // assertion fails if no such view was clicked.
        assertTrue(ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.system_ok)));
    }

    @Test
    public void listsOpensDeletesAndClearsTheDownloads() throws Exception {
        File txt = seed("青石镇.txt", "第一章 老铺子\n青石镇的早晨总是从河边开始的。\n");
        File other = seed("notes.dat", "x");
        File apk = seed("update.apk", "PK");
        final CacheEbookManagerActivity screen = Robolectric.buildActivity(CacheEbookManagerActivity.class).setup().get();
        ListView list = list(screen);
        int txtRow = rowOf(list, txt.getName());
        // Both rows lie after index 0, the header, and the unrecognised .dat file is listed as
        // well.
        assertTrue(txtRow > 0 && rowOf(list, other.getName()) > 0);
        assertEquals(screen.getString(R.string.discover_downloaded),
                ((CacheEbookManagerActivity.HeaderViewHolder) list.getChildAt(0).getTag()).headerText.getText().toString());

        // a text file opens in the local reader
        list.performItemClick(list.getChildAt(txtRow), txtRow, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalBookReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(txt.getAbsolutePath(), started.getStringExtra("filepath"));

        // an apk goes to the installer through the app's file provider
        int apkRow = rowOf(list, apk.getName());
        list.performItemClick(list.getChildAt(apkRow), apkRow, 0);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme shows that the apk is handed over by URI rather than as a raw file
        // path.
        assertEquals("content", install.getData().getScheme());

        // delete one, after the confirm
        int count = list.getAdapter().getCount();
        list.getChildAt(rowOf(list, other.getName())).findViewById(R.id.delete).performClick();
        confirm(screen);
        assertFalse(other.exists());
        // list is called again so the shadow rebuilds its rows, and the adapter now has one row
        // fewer.
        assertEquals(count - 1, list(screen).getAdapter().getCount());

        // clear all from the header
        list(screen).getChildAt(0).findViewById(R.id.textview_cache_manager_cache_all).performClick();
        confirm(screen);
        // Clearing is not finished on return, so the condition idles the main looper itself and
        // waits for the empty view to show. Only then is the text file checked as gone.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return screen.findViewById(R.id.textview_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(txt.exists());
    }

    @Test
    public void aFailedDownloadIsShownAsFailedAndRetried() throws Exception {
        File partial = seed("半本.txt", "第一章");
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's destination is the seeded partial file. Its status is then forced to
        // failed through the shadow, so no network is involved.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1:1/files/half.txt"))
                .setTitle(partial.getName()).setDestinationUri(Uri.fromFile(partial)));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);

        CacheEbookManagerActivity screen = Robolectric.buildActivity(CacheEbookManagerActivity.class).setup().get();
        ListView list = list(screen);
        assertEquals(screen.getString(R.string.discover_downloading),
                ((CacheEbookManagerActivity.HeaderViewHolder) list.getChildAt(0).getTag()).headerText.getText().toString());
        // Row 1 is the first entry under the downloading header, here the failed download.
        View row = list.getChildAt(1);
        assertEquals(screen.getString(R.string.discover_download_status_fail),
                ((TextView) row.findViewById(R.id.local)).getText().toString());

        list.performItemClick(row, 1, 0);
        confirm(screen);
        // the failed entry is replaced by a new request to the same file
        assertEquals(1, shadowOf(manager).getRequestCount());
        // The retry is looked up at the next id, id + 1.
        DownloadManager.Request retry = shadowOf(manager).getRequest(id + 1);
        assertEquals(partial.getAbsolutePath(), shadowOf(retry).getDestination().getPath());
    }

    @Test
    public void anArchiveIsScannedImportedAndOpened() throws Exception {
        File zip = new File(dir, "合集.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] {"上卷.txt", "下卷.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write("第一章 开端\n青石镇的早晨总是从河边开始的。\n".getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        final CacheEbookManagerActivity screen = Robolectric.buildActivity(CacheEbookManagerActivity.class).setup().get();
        ListView list = list(screen);
        int row = rowOf(list, zip.getName());
        list.performItemClick(list.getChildAt(row), row, 0);
        // Opening an archive shows a MultiSelectDialog only after its entries are scanned, so the
        // test waits for that dialog to become the latest one.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof MultiSelectDialog;
            }
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        picker.findViewById(R.id.textview_select_all).performClick();
        // Select all followed by confirm imports every entry, which the next line counts by source
        // name.
        picker.findViewById(R.id.textview_confirm).performClick();

        // There are two books, one per archive entry, filed under the zip's name, and the reader
        // is opened afterwards.
        assertEquals(2, LocalBookStore.getInstance().findBooksBySource(zip.getName()).size());
        assertEquals(LocalBookReaderActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // After refreshList and a fresh layout, the zip's row shows its local view once its
        // entries are in the store.
        screen.refreshList();
        ListView again = list(screen);
        assertEquals(View.VISIBLE, again.getChildAt(rowOf(again, zip.getName())).findViewById(R.id.local).getVisibility());
    }
}
