/*
 * Checks the book intro activity by opening it the way the app does. The static opener is called
 * on a bare host activity, and the intent it fires is taken from the host's shadow and used to
 * build the page. Book data comes from a local search test server started before and stopped after
 * each test. One test waits for the related-books panel, checks the shown fields, and follows each
 * button's intent. The other checks that an unknown id and a stopped server each hide the content
 * and show their own error text.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zalratec.control.BookshelfManager;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book intro page as search rows and tag lists open it, against the stand-in novel API.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBookIntroTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        SearchTestServer.start();
        // The plain Activity only serves as a caller whose started intents Robolectric records.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SearchTestServer.stop();
    }

    private BookIntroPage open(String bookId) {
        BookIntroPage.openBookIntro(host, bookId, "SO");
        // getNextStartedActivity removes the intent it returns, so each call yields the next one
        // started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BookIntroPage.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void introShowsBookAndRelatedBooksAndItsButtonsWork() throws Exception {
        final BookIntroPage page = open("1001");
        // The related-books panel turning visible is taken as the sign that both the book and its
        // related list have loaded.
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View panel = page.findViewById(R.id.pannel_suggest);
                return panel != null && panel.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("青石镇的灯笼", text(page, R.id.textview_book_name));
        assertEquals("作者：林远舟", text(page, R.id.textview_book_author));
        assertEquals("分类：都市", text(page, R.id.textview_book_classfy));
        assertEquals(page.getString(R.string.book_status_not_finished), text(page, R.id.textview_book_status));
        assertEquals("共3章", text(page, R.id.chapter_list_count));
        assertEquals("第三章 第一百盏", text(page, R.id.lastest_chapter_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tag_group).getVisibility());
        GridView related = (GridView) page.findViewById(R.id.suggest_list_grid_view);
        assertEquals(2, related.getAdapter().getCount());

        // After adding, the button is disabled, so the same book cannot be added again from this
        // page.
        page.findViewById(R.id.btn_add_bookshelf).performClick();
        assertTrue(BookshelfManager.getInstance().isInBookshelf("1001"));
        assertFalse(page.findViewById(R.id.btn_add_bookshelf).isEnabled());

        page.findViewById(R.id.textview_book_author).performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("林远舟", search.getStringExtra("search_word"));
        // Tapping the author opens search with that name and type 2, the author search type.
        assertEquals(2, search.getIntExtra("search_type", 0));

        page.findViewById(R.id.btn_read_book).performClick();
        Intent read = shadowOf(page).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1001", read.getStringExtra("id"));

        // Position 0 and id 0 pick the first related book; the grid has no header offset.
        related.performItemClick(related.getAdapter().getView(0, null, related), 0, 0);
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), other.getComponent().getClassName());
        // The test only checks that the related book's id differs from the current one.
        assertFalse("1001".equals(other.getStringExtra("id")));
    }

    @Test
    public void unknownBookOrNoNetworkShowsTheError() throws Exception {
        assertTrue(shows(loadFails("9999").errorView, host.getString(R.string.server_error)));
        // Only the inner server is stopped, so the next load fails on the connection; tearDown
        // still runs SearchTestServer.stop afterwards.
        SearchTestServer.server.stop();
        assertTrue(shows(loadFails("1002").errorView, host.getString(R.string.network_error_and_refresh)));
    }

    private BookIntroPage loadFails(String bookId) throws Exception {
        final BookIntroPage page = open(bookId);
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null loadBookTask marks the load as finished, whether it succeeded or failed.
                return page.loadBookTask == null;
            }
        });
        // On either failure the content container stays GONE.
        assertEquals(View.GONE, page.findViewById(R.id.content).getVisibility());
        return page;
    }

    /**
     * Searches the view tree depth-first for a TextView with exactly this text. A match counts
     * only if isShown is true, meaning the view and all of its ancestors are visible. A hidden
     * match returns false, but its parent keeps checking the remaining siblings.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
