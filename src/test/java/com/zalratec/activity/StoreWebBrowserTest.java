/*
 * Tests DiscoverWebViewActivity against SearchTestServer with its rules loaded, opening it the way
 * other screens do, through openUrl from a bare host activity. Robolectric's WebView calls no
 * client methods, so load() reports onPageStarted, the activity's handleUrlChange and
 * onPageFinished in that order, and the tests call shouldInterceptRequest, onReceivedError and the
 * download listener themselves. The tests cover transcoding a chapter, blocking requests, saving
 * pages to the shelf, downloads and the plus panel. tearDown stops the server and resets the
 * static state so the next test starts clean.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.extract.SearchTestServer;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.WebPageManager;
import com.zalratec.modal.DBWebPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web browser with the stand-in's sample book site and the server's web and page rule
 * configs. The shadowed WebView fires no events, so the test plays the client's part.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreWebBrowserTest {
    private StubServer server;
    private Activity host;
    /**
     * The first chapter page of book 1001 on the test server's site.
     */
    private String chapter;

    @Before
    public void setUp() throws Exception {
        ShelfTestSupport.reset();
        server = SearchTestServer.start();
        // The rules are loaded before any browser opens, so the blacklist and the page rules are
        // in place from the first page.
        SearchTestServer.loadRules();
        // A plain activity acts as the caller, and the intent it starts is captured.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        chapter = server.baseUrl() + "/site/book/1001/1.html";
    }

    @After
    public void tearDown() throws Exception {
        SearchTestServer.stop();
        ShelfTestSupport.reset();
    }

    /**
     * The from value passes through openUrl. The tests use 0 for a plain open and 1 for a reopen
     * from the shelf.
     */
    private DiscoverWebViewActivity open(String url, int from) {
        DiscoverWebViewActivity.openUrl(host, url, from);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(DiscoverWebViewActivity.class, intent).setup().windowFocusChanged(true).get();
    }

    private static WebView webView(Activity browser) {
        // The WebView is the first child of webview_root_layout.
        return (WebView) ((FrameLayout) browser.findViewById(R.id.webview_root_layout)).getChildAt(0);
    }

    /** What the WebView reports while a page loads: its start, then its title. */
    private static void load(DiscoverWebViewActivity browser, String url, String title) {
        WebView view = webView(browser);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        // The title is reported between start and finish, where a real WebView would deliver it.
        browser.handleUrlChange(title, url);
        client.onPageFinished(view, url);
    }

    private static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was already dismissed fails here rather than taking a click.
        assertTrue(dialog.isShowing());
        assertTrue(ShelfTestSupport.clickText(dialog.getWindow().getDecorView(), text));
    }

    @Test
    public void blocksBlacklistedRequestsAndTranscodesABookPage() throws Exception {
        final DiscoverWebViewActivity browser = open(chapter, 0);
        WebView view = webView(browser);
        assertEquals(chapter, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        TextView transRead = (TextView) browser.findViewById(R.id.trans_read);
        // Transcoding stays disabled until a page the rules treat as a chapter loads. The about
        // page turns it off again.
        assertFalse(transRead.isEnabled());
        load(browser, chapter, "第一章 老铺子_青石镇的灯笼_示例书站");
        assertEquals("第一章 老铺子_青石镇的灯笼_示例书站",
                ((TextView) browser.findViewById(R.id.actionbar_title)).getText().toString());
        assertTrue(transRead.isEnabled());

        // Refresh reloads the page that last started.
        String about = server.baseUrl() + "/site/about.html";
        load(browser, about, "示例书站");
        assertFalse(transRead.isEnabled());
        load(browser, chapter, "第一章 老铺子_青石镇的灯笼_示例书站");
        // Only a start is reported for the about page, so the last started page differs from the
        // last finished one.
        client.onPageStarted(view, about, null);
        browser.findViewById(R.id.button_refresh).performClick();
        assertEquals(about, shadowOf(view).getLastLoadedUrl());

        // Transcoding runs off the main thread, so the test waits for the reader to start. The
        // reader gets the "fromweb" flag and the id of a cached meta.
        transRead.performClick();
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(browser).peekNextStartedActivity() != null;
            }
        });
        Intent reader = shadowOf(browser).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra("fromweb", false));
        assertEquals("青石镇的灯笼", BookCacheManager.getInstance().getBookMeta(reader.getStringExtra("id")).getName());

        // The web config's blacklist answers matching requests with an empty page, unless the
        // URL also holds the entry's exception.
        assertNotNull(client.shouldInterceptRequest(view, server.baseUrl() + "/ads/banner.js"));
        assertNull(client.shouldInterceptRequest(view, server.baseUrl() + "/ads/keep.js"));
        // A chapter URL matches no blacklist entry and loads normally.
        assertNull(client.shouldInterceptRequest(view, chapter));

        // A failed load shows the retry notice over the page only: the bar's buttons stay in reach.
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", about);
        // Runs the posted work that shows the notice.
        ShadowLooper.idleMainLooper();
        int[] notice = new int[2];
        int[] bar = new int[2];
        browser.findViewById(R.id.view_refresh).getLocationInWindow(notice);
        browser.findViewById(R.id.header_container).getLocationInWindow(bar);
        assertTrue(browser.findViewById(R.id.view_refresh).isShown());
        // The notice's top must lie at or below the bar's bottom edge.
        assertTrue(notice[1] >= bar[1] + browser.findViewById(R.id.header_container).getHeight());
    }

    @Test
    public void savesPagesToTheShelfAndReplacesAReopenedOne() throws Exception {
        DiscoverWebViewActivity browser = open(chapter, 0);
        load(browser, chapter, "第一章 老铺子_青石镇的灯笼_示例书站");
        // One save stores one page.
        browser.findViewById(R.id.add_html_to_shelf).performClick();
        assertEquals(1, WebPageManager.getInstance().listPages(false).size());
        browser.finish();

        // Reopened from the shelf, another page asks whether to replace the saved one.
        DiscoverWebViewActivity reopened = open(chapter, 1);
        load(reopened, chapter, "第一章 老铺子_青石镇的灯笼_示例书站");
        String next = server.baseUrl() + "/site/book/1001/2.html";
        // Moving on to chapter 2 makes the page differ from the saved one, so closing asks what to
        // do, and replace overwrites the saved URL instead of adding a second page.
        load(reopened, next, "第二章_青石镇的灯笼_示例书站");
        reopened.findViewById(R.id.button_close).performClick();
        clickInDialog(reopened.getString(R.string.discover_add_html_replace));
        DBWebPage page = WebPageManager.getInstance().listPages(false).get(0);
        assertEquals(1, WebPageManager.getInstance().listPages(false).size());
        assertEquals(next, page.getUrl());
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void aConfirmedDownloadGoesToTheSystemDownloadManager() throws Exception {
        DiscoverWebViewActivity browser = open(chapter, 0);
        // Content length 2048 bytes, type text/plain, with an attachment disposition naming
        // book.txt. The download waits for the confirm dialog.
        shadowOf(webView(browser)).getDownloadListener().onDownloadStart(server.baseUrl() + "/files/book.txt",
                "agent", "attachment; filename=\"book.txt\"", "text/plain", 2048);
        clickInDialog(browser.getString(R.string.confirm));
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request reaches the system DownloadManager.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().toString().endsWith("book.txt"));

        // The downloads button opens the downloaded files screen.
        browser.findViewById(R.id.button_download).performClick();
        assertEquals(CacheEbookManagerActivity.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePlusPanelOpensALinkInPlaceAndBackClosesIt() throws Exception {
        final DiscoverWebViewActivity browser = open(chapter, 0);
        browser.findViewById(R.id.button_plus).performClick();
        // The plus fragment attaches after the click, so the test waits for it.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return browser.getSupportFragmentManager().findFragmentById(R.id.fragment_plus) != null;
            }
        });
        View panel = browser.findViewById(R.id.base_plus);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the panel is open, Back hides it and the browser stays open.
        browser.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(browser.isFinishing());

        browser.findViewById(R.id.button_plus).performClick();
        View list = browser.findViewById(R.id.fragment_plus);
        // A ListView creates its rows only during layout, so the list is measured and laid out at
        // 1080 by 1920 before its text can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Picking that site hides the panel and loads /site/b/ in this same WebView, with no new
        // activity started.
        assertTrue(ShelfTestSupport.clickText(list, "示例书站二"));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(server.baseUrl() + "/site/b/", shadowOf(webView(browser)).getLastLoadedUrl());
        assertNull(shadowOf(browser).getNextStartedActivity());
    }
}
