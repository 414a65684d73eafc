/*
 * Opens BookTagsListActivity through its start method from a plain host activity and checks the
 * list it loads from StubServer, reading requests back from the Statistic log. Tests click filter
 * buttons in headerFilters or expandedFilters, then wait on bookData, the last logged tags URL or
 * the error view, because loads finish asynchronously. Each test starts its own server and points
 * the app at it. The log is reset so that lastListRequest sees only this test's requests.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.shuqi.cont1.R;
import com.zalratec.modal.Book;
import com.zalratec.modal.Statistic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import proto.ReaderConfig;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag book list: its filters, the request each makes and the rows that come back, against
 * the stand-in novel API.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreWebTagListTest {
    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // pointApp follows start here and stop in tearDown, so the app follows the server's state.
        server.pointApp();
        StubServer.reset(Statistic.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        server.pointApp();
    }

    private BookTagsListActivity open(ReaderConfig.Item item) {
        // Going through start and the captured intent checks that start builds an intent the
        // activity can be set up from.
        BookTagsListActivity.start(host, item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BookTagsListActivity.class, intent).setup().get();
    }

    private static List<String> awaitNames(final BookTagsListActivity list, final int count) throws Exception {
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the size equals count exactly.
                return list.bookData.size() == count;
            }
        });
        List<String> names = new ArrayList<String>();
        for (Object row : list.bookData) {
            // Every row is cast to Book.BookMeta, so a row of any other type throws
            // ClassCastException.
            names.add(((Book.BookMeta) row).name);
        }
        return names;
    }

    private static String lastListRequest() {
        // The first URL containing "tags" in toArray order is returned, and the tests read it as
        // the latest list request; null means no such request is logged.
        for (Statistic.NetRequestInfo info : Statistic.getInstance().toArray()) {
            if (info.requestUrl.contains("tags")) {
                return info.requestUrl;
            }
        }
        return null;
    }

    private static ReaderConfig.Item growth() {
        // An item with its own query and one sub-tag; the tests use tagButtons index 1 for that
        // sub-tag.
        return ReaderConfig.Item.newBuilder().setName("成长").setQuery("成长")
                .addTags(ReaderConfig.Tag.newBuilder().setName("江湖").setQuery("江湖")).build();
    }

    @Test
    public void filtersChangeTheRequestAndTheRows() throws Exception {
        final BookTagsListActivity list = open(growth());
        List<String> all = awaitNames(list, 2);
        assertTrue(all.contains("青石镇的灯笼") && all.contains("剑出寒山"));
        // The first load uses the item's own query, percent-encoded in the q parameter.
        assertTrue(lastListRequest().contains("q=%E6%88%90%E9%95%BF"));

        // The sub-tag asks for its own query and replaces the rows.
        list.headerFilters.tagButtons.get(1).performClick();
        assertEquals("[剑出寒山]", awaitNames(list, 1).toString());
        assertTrue(lastListRequest().contains("q=%E6%B1%9F%E6%B9%96"));
        assertTrue(list.pendingQuery.startsWith("江湖"));

        // The chapter filter goes to the list that takes chnflag; status and sort keep their order.
        list.headerFilters.chapterButtons.get(1).performClick();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The exact substring fixes the parameter order as tag, chnflag, status, sort and
                // then start, so reordering them in the request fails these waits.
                return lastListRequest().contains("/tags?tag=%E6%B1%9F%E6%B9%96&chnflag=1&status=&sort=");
            }
        });
        list.headerFilters.statusButtons.get(2).performClick();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastListRequest().contains("chnflag=1&status=1&sort=&start=0");
            }
        });
        // no 江湖 book is finished: the old rows go and the error view shows
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.errorLoadingView.getVisibility() == View.VISIBLE;
            }
        });
        // The old rows are cleared rather than kept, so bookData is empty while the error view
        // shows.
        assertEquals(0, list.bookData.size());

        // Scrolled past the header, the summary bar names the filters; a tap shows the floating
        // copy of the filters in the same state.
        list.bookListView.onScroll(list.bookListView, 1, 1, 3);
        assertEquals(View.VISIBLE, list.reviewLayout.getVisibility());
        // The summary joins the tag, chapter, status and order labels with " - ".
        assertEquals("江湖 - 100章↓ - 完结 - 按人气", list.reviewText.getText().toString());
        list.reviewLayout.performClick();
        assertTrue(list.expandedFilters.tagButtons.get(1).isShown());
        assertTrue(list.expandedFilters.tagButtons.get(1).isChecked());
        assertTrue(list.expandedFilters.chapterButtons.get(1).isChecked());
        assertTrue(list.expandedFilters.statusButtons.get(2).isChecked());
        // A click in the floating copy must check the same index in the header copy, and the new
        // request carries sort=time.
        list.expandedFilters.orderButtons.get(3).performClick();
        assertTrue(list.headerFilters.orderButtons.get(3).isChecked());
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastListRequest().contains("status=1&sort=time&start=0");
            }
        });
    }

    @Test
    public void aFilterChangeDuringALoadReplacesIt() throws Exception {
        BookTagsListActivity list = open(growth());
        // The first page is still loading: its result must not come back over the new filter's.
        list.headerFilters.tagButtons.get(1).performClick();
        assertEquals("[剑出寒山]", awaitNames(list, 1).toString());
        // Running the main looper for 500 ms gives a stale first-page result time to land; exactly
        // one row must remain.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, list.bookData.size());
    }

    @Test
    public void aTagWithANameOnlyListsByItsNameAndARowOpensTheBook() throws Exception {
        // This item has only a name, with no query or tags.
        BookTagsListActivity list = open(ReaderConfig.Item.newBuilder().setName("江湖").build());
        assertEquals("[剑出寒山]", awaitNames(list, 1).toString());
        // With the single book loaded, position 1 opens its intro page, and the summary bar stays
        // hidden because the list was not scrolled.
        list.bookListView.performItemClick(null, 1, 0);
        Intent intro = shadowOf(list).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intro.getComponent().getClassName());
        assertEquals(View.GONE, list.reviewLayout.getVisibility());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewWhoseRefreshRetries() throws Exception {
        // The server is stopped before the activity opens, so the first load fails.
        server.stop();
        final BookTagsListActivity list = open(growth());
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.errorLoadingView.getVisibility() == View.VISIBLE;
            }
        });
        server = StubServer.start();
        // The new server is started and the app pointed at it before the refresh tap, so the retry
        // can succeed and the error view must hide.
        server.pointApp();
        ShelfTestSupport.clickText(list.errorLoadingView, list.getString(R.string.refresh));
        awaitNames(list, 2);
        assertEquals(View.GONE, list.errorLoadingView.getVisibility());
    }
}
