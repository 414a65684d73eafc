package com.zalratec.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * UpdateListView's "load more" rule, which the tag book list rests on: its callback ends a load by
 * hiding the footer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateListViewTest {
    /**
     * The footer's visibility, not the row count, marks a load as running; the same scroll
     * position must ask again once the footer hides.
     */
    @Test
    public void aLoadEndsWhenItsFooterHidesSoTheNextScrollAsksAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateListView list = new UpdateListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            rows.add("书" + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // A one-element array, because the lambda can only capture an effectively final local.
        final int[] asked = {0};
        list.setOnRefreshListener(() -> asked[0]++);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);

        // First visible 15 plus 6 visible reaches the total of 21, the 20 rows and the footer, so
        // the list is at its bottom.
        list.onScroll(list, 15, 6, 21);
        assertEquals(1, asked[0]);
        list.onScroll(list, 15, 6, 21);
        assertEquals("not again while the load runs", 1, asked[0]);

        // a failed page, or a new filter with as many rows: the same count is asked again
        list.getMoreView().setVisibility(View.GONE);
        // Same arguments as before: only the hidden footer lets this call ask again.
        list.onScroll(list, 15, 6, 21);
        assertEquals(2, asked[0]);
    }
}
