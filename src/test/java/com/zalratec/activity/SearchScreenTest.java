/*
 * Drives the search activity against a fresh local search server in each test. Helpers build the
 * activity with an optional word and type, read a result tab's rows, and poll until a tab holds
 * enough rows. Tests cover author and book tabs with their leading ad row, a short result that
 * needs no further page, hot tags with suggestions and history, and web search, where tapping a
 * row turns a page into a book that the reader opens. The web test also enters through the main
 * screen's search button, and its page rules are loaded before that.
 */
package com.zalratec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.SearchHistory;
import com.zalratec.modal.Book;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;
import com.utils.extract.WebSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen against the stand-in: history, hot tags, suggestions, book/author/tag search
 * with paging, and the whole-web search whose rows turn pages into books.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    @Before
    public void setUp() throws Exception {
        SearchTestServer.start();
    }

    @After
    public void tearDown() {
        SearchTestServer.stop();
    }

    private SearchActivity open(String word, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // Without a word, no extras are set and the activity opens on its start screen with hot
        // tags and history instead of searching.
        if (word != null) {
            intent.putExtra("search_word", word);
            intent.putExtra("search_type", type);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(SearchActivity act, int tab) {
        // A tab's getView is null until its fragment has made a view; rows then returns null and
        // waitForRows keeps polling.
        View view = act.resultFragment.tabs[tab].getView();
        // Items and counts come from the wrapped adapter rather than the ListView, so item clicks
        // below add getHeaderViewsCount to their positions.
        return view == null ? null : ((UpdateListView) view.findViewById(R.id.listView_book)).getWrappedAdapter();
    }

    private static void waitForRows(final SearchActivity act, final int tab, final int count) throws Exception {
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = rows(act, tab);
                // The check uses at least rather than exactly, so an extra ad row or later page
                // still ends the wait.
                return adapter != null && adapter.getCount() >= count;
            }
        });
    }

    @Test
    public void authorSearchListsBooksPagesOnAndOpensIntro() throws Exception {
        final SearchActivity act = open("林远舟", 2);
        waitForRows(act, 2, 2);
        ListAdapter adapter = rows(act, 2);
        // the ad row stands first when the first page came while the tab was shown
        int ad = adapter.getItem(0) == null ? 1 : 0;
        assertEquals(2 + ad, adapter.getCount());
        assertEquals("青石镇的灯笼", ((Book.BookMeta) adapter.getItem(ad)).name);
        assertEquals("剑出寒山", ((Book.BookMeta) adapter.getItem(ad + 1)).name);
        View row = adapter.getView(ad, null, null);
        assertEquals("最新：第3章", ((TextView) row.findViewById(R.id.textView_chapter)).getText().toString());
        // The entry at index 0 is this search word, saved with its author type 2.
        assertEquals(2, SearchHistory.getInstance().getEntries()[0].type);

        // the book tab searches the same word (names and authors); shown first, it gets the ad row
        act.resultFragment.onTabChanged(SearchActivity.typeBook);
        waitForRows(act, SearchActivity.typeBook, 3);
        // The book tab is shown first, so item 0 is the ad row and item 2 is the second book of
        // three rows.
        assertNull(rows(act, SearchActivity.typeBook).getItem(0));
        assertEquals("剑出寒山", ((Book.BookMeta) rows(act, SearchActivity.typeBook).getItem(2)).name);

        ListView list = (ListView) act.resultFragment.tabs[2].getView().findViewById(R.id.listView_book);
        // The list position is the header count plus the ad offset, so the click lands on the
        // first book rather than a header or the ad.
        int first = list.getHeaderViewsCount() + ad;
        list.performItemClick(row, first, first);
        Intent intro = shadowOf(act).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intro.getComponent().getClassName());
        assertEquals("1001", intro.getStringExtra("id"));
    }

    @Test
    public void aShortResultAsksForNoFurtherPageAndItsFooterEnds() throws Exception {
        SearchActivity act = open("星港", SearchActivity.typeBook);
        waitForRows(act, SearchActivity.typeBook, 1);
        // laid out, the list has reached its end and asks for more
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        UpdateListView list = (UpdateListView) act.resultFragment.tabs[SearchActivity.typeBook].getView().findViewById(R.id.listView_book);
        assertEquals(View.GONE, list.getMoreView().getVisibility());
        assertNull(ShadowToast.getLatestToast());
        ListAdapter adapter = rows(act, SearchActivity.typeBook);
        // One book row, plus one if the ad row is present.
        assertEquals(adapter.getItem(0) == null ? 2 : 1, adapter.getCount());
    }

    @Test
    public void hotTagsSuggestionsAndHistory() throws Exception {
        final SearchActivity act = open(null, 0);
        final GridView tags = (GridView) act.findViewById(R.id.grid_view_search_tag);
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.getAdapter() != null && tags.getAdapter().getCount() > 0;
            }
        });
        String firstTag = tagAt(tags, 0);
        // The change button swaps in another batch of hot tags, so the first tag differs.
        act.findViewById(R.id.button_change).performClick();
        assertNotEquals(firstTag, tagAt(tags, 0));

        // typing shows suggestions; a tap copies the word
        final EditText input = (EditText) act.findViewById(R.id.searchView);
        // Setting the text fires the input's watchers, which request suggestions and show the
        // suggestion fragment.
        input.setText("星港");
        final ListView suggestions = (ListView) act.findViewById(R.id.listview_suggest);
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getAdapter().getCount() > 0;
            }
        });
        assertTrue(act.suggestFragment.isVisible());
        // The row's own click listener, not an item click on the list, copies the suggestion into
        // the input.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        assertEquals("星港来信", input.getText().toString());

        // a hot tag searches by tag and is kept once in the history
        act.findViewById(R.id.button_change).performClick();
        String tag = tagAt(tags, 0);
        tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
        // Only the tag search was saved: the typed word and the copied suggestion left no history
        // entry. Tag searches use type 3, which is also the tab index selected.
        SearchHistory.OutlineEntry[] entries = SearchHistory.getInstance().getEntries();
        assertEquals(1, entries.length);
        assertEquals(tag, entries[0].word);
        assertEquals(3, entries[0].type);
        assertEquals(3, act.resultFragment.getCurrentIndex());

        // the history row: "+" copies the word, a tap searches again with its type
        input.setText("");
        final ListView history = (ListView) act.findViewById(R.id.listview_history);
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 1;
            }
        });
        View historyRow = history.getAdapter().getView(0, null, history);
        historyRow.findViewById(R.id.imgview_add).performClick();
        assertEquals(tag, input.getText().toString());
        // Switching to tab 1 first makes the check below prove that tapping the history row
        // restored the entry's tag type.
        act.resultFragment.setCurrentTab(1);
        history.performItemClick(historyRow, 0, 0);
        assertEquals(3, act.resultFragment.getCurrentIndex());

        input.setText("");
        // With the input empty, the clear button asks for confirmation, and OK removes every
        // history entry.
        act.findViewById(R.id.button_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(0, SearchHistory.getInstance().getEntries().length);
    }

    @Test
    public void wholeWebSearchTurnsAPageIntoABook() throws Exception {
        // loadRules installs the page rules the whole-web search uses, before any activity is
        // built.
        SearchTestServer.loadRules();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.actionbar_imagebutton_search).performClick();
        // The search activity is built from the intent the main screen's search button started.
        final SearchActivity act = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) act.findViewById(R.id.searchView)).setText("青石镇");
        act.findViewById(R.id.button_submit).performClick();
        waitForRows(act, SearchActivity.typeAll, 3);
        ListAdapter adapter = rows(act, SearchActivity.typeAll);
        WebSearch.WebBookItem item = (WebSearch.WebBookItem) adapter.getItem(0);
        assertTrue(item.title, item.title.startsWith("青石镇的灯笼"));
        // Each result links to a page under the local server's site path, so opening it fetches
        // from that server.
        assertTrue(item.jumpUrl.startsWith(SearchTestServer.server.baseUrl() + "/site/"));

        ListView list = (ListView) act.resultFragment.tabs[SearchActivity.typeAll].getView().findViewById(R.id.listView_book);
        int first = list.getHeaderViewsCount();
        list.performItemClick(adapter.getView(0, null, list), first, first);
        // Turning the page into a book finishes later, so the test polls with peek, which leaves
        // the intent in place, and then takes it with getNextStartedActivity.
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(act).peekNextStartedActivity() != null;
            }
        });
        Intent read = shadowOf(act).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), read.getComponent().getClassName());
        // A book opened this way reaches the reader with srcinfo ME, where the intro page passed
        // SO.
        assertEquals("ME", read.getStringExtra("srcinfo"));
    }

    /**
     * Builds a fresh row view for the position and reads its tag text, so the result reflects the
     * adapter's current batch.
     */
    private static String tagAt(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textview_tag)).getText().toString();
    }
}
