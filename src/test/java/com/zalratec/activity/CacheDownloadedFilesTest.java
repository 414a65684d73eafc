package com.zalratec.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.utils.file.FileStorage;
import com.zalratec.localreader.LocalBookReaderActivity;
import com.shuqi.cont1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloaded-files screen the browser opens: it lists what the download directory holds, a
 * text file opens in the local reader, one file is deleted, then all are cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheDownloadedFilesTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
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
        shadowOf(list).populateItems();
        return list;
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((CacheEbookManagerActivity.CacheItem) item).file.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static void confirm(CacheEbookManagerActivity screen) {
        assertTrue(ShelfTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.system_ok)));
    }

    @Test
    public void listsOpensDeletesAndClearsTheDownloads() throws Exception {
        File txt = seed("青石镇.txt", "第一章 老铺子\n青石镇的早晨总是从河边开始的。\n");
        File other = seed("notes.dat", "x");
        final CacheEbookManagerActivity screen = Robolectric.buildActivity(CacheEbookManagerActivity.class).setup().get();
        ListView list = list(screen);
        int txtRow = rowOf(list, txt.getName());
        assertTrue(txtRow > 0 && rowOf(list, other.getName()) > 0);
        assertEquals(screen.getString(R.string.discover_downloaded),
                ((CacheEbookManagerActivity.HeaderViewHolder) list.getChildAt(0).getTag()).headerText.getText().toString());

        // a text file opens in the local reader
        list.performItemClick(list.getChildAt(txtRow), txtRow, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalBookReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(txt.getAbsolutePath(), started.getStringExtra("filepath"));

        // delete one, after the confirm
        int count = list.getAdapter().getCount();
        list.getChildAt(rowOf(list, other.getName())).findViewById(R.id.delete).performClick();
        confirm(screen);
        assertFalse(other.exists());
        assertEquals(count - 1, list(screen).getAdapter().getCount());

        // clear all from the header
        list(screen).getChildAt(0).findViewById(R.id.textview_cache_manager_cache_all).performClick();
        confirm(screen);
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return screen.findViewById(R.id.textview_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(txt.exists());
    }
}
