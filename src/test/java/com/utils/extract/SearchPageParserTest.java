package com.utils.extract;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.TextNormalizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Chapter text and catalogues of the sample book site, cut by the rules the config server hands
 * out, or by the generic extractor on a host without rules ("localhost" serves the same pages).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageParserTest {
    private String site;
    private String plainSite;

    @Before
    public void setUp() throws Exception {
        // start must come first. It writes the URL override that points the app at this server and
        // resets the singletons, so loadRules fetches its config from here.
        SearchTestServer.start();
        SearchTestServer.loadRules();
        site = SearchTestServer.server.baseUrl() + "/site/book/1001/";
        plainSite = site.replace("127.0.0.1", "localhost");
    }

    @After
    public void tearDown() {
        SearchTestServer.stop();
    }

    @Test
    public void chapterTextCutByRuleOrGenericExtractor() {
        String text = PageParser.fetchChapterText(site + "1.html", "第一章 老铺子");
        assertTrue(text, text.startsWith("青石镇的早晨总是从河边开始的"));
        // The rule's cut leaves out these page strings that surround the chapter body.
        assertFalse(text.contains("请记住本站域名"));
        assertFalse(text.contains("上一章"));

        String generic = PageParser.fetchChapterText(plainSite + "1.html", "第一章 老铺子");
        // Without a rule the extractor is only held to containing the text, but this page string
        // must still be dropped.
        assertTrue(generic, generic.contains("青石镇的早晨总是从河边开始的"));
        assertFalse(generic.contains("版权所有"));

        // the reader's loader: success is 0 (the parser's own code for valid text is 1)
        Book.ChapterMeta chapter = new Book.ChapterMeta();
        chapter.id = "1001-2";
        chapter.cidx = "2";
        chapter.title = "第三章 第一百盏";
        chapter.url = site + "3.html";
        Book.ChapterContent content = new Book.ChapterContent();
        assertEquals(0, BookInfoFetcher.fetchChapterContent(new DBBookMeta(), "1001", chapter, content));
        assertEquals("1001-2", content.mCid);
        assertTrue(content.isContentValid());
        // A chapter URL outside the three-chapter catalogue gives 1 instead of 0.
        chapter.url = site + "9.html";
        assertEquals(1, BookInfoFetcher.fetchChapterContent(new DBBookMeta(), "1001", chapter, new Book.ChapterContent()));
    }

    @Test
    public void catalogueGivesBookAndChapters() {
        Book.BookInfo info = new Book.BookInfo();
        assertEquals(0, BookInfoFetcher.fetchBookInfo("x", "ME", site, -1, "", "", "", "", info));
        assertEquals("青石镇的灯笼", info.mBookMeta.getName());
        assertEquals("林远舟", info.mBookMeta.getAuthor());
        assertEquals("ME", info.mBookMeta.getSrcInfo());
        assertEquals(site, info.mBookMeta.getSid());
        // The catalogue lists three chapters. cidx is zero-based, so the third chapter's cidx is
        // 2, and getSiteChn reports the same count.
        assertEquals(3, info.mChapterList.size());
        assertEquals("第一章 老铺子", info.mChapterList.getChapter(0).title);
        assertEquals(site + "3.html", info.mChapterList.getChapter(2).url);
        assertEquals("2", info.mChapterList.getChapter(2).cidx);
        assertEquals(3, info.mBookMeta.getSiteChn());

        // without a list rule the chapter links are found from the first chapter's link
        Book.BookInfo plain = new Book.BookInfo();
        assertEquals(0, BookInfoFetcher.fetchBookInfo("x", "ME", plainSite, -1, "", "", "", "", plain));
        assertEquals(3, plain.mChapterList.size());
        // The link-following fallback yields the same URLs as the rule, with the second chapter at
        // 2.html.
        assertEquals(plainSite + "2.html", plain.mChapterList.getChapter(1).url);

        // another site picked as the book's source, with no earlier info: its saved meta keeps it a site book
        BookCacheManager.getInstance().saveBookMeta("x", info.mBookMeta);
        Book.BookInfo moved = new Book.BookInfo();
        assertEquals(0, BookInfoFetcher.fetchBookInfo("x", plainSite, "", -1, "", "", "", "", moved));
        assertEquals(plainSite + "2.html", moved.mChapterList.getChapter(1).url);
    }

    @Test
    public void siteUrlMappedToCatalogueAndTranscoded() throws Exception {
        // The rule maps a chapter URL to its catalogue URL and keeps the matched chapter URL as
        // matchedText.
        PageParser.ChapterTarget target = PageParser.matchChapterTarget("127.0.0.1", site + "2.html", true);
        assertEquals(site, target.url);
        assertEquals(site + "2.html", target.matchedText);
        // A page outside the chapter pattern, or any page on the rule-free host, gives null.
        assertNull(PageParser.matchChapterTarget("127.0.0.1", SearchTestServer.server.baseUrl() + "/site/about.html", true));
        assertNull(PageParser.matchChapterTarget("localhost", plainSite + "2.html", true));

        assertEquals(site, transcode(target).getSid());

        // a chapter page of a site without rules: its 目录 link leads to the catalogue, and the
        // chapter page stays cached as it was
        DBBookMeta meta = transcode(new PageParser.ChapterTarget(null, plainSite + "2.html", null, null));
        assertEquals("青石镇的灯笼", meta.getName());
        assertEquals(plainSite, meta.getSid());
        assertTrue(WebTranscoder.getInstance().getPage(plainSite + "2.html").data.contains("第二章 河对岸</h1>"));
    }

    @Test
    public void chapterTitlesMatchAcrossSites() {
        // Arabic and Chinese numerals, and the colon after the chapter mark, normalise to the same
        // key. A title without a chapter number gives null.
        assertEquals(TextNormalizer.normalize("第12章 老铺子"), TextNormalizer.normalize("第十二章：老铺子"));
        assertNull(TextNormalizer.normalize("楔子"));
        ArrayList<Book.ChapterMeta> chapters = new ArrayList<Book.ChapterMeta>();
        for (int i = 0; i < 30; i++) {
            Book.ChapterMeta c = new Book.ChapterMeta();
            c.cidx = String.valueOf(i);
            c.title = "第" + (i + 1) + "章 标题" + i;
            chapters.add(c);
        }
        // Chapter i is titled with number i+1, so the key for chapter twelve with suffix 11
        // matches i = 11 when 25 is passed. The same number with another title matches nothing and
        // gives -1.
        assertEquals(11, PageParser.findChapterIndexByKey(chapters, 25, "第十二章 标题11"));
        assertEquals(-1, PageParser.findChapterIndexByKey(chapters, 25, "第十二章 别的"));
    }

    private DBBookMeta transcode(PageParser.ChapterTarget target) throws Exception {
        // One-element arrays let the anonymous callback store results that the method reads after
        // waiting.
        final DBBookMeta[] result = new DBBookMeta[1];
        final int[] error = {0};
        WebTranscoder.getInstance().transcode(new WebTranscoder.TranscodeCallback() {
            @Override
            public void onSuccess(DBBookMeta bookMeta) {
                result[0] = bookMeta;
            }

            @Override
            public void onError(int code) {
                error[0] = code;
            }
        }, target);
        // The main looper, where the callback lands, is pumped until either slot is filled. An
        // error leaves result null and fails the assertion with its code.
        SearchTestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null || error[0] != 0;
            }
        });
        assertNotNull("error " + error[0], result[0]);
        // Every transcoded book must come back tagged with the source ME.
        assertEquals("ME", result[0].getSrcInfo());
        return result[0];
    }
}
