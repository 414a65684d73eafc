/*
 * Drives the main activity after startApp against StubServer, waiting until the splash's config
 * update has filled AppConfig's categories and brought a WebConfig of version 10 or more. showTab
 * moves the ViewPager to a tab by its title id and waits for that fragment to have a view. The
 * store test then waits for child list pages to fill and compares tab titles, rows and started
 * intents with AppConfig's categories. The web and tag test lays its lists out so that text can be
 * found and clicked.
 */
package com.zalratec.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.config.AppConfig;
import com.utils.config.WebConfig;
import com.zalratec.modal.Book;
import com.zalratec.widget.TabIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import proto.ReaderConfig;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's store, web links and tags tabs, with the configs and lists of the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreWebTabsTest {
    /**
     * All three fields are set in setUp. tearDown destroys the activity before it stops the
     * server.
     */
    private StubServer server;
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShelfTestSupport.reset();
        server = StubServer.start();
        // Permissions are granted before startApp, so they are in place for the app's startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        app = ShelfTestSupport.startApp(server);
        main = app.get();
        // The splash's config update brings the server's category and web configs.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: at least one category and a web config version of at
                // least 10.
                return !AppConfig.getInstance().getCategories().isEmpty() && WebConfig.getInstance().getVersion() >= 10;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        app.pause().stop().destroy();
        server.stop();
        server.pointApp();
        ShelfTestSupport.reset();
    }

    private <T extends Fragment> T showTab(int titleId, Class<T> cls) throws Exception {
        // This is a linear search over tabTitleIds; a title id that is not in the array runs past
        // its end and throws ArrayIndexOutOfBoundsException.
        int index = 0;
        while (MainActivity.tabTitleIds[index] != titleId) {
            index++;
        }
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(index);
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // find ignores fragments without a view, so this waits until the selected page's
                // fragment has one.
                return find(main.getSupportFragmentManager().getFragments(), cls, null) != null;
            }
        });
        return find(main.getSupportFragmentManager().getFragments(), cls, null);
    }

    /**
     * Returns the first fragment of cls that has a view and, when name is non-null, whose "name"
     * argument equals name. A null name matches any such fragment, and a fragment with no
     * arguments matches only a null name.
     */
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls, String name) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f) && f.getView() != null
                    && (name == null || name.equals(f.getArguments() == null ? null : f.getArguments().getString("name")))) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /**
     * Items that are null are dropped, so the list can be shorter than the adapter's count.
     */
    private static List<Object> rows(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.list_view);
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Waits until the named page exists and has at least one row, then looks it up again, because
     * the callable's result is not passed out.
     */
    private static Fragment awaitPage(final BookCategoryFragment store, final String name) throws Exception {
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment page = find(store.getChildFragmentManager().getFragments(), BookCategoryListViewFragment.class, name);
                return page != null && !rows(page).isEmpty();
            }
        });
        return find(store.getChildFragmentManager().getFragments(), BookCategoryListViewFragment.class, name);
    }

    @Test
    public void storeTabListsTheServersTopListsAndCategories() throws Exception {
        BookCategoryFragment store = showTab(R.string.main_tab_bookstore, BookCategoryFragment.class);
        TabIndicator tabs = (TabIndicator) store.getView().findViewById(R.id.tabindicator);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // The expected titles are the top-list string followed by each AppConfig category in
        // order, so the tab order and count must match exactly.
        List<String> expected = new ArrayList<String>();
        expected.add(main.getString(R.string.category_top_list));
        for (ReaderConfig.BookCategory category : AppConfig.getInstance().getCategories()) {
            expected.add(category.getName());
        }
        assertEquals(expected, titles);
        assertTrue(titles.contains("都市"));

        // The first page: the top lists, each a title row and its books.
        List<Object> top = rows(awaitPage(store, null));
        assertEquals("热门榜", ((TextView) top.get(0)).getText().toString());
        assertTrue(top.get(1) instanceof Book.BookMeta);

        // A category page lists that category's books.
        tabs.getChildAt(titles.indexOf("都市")).performClick();
        Fragment city = awaitPage(store, "都市");
        List<Object> books = rows(city);
        for (Object row : books) {
            assertEquals("都市", ((Book.BookMeta) row).classify);
        }
        ListView list = (ListView) city.getView().findViewById(R.id.list_view);
        // Position 0 must start BookIntroPage with an intent whose URI contains the first book's
        // id.
        list.performItemClick(null, 0, 0);
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(BookIntroPage.class.getName(), intro.getComponent().getClassName());
        assertTrue(intro.toUri(0).contains(((Book.BookMeta) books.get(0)).getId()));
    }

    @Test
    public void webAndTagTabsOpenTheBrowserOrTheTagList() throws Exception {
        BookWebFragment web = showTab(R.string.main_tab_web, BookWebFragment.class);
        ListView list = (ListView) web.getView().findViewById(R.id.list_view);
        // The list is measured and laid out at 1080 by 1920, so that ListView creates its child
        // views before findViewsWithText and clickText search them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The hot mark is painted in the cell's own coordinates, so the cell must not scroll its text.
        ArrayList<View> hot = new ArrayList<View>();
        list.findViewsWithText(hot, "示例书站", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, hot.get(0).getScrollX());
        assertTrue(ShelfTestSupport.clickText(list, "示例书站"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverWebViewActivity.class.getName(), browser.getComponent().getClassName());
        // The browser intent carries the server's base URL plus /site/ as its "url" extra.
        assertEquals(server.baseUrl() + "/site/", browser.getStringExtra("url"));
        // The tap went into the recent history row.
        assertTrue(ShelfTestSupport.clickText(list, "都市"));
        Intent tagList = shadowOf(main).getNextStartedActivity();
        assertEquals(BookTagsListActivity.class.getName(), tagList.getComponent().getClassName());
        // The tag list opened from the web tab gets an item whose query is the clicked tag.
        assertEquals("都市", ((ReaderConfig.Item) tagList.getSerializableExtra("item")).getQuery());

        // In the tags tab, clicking the first category's row opens the tag list with an item named
        // after that category.
        BookTagFragment tags = showTab(R.string.main_tab_tags, BookTagFragment.class);
        ListView tagRows = (ListView) tags.getView().findViewById(R.id.list_view);
        tagRows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tagRows.layout(0, 0, 1080, 1920);
        String first = AppConfig.getInstance().getCategories().get(0).getName();
        assertTrue(ShelfTestSupport.clickText(tagRows, first));
        Intent tagged = shadowOf(main).getNextStartedActivity();
        assertEquals(BookTagsListActivity.class.getName(), tagged.getComponent().getClassName());
        assertEquals(first, ((ReaderConfig.Item) tagged.getSerializableExtra("item")).getName());
    }
}
