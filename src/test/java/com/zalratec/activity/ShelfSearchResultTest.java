/*
 * Tests BookshelfSearchResultActivity started with a name query in its "query" extra. Twelve shelf
 * books share the query prefix and one other book does not. The first load shows 10 of them,
 * onRefresh loads the remaining 2, and a row's button and the row itself start different
 * activities.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.shuqi.cont1.R;
import com.zalratec.widget.UpdateListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shelf search results screen: name search in pages of 10; the row button goes to the shelf,
 * the row opens the book.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSearchResultTest {

    @Before
    public void setUp() throws Exception {
        ShelfTestSupport.reset();
    }

    @Test
    public void findsShelfBooksByNameTenAtATime() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Read time equals i, so book 12 (id 4012) is the newest and sorts first.
            ShelfTestSupport.addBook(String.valueOf(4000 + i), "剑来" + i, i);
        }
        ShelfTestSupport.addBook("4100", "别的书", 100);
        Intent start = new Intent().putExtra("query", "剑来");
        BookshelfSearchResultActivity activity = Robolectric.buildActivity(BookshelfSearchResultActivity.class, start).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The ListView's adapter also counts its header and footer views, so these are subtracted
        // to leave only result rows.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());

        activity.onRefresh();
        // The activity's own adapter, unwrapped from UpdateListView, counts results only: 10 + 2 =
        // 12 after the second page.
        BookshelfSearchResultActivity.ResultAdapter adapter = (BookshelfSearchResultActivity.ResultAdapter)
                ((UpdateListView) list).getWrappedAdapter();
        assertEquals(12, adapter.getCount());
        assertEquals("剑来12", adapter.getResultAt(0).meta.getName());

        View row = adapter.getView(0, null, list);
        // The row button opens MainActivity with the book id in "bookid", the extra MainActivity
        // uses to filter the shelf.
        row.findViewById(R.id.layout_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4012", intent.getStringExtra("bookid"));

        // The position is offset by the header count so that it addresses result row 0.
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4012", intent.getStringExtra("id"));
    }
}
