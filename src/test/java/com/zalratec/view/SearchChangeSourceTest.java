/*
 * Robolectric test of SourceListDialog against the local SearchTestServer and its loaded rules.
 * Book 1001 is fetched with BookInfoFetcher and made the current book in ReaderSession. The dialog
 * is shown over a plain activity with the reader theme and loads the book's sites and the
 * chapter's copies; the test polls until both lists arrive. Clicks on the chapter tab, and on the
 * site tab followed by the confirm dialog, are checked through the keyword and url the callback
 * receives. A refresh starts the whole-web search held in the static SourceListDialog.sharedTask,
 * which tearDown cancels before stopping the server.
 */
package com.zalratec.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zalratec.modal.Book;
import com.zalratec.session.ReaderSession;
import com.shuqi.cont1.R;
import com.utils.extract.BookInfoFetcher;
import com.utils.extract.SearchTestServer;
import com.utils.extract.search.WebBookItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The change-source dialog of the reader: the book's other sites and this chapter on them from the
 * novel API, and other sites found by the whole-web search; a pick goes to the reader's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchChangeSourceTest {
    /**
     * Filled by the callback: index 0 holds the keyword and index 1 the chosen chapter's url, or
     * null.
     */
    private final String[] picked = new String[2];
    private String site;

    @Before
    public void setUp() throws Exception {
        SearchTestServer.start();
        SearchTestServer.loadRules();
        // Prefix used to build the expected site addresses.
        site = SearchTestServer.server.baseUrl() + "/site/";
    }

    @After
    public void tearDown() {
        SearchDialogs.sharedTaskReset();
        SearchTestServer.stop();
    }

    @Test
    public void sitesChaptersAndWebResultsOfTheBook() throws Exception {
        Book.BookInfo info = new Book.BookInfo();
        // A return of 0 is taken as success; the test server yields three chapters and a site id
        // under the /site/ prefix.
        assertEquals(0, BookInfoFetcher.fetchBookInfo("1001", "SO", "", -1, "", "", "", "", info));
        assertEquals(3, info.mChapterList.size());
        assertEquals(site + "book/1001/", info.mBookMeta.getSid());
        ReaderSession.setCurReadBook("1001", "SO");
        ReaderSession.updateBookInfo(info);

        Activity reader = Robolectric.buildActivity(Activity.class).create().get();
        reader.setTheme(R.style.ReaderTheme);
        final SourceListDialog dialog = new SourceListDialog(reader);
        dialog.setListener(new SourceListDialog.SourceCallback() {
            @Override
            public void onSourceSelected(String keyword, SourceListDialog.ChapterSource source) {
                picked[0] = keyword;
                picked[1] = source == null ? null : source.getUrl();
            }

            @Override
            public void onBookChanged(String bookId) {
            }
        });
        // Asks for the sources of chapter 1 in the list.
        dialog.loadSources("1001", "SO", info.mBookMeta.getSid(), info.mChapterList.getChapter(1), 0);
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.sites != null && dialog.chapterSources != null;
            }
        });
        assertEquals(2, dialog.sites.size());
        assertEquals(2, dialog.chapterSources.size());

        // this chapter on the second site
        SourceListDialog.ListResultView chapterTab = (SourceListDialog.ListResultView) dialog.resultViews[1];
        // Row 1 of the chapter tab is the second site's copy of the chapter, page 2.html.
        chapterTab.listView.performItemClick(null, 1, 1);
        assertEquals(site + "b/book/1001/2.html", picked[1]);

        // the whole book from the second site, after confirming
        final SourceListDialog.RefreshResultView siteTab = (SourceListDialog.RefreshResultView) dialog.resultViews[0];
        // Header rows come first in the list, so the second site's row sits one past them.
        int second = siteTab.listView.getHeaderViewsCount() + 1;
        siteTab.listView.performItemClick(null, second, second);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // After confirming, the keyword is the second site's book url and no chapter source is
        // passed.
        assertEquals(site + "b/book/1001/", picked[0]);
        assertNull(picked[1]);

        // other sites from the web: the one in use is left out
        siteTab.onRefresh();
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SourceListDialog.sharedTask != null && SourceListDialog.sharedTask.items.size() > 0;
            }
        });
        for (Object item : SourceListDialog.sharedTask.items) {
            String sourceId = ((WebBookItem) item).source.sourceId;
            assertTrue(sourceId, !sourceId.equals(info.mBookMeta.getSid()) && sourceId.startsWith(site));
        }
        // the search ends, and so does the whole-web part's loading footer
        final ListAdapter rows = siteTab.listView.getAdapter();
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The last adapter row wraps the loading footer as its first child; the wait ends
                // once that footer is gone.
                View footer = ((ViewGroup) rows.getView(rows.getCount() - 1, null, siteTab.listView)).getChildAt(0);
                return footer.getVisibility() == View.GONE;
            }
        });
    }

    /** The shared search outlives a dialog; cleared between tests. */
    static class SearchDialogs {
        /**
         * Cancelled and cleared because the static task would otherwise carry over into the next
         * test.
         */
        static void sharedTaskReset() {
            if (SourceListDialog.sharedTask != null) {
                SourceListDialog.sharedTask.cancel();
                SourceListDialog.sharedTask = null;
            }
        }
    }
}
