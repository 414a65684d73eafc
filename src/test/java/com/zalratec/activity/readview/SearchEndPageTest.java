/*
 * Fetches book 1001 from SearchTestServer with BookInfoFetcher and stores it as the current
 * ReaderSession book. It then inflates the reader's content layout and drives its EndPage. After
 * refresh, the test waits until the other sources are loaded and suggestions are shown. It then
 * checks the suggestion batch, that a suggestion opens BookIntroPage, and that picking the second
 * source after the confirm dialog passes that site's URL to the listener.
 */
package com.zalratec.activity.readview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.activity.BookIntroPage;
import com.zalratec.modal.Book;
import com.zalratec.session.ReaderSession;
import com.zalratec.view.SourceListDialog;
import com.shuqi.cont1.R;
import com.utils.extract.BookInfoFetcher;
import com.utils.extract.SearchTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader's end-of-book page: the book's other sites and its related books, in batches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEndPageTest {

    @Before
    public void setUp() throws Exception {
        SearchTestServer.start();
    }

    @After
    public void tearDown() {
        SearchTestServer.stop();
    }

    @Test
    public void otherSitesAndRelatedBooks() throws Exception {
        Book.BookInfo info = new Book.BookInfo();
        // A return of 0 with info filled is required, and info is put in the session before the
        // page refreshes.
        assertEquals(0, BookInfoFetcher.fetchBookInfo("1001", "SO", "", -1, "", "", "", "", info));
        ReaderSession.setCurReadBook("1001", "SO");
        ReaderSession.updateBookInfo(info);

        Activity reader = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before inflating, so the layout's theme attributes resolve against the
        // reader theme.
        reader.setTheme(R.style.ReaderTheme);
        View content = LayoutInflater.from(reader).inflate(R.layout.activity_content, null);
        final EndPage page = (EndPage) content.findViewById(R.id.end_page);
        // A one-element array lets the anonymous listener hand the picked keyword back to the
        // test.
        final String[] picked = new String[1];
        page.setOnChapterSourceChangedListener(new SourceListDialog.SourceCallback() {
            @Override
            public void onSourceSelected(String keyword, SourceListDialog.ChapterSource source) {
                picked[0] = keyword;
            }

            @Override
            public void onBookChanged(String bookId) {
            }
        });
        page.refresh();
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the other-sources flag is set and at least one suggestion view
                // exists.
                return page.otherSourcesLoaded && page.suggestList.getChildCount() > 0;
            }
        });

        // both related books in one batch; 换一批 starts over when there is no other batch
        assertEquals(2, page.suggestList.getChildCount());
        String first = ((TextView) page.suggestList.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString();
        // With only one batch of two books, the change button shows the same first book again.
        page.findViewById(R.id.button_change_suggest).performClick();
        assertEquals(first, ((TextView) page.suggestList.getChildAt(0).findViewById(R.id.text_view_name)).getText().toString());
        page.suggestList.getChildAt(1).performClick();
        Intent intro = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intro.getComponent().getClassName());

        // the second site, after confirming
        assertEquals(2, page.otherSources.size());
        // Child 0 of otherSourceList holds the source rows, and row 1 is the second site.
        ViewGroup rows = (ViewGroup) page.otherSourceList.getChildAt(0);
        rows.getChildAt(1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // The keyword passed on is the second site's book URL under the test server's base URL.
        assertEquals(SearchTestServer.server.baseUrl() + "/site/b/book/1001/", picked[0]);
    }
}
