/*
 * Tests LocalBookBrowseActivity against real files written into a JUnit temporary folder. The
 * local store is reset before and after every test, browse builds the activity and moves it to the
 * test's folder, and titles lists a book's stored chapter titles. Tests click rows, buttons and
 * dialog items, and wait with SearchTestServer.waitFor where import or scanning runs in the
 * background. Import only records the books; each book is split into chapters by a later
 * parseBookAsync call.
 */
package com.zalratec.localreader;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local book browser: select and import .txt files, open an imported one, scan a folder tree.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookBrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One method serves as both setup and teardown, so the store is empty when a test starts and
     * is left empty after it.
     */
    @Before
    @After
    public void reset() throws Exception {
        LocalTestSupport.resetStore();
    }

    /** The browser starts in the device's storage folder; the tests move it to their own. */
    private LocalBookBrowseActivity browse(File dir) {
        LocalBookBrowseActivity activity = Robolectric.buildActivity(LocalBookBrowseActivity.class).setup().get();
        activity.showDirectory(dir);
        return activity;
    }

    private static List<String> titles(DBLocalBook book) {
        List<String> titles = new ArrayList<String>();
        for (DBLocalBookChapter chapter : LocalBookStore.getInstance().getChapters(book.getBid())) {
            titles.add(chapter.getTitle());
        }
        return titles;
    }

    @Test
    public void foldersOpenAndParentOrBackClimb() throws Exception {
        File dir = tmp.newFolder("books");
        LocalTestSupport.write(dir, "子/丙.txt", "丙", "UTF-8");
        LocalBookBrowseActivity activity = browse(dir);
        ListView list = (ListView) activity.findViewById(R.id.dir);
        TextView path = (TextView) activity.findViewById(R.id.current_path);
        // The folder row's first info line shows how many text files the folder holds, here one.
        assertEquals("1个文件", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info_1)).getText());

        // Clicking the folder row opens it and the path text shows its absolute path.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(dir, "子").getAbsolutePath(), path.getText().toString());
        assertEquals("丙.txt", ((File) list.getAdapter().getItem(0)).getName());
        activity.findViewById(R.id.goto_parent_path).performClick();
        assertEquals(dir.getAbsolutePath(), path.getText().toString());

        list.performItemClick(null, 0, 0);
        // Back climbs one level like the parent button instead of closing the screen.
        activity.onBackPressed();
        assertEquals(dir.getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void importGbkAndUtf8BooksAndReadTheirChapterLists() throws Exception {
        File dir = tmp.newFolder("books");
        File gbk = LocalTestSupport.write(dir, "甲.txt", LocalTestSupport.book("甲", 3, 5), "GBK");
        File utf8 = LocalTestSupport.write(dir, "乙.txt", LocalTestSupport.book("乙", 2, 5), "UTF-8");
        LocalTestSupport.write(dir, "子/丙.txt", "丙", "UTF-8");
        final LocalBookBrowseActivity activity = browse(dir);
        ListView list = (ListView) activity.findViewById(R.id.dir);
        // Two files and one folder; the folder is the third entry, after the files.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((File) list.getAdapter().getItem(2)).isDirectory());

        // Clicking the first file selects it, so the import button counts 1; select all counts 2,
        // because the folder is not a selectable file.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView importButton = (TextView) activity.findViewById(R.id.import_view);
        assertEquals("导入(1)", importButton.getText().toString());
        activity.findViewById(R.id.select_all_view).performClick();
        assertEquals("导入(2)", importButton.getText().toString());
        importButton.performClick();
        // The bottom tool view hides once the import is over.
        SearchTestServer.waitFor(() -> activity.findViewById(R.id.bottom_tool_view).getVisibility() == View.GONE);
        assertEquals(2, LocalBookStore.getInstance().listBooks(false).size());
        // Imported files are no longer counted as text files of the folder.
        assertEquals(0, activity.adapter.getDirTextFileNumber());

        // the reader splits a book on its first opening
        for (File file : Arrays.asList(gbk, utf8)) {
            final DBLocalBook book = LocalBookStore.getInstance().findBookByFile(file);
            // Before any parse, an imported book has import status 2.
            assertEquals(2, book.getImportStatus());
            final LocalTestSupport.Recorder recorder = new LocalTestSupport.Recorder();
            new LocalBookChapterParser().parseBookAsync(book, recorder);
            SearchTestServer.waitFor(() -> recorder.calls.contains("finish"));
        }
        DBLocalBook gbkBook = LocalBookStore.getInstance().findBookByFile(gbk);
        // A file written as GBK is reported as GB18030.
        assertEquals("GB18030", gbkBook.getCharset());
        // The first chapter carries the book name given to LocalTestSupport.book, followed by one
        // chapter per heading.
        assertEquals(Arrays.asList("甲", "第1章 风起1", "第2章 风起2", "第3章 风起3"), titles(gbkBook));
        DBLocalBook utf8Book = LocalBookStore.getInstance().findBookByFile(utf8);
        assertEquals("UTF-8", utf8Book.getCharset());
        assertEquals(Arrays.asList("乙", "第1章 风起1", "第2章 风起2"), titles(utf8Book));
    }

    @Test
    public void importedBookOpensFromTheBrowser() throws Exception {
        File dir = tmp.newFolder("books");
        File file = LocalTestSupport.write(dir, "甲.txt", LocalTestSupport.book("甲", 1, 5), "UTF-8");
        // The book is imported through the parser with no listener, before the browser opens.
        new LocalBookChapterParser().addBooks(Arrays.asList(file), null);
        LocalBookBrowseActivity activity = browse(dir);
        ListView list = (ListView) activity.findViewById(R.id.dir);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // Clicking an imported file opens an options dialog rather than selecting it.
        Dialog options = ShadowDialog.getLatestDialog();
        ((ViewGroup) options.findViewById(R.id.layout_items)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalBookReaderActivity.class.getName(), intent.getComponent().getClassName());
        // The reader gets the book's bid as the int extra "bookid"; -1 is only the default should
        // the extra be missing.
        assertEquals(LocalBookStore.getInstance().findBookByFile(file).getBid(), intent.getIntExtra("bookid", -1));
    }

    @Test
    public void scanListsTextFilesOfAllSubfolders() throws Exception {
        File dir = tmp.newFolder("books");
        LocalTestSupport.write(dir, "a.txt", "a", "UTF-8");
        LocalTestSupport.write(dir, "sub/b.txt", "b", "UTF-8");
        LocalTestSupport.write(dir, "sub/deeper/c.TXT", "c", "UTF-8");
        // Five files are written: a root file, a deeper file with an upper-case .TXT, one inside a
        // hidden folder and one .dat file.
        LocalTestSupport.write(dir, "sub/.hidden/d.txt", "d", "UTF-8");
        LocalTestSupport.write(dir, "sub/e.dat", "e", "UTF-8");
        final LocalBookBrowseActivity activity = browse(dir);

        ArrayList<View> found = new ArrayList<View>();
        // The scan button is found by its label inside the action bar.
        activity.findViewById(R.id.actionbar_head).findViewsWithText(found, activity.getString(R.string.scan_text),
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        SearchTestServer.waitFor(() -> activity.adapter.getCount() == 3);
        List<String> names = new ArrayList<String>();
        for (File file : activity.adapter.getListData()) {
            names.add(file.getName());
        }
        // Only three files are listed: the extension match ignores case, and the file in the
        // hidden folder and the .dat file are left out.
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.TXT"), names);
        assertEquals(3, activity.adapter.getDirTextFileNumber());
    }
}
