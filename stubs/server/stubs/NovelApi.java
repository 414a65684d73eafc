package stubs;

import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import proto.ReaderConfig;

/**
 * Part of the stand-in server: the novel API (search, suggestions, hot tags, tag lists, top lists,
 * book intro, chapter lists, change source, related books) and the whole-web search engine, all
 * answered from the sample books in the JSON of stubs/api-novel.md.
 */
class NovelApi {
    private static final String[] FILLER_TAGS = {"玄幻", "言情", "历史", "悬疑", "校园", "奇幻", "军事", "游戏",
            "灵异", "职场", "青春", "穿越", "热血", "种田", "推理", "童话"};
    /** Epoch seconds of every sample book's newest chapter. */
    private static final long UPDATED = 1765670400L;
    private final StubServer server;

    NovelApi(StubServer server) {
        this.server = server;
    }

    void serve(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String c = p.get("c"), a = p.get("a");
        String json;
        if (path.equals("/app/index.php") && "Search".equals(c) && "tags".equals(a) && p.get("m") == null) {
            json = hotTags();
        } else if (path.equals("/app/index.php") && "Search".equals(c) && "search".equals(a)) {
            json = search(p.get("q"), null, number(p.get("s")), number(p.get("n")));
        } else if (path.equals("/search")) {
            String type = "2".equals(p.get("a")) ? "author" : "3".equals(p.get("a")) ? "tag" : null;
            json = search(p.get("kw"), type, number(p.get("start")), number(p.get("count")));
        } else if (path.equals("/app/index.php") && "Search".equals(c) && "tags".equals(a)) {
            String tag = p.containsKey("tags[]") && !p.get("tags[]").isEmpty() ? p.get("tags[]") : p.get("q");
            json = tagList(tag, p.get("status"), number(p.get("s")), number(p.get("n")));
        } else if (path.equals("/tags")) {
            json = tagList(p.get("tag"), p.get("status"), number(p.get("start")), number(p.get("count")));
        } else if (path.equals("/suggest/novel")) {
            json = suggest(p.get("kw"));
        } else if ("WapBookIntro".equals(c) || path.equals("/bookintro")) {
            Catalogue.Book b = server.catalogue.find(p.get("bid"));
            json = b == null ? "{\"code\":404}" : "{\"code\":0,\"book\":" + book(b, 0) + "}";
        } else if (path.equals("/api/search/appNovelRecommand") || path.equals("/suggest")) {
            json = related(p.get("bid"), p.containsKey("max") ? number(p.get("max")) : 8);
        } else if ("WapChapterList".equals(c) || path.equals("/chapters")) {
            String site = p.containsKey("site") ? p.get("site") : p.get("sid");
            json = chapters(p.get("bid"), site, "1".equals(p.get("no_chaplist")) ? p.get("mylastcidx") : null);
        } else if ("ChangeSource".equals(c) || path.equals("/changesource")) {
            json = changeSource(p.get("bid"), number(p.get("type")), number(p.get("mycidx")));
        } else if ("Top".equals(c)) {
            StubServer.send(ex, 200, "application/octet-stream", topLists());
            return;
        } else if (path.equals("/api/search/appNovelAuthorBooks")) {
            json = search(p.get("q"), "author", 0, 100);
        } else if (path.equals("/websearch")) {
            json = webSearch(p.get("q"), number(p.get("p")));
        } else {
            json = "{\"code\":0}";
        }
        StubServer.send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private String book(Catalogue.Book b, int mirror) {
        return "{\"id\":" + q(b.id) + ",\"src\":\"SO\",\"name\":" + q(b.name) + ",\"author\":" + q(b.author)
                + ",\"classify\":" + q(b.category) + ",\"cover\":" + q(server.baseUrl() + "/site/cover/" + b.id + ".png")
                + ",\"desc\":" + q(b.desc) + ",\"status\":" + (b.finished() ? 1 : 0) + ",\"scount\":2,\"chn\":"
                + b.chapters.size() + ",\"last\":" + q(b.last().title) + ",\"tags\":" + q(String.join(",", b.tags))
                + ",\"sid\":" + q(server.site.sid(b.id, mirror)) + ",\"site\":" + q(BookSite.NAMES[mirror])
                + ",\"updatetime\":" + UPDATED + "}";
    }

    private String books(List<Catalogue.Book> list) {
        List<String> items = new ArrayList<String>();
        for (Catalogue.Book b : list) items.add(book(b, 0));
        return "[" + String.join(",", items) + "]";
    }

    private String hotTags() {
        Set<String> tags = new LinkedHashSet<String>();
        for (Catalogue.Book b : server.catalogue.books) {
            tags.add(b.category);
            tags.addAll(b.tags);
        }
        for (String t : FILLER_TAGS) tags.add(t);
        List<String> items = new ArrayList<String>();
        for (String t : tags) items.add(q(t));
        return "{\"code\":0,\"data\":[" + String.join(",", items) + "]}";
    }

    private String search(String word, String type, int start, int count) {
        List<Catalogue.Book> found = server.catalogue.search(word == null ? "" : word, type);
        return "{\"code\":0,\"total\":" + found.size() + ",\"books\":" + books(Catalogue.page(found, start, count)) + "}";
    }

    private String tagList(String tag, String status, int start, int count) {
        List<Catalogue.Book> found = new ArrayList<Catalogue.Book>();
        for (Catalogue.Book b : server.catalogue.books) {
            boolean tagged = tag == null || tag.isEmpty() || b.category.contains(tag) || b.tags.contains(tag);
            boolean state = status == null || status.isEmpty() || status.equals(b.finished() ? "1" : "0");
            if (tagged && state) found.add(b);
        }
        List<Catalogue.Book> page = Catalogue.page(found, start, count);
        boolean last = start + page.size() >= found.size();
        return "{\"code\":0,\"total\":" + found.size() + ",\"books\":" + books(page) + ",\"last\":" + last + "}";
    }

    private String suggest(String kw) {
        List<String> items = new ArrayList<String>();
        Set<String> authors = new LinkedHashSet<String>();
        for (Catalogue.Book b : server.catalogue.books) {
            if (kw == null || kw.isEmpty()) break;
            if (b.name.contains(kw) && items.size() < 10) {
                items.add("{\"word\":" + q(b.name) + ",\"id\":" + q(b.id) + ",\"category\":\"book\"}");
            }
            if (b.author.contains(kw)) authors.add(b.author);
        }
        for (String author : authors) {
            if (items.size() < 10) items.add("{\"word\":" + q(author) + ",\"id\":\"\",\"category\":\"author\"}");
        }
        return "{\"code\":0,\"result\":[" + String.join(",", items) + "]}";
    }

    private String related(String bid, int max) {
        List<String> items = new ArrayList<String>();
        for (Catalogue.Book b : server.catalogue.books) {
            if (!b.id.equals(bid) && items.size() < max) {
                items.add("{\"id\":" + q(b.id) + ",\"src\":\"SO\",\"name\":" + q(b.name) + ",\"cover\":"
                        + q(server.baseUrl() + "/site/cover/" + b.id + ".png") + "}");
            }
        }
        return "{\"code\":0,\"books\":[" + String.join(",", items) + "]}";
    }

    private String chapters(String bid, String site, String lastCidx) {
        Catalogue.Book b = server.catalogue.find(bid);
        if (b == null) return "{\"code\":404}";
        int mirror = BookSite.mirrorOf(site);
        boolean onlyNewest = lastCidx != null && !lastCidx.isEmpty();
        int from = onlyNewest ? number(lastCidx) + 1 : 0;
        List<String> items = new ArrayList<String>();
        for (Catalogue.Chapter c : b.chapters) {
            if (c.index >= from) items.add(chapter(b, c, mirror, false));
        }
        return "{\"code\":0,\"book\":" + book(b, mirror) + ",\"onlynewest\":" + onlyNewest + ",\"chapters\":["
                + String.join(",", items) + "],\"lastcidx\":" + q(String.valueOf(b.chapters.size() - 1))
                + ",\"lasturlid\":" + q(String.valueOf(b.chapters.size())) + "}";
    }

    private String chapter(Catalogue.Book b, Catalogue.Chapter c, int mirror, boolean source) {
        String url = server.site.sid(b.id, mirror) + (c.index + 1) + ".html";
        return "{\"" + (source ? "cid" : "id") + "\":" + q(b.id + "-" + c.index) + ",\"cidx\":" + q(String.valueOf(c.index))
                + (source ? ",\"site\":" + q(BookSite.NAMES[mirror]) : "") + ",\"title\":" + q(c.title)
                + ",\"url\":" + q(url) + "}";
    }

    private String changeSource(String bid, int type, int cidx) {
        Catalogue.Book b = server.catalogue.find(bid);
        if (b == null) return "{\"code\":404}";
        List<String> sites = new ArrayList<String>();
        List<String> chapters = new ArrayList<String>();
        for (int mirror = 0; mirror < BookSite.NAMES.length; mirror++) {
            if (type != 7) {
                sites.add("{\"sid\":" + q(server.site.sid(b.id, mirror)) + ",\"site\":" + q(BookSite.NAMES[mirror])
                        + ",\"last\":" + q(b.last().title) + ",\"chn\":" + b.chapters.size() + ",\"updatetime\":" + UPDATED + "}");
            }
            if (type != 8 && cidx >= 0 && cidx < b.chapters.size()) {
                chapters.add(chapter(b, b.chapters.get(cidx), mirror, true));
            }
        }
        return "{\"code\":0,\"sites\":[" + String.join(",", sites) + "],\"chapters\":[" + String.join(",", chapters) + "]}";
    }

    private String webSearch(String word, int page) {
        List<String> items = new ArrayList<String>();
        for (Catalogue.Book b : server.catalogue.search(word == null ? "" : word, null)) {
            for (int mirror = 0; mirror < BookSite.NAMES.length; mirror++) {
                items.add("{\"title\":" + q(b.name + "最新章节_" + BookSite.NAMES[mirror]) + ",\"desc\":"
                        + q(b.author + " 著 " + b.desc) + ",\"url\":" + q(server.site.sid(b.id, mirror)) + "}");
            }
            items.add("{\"title\":" + q(b.chapters.get(0).title + "_" + b.name) + ",\"desc\":" + q(b.desc)
                    + ",\"url\":" + q(server.site.sid(b.id, 0) + "1.html") + "}");
        }
        if (!items.isEmpty()) {
            items.add("{\"title\":\"关于示例书站\",\"desc\":\"本站收录原创小说\",\"url\":" + q(server.baseUrl() + "/site/about.html") + "}");
        }
        List<String> slice = Catalogue.page(items, (Math.max(page, 1) - 1) * 5, 5);
        boolean more = Math.max(page, 1) * 5 < items.size();
        return "{\"code\":0,\"more\":" + more + ",\"items\":[" + String.join(",", slice) + "]}";
    }

    /** TopListMessage.TopListCategory: one list of all books, one per category. */
    private byte[] topLists() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeInt32(1, 0);
        out.writeString(2, "");
        Set<String> categories = new LinkedHashSet<String>();
        categories.add("");
        for (Catalogue.Book b : server.catalogue.books) categories.add(b.category);
        for (String category : categories) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            CodedOutputStream l = CodedOutputStream.newInstance(list);
            l.writeString(1, category.isEmpty() ? "热门榜" : category + "榜");
            l.writeString(2, category.isEmpty() ? "hot" : category);
            l.writeString(3, "1");
            for (Catalogue.Book b : server.catalogue.books) {
                if (!category.isEmpty() && !category.equals(b.category)) continue;
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                CodedOutputStream i = CodedOutputStream.newInstance(info);
                i.writeString(1, b.name);
                i.writeString(2, b.author);
                i.writeString(3, b.category);
                i.writeString(4, b.desc);
                i.writeString(5, String.valueOf(b.chapters.size()));
                i.writeString(6, b.finished() ? "1" : "0");
                i.writeString(7, server.baseUrl() + "/site/cover/" + b.id + ".png");
                i.writeString(8, b.id);
                i.flush();
                l.writeByteArray(4, info.toByteArray());
            }
            l.flush();
            out.writeByteArray(3, list.toByteArray());
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** The category/tag config (CategoryConfig): the sample books' categories, each with its tags. */
    ReaderConfig.BookCategoryConfig categoryConfig() {
        ReaderConfig.BookCategoryConfig.Builder config = ReaderConfig.BookCategoryConfig.newBuilder()
                .setConfigversion(StubServer.CONFIG_VERSION);
        ReaderConfig.BookTag.Builder group = ReaderConfig.BookTag.newBuilder().setName("分类");
        Set<String> categories = new LinkedHashSet<String>();
        for (Catalogue.Book b : server.catalogue.books) categories.add(b.category);
        for (String category : categories) {
            config.addCategoryconfigs(ReaderConfig.BookCategory.newBuilder().setName(category).setQuery(category));
            ReaderConfig.Item.Builder item = ReaderConfig.Item.newBuilder().setName(category).setQuery(category);
            Set<String> tags = new LinkedHashSet<String>();
            for (Catalogue.Book b : server.catalogue.books) {
                if (b.category.equals(category)) tags.addAll(b.tags);
            }
            for (String tag : tags) item.addTags(ReaderConfig.Tag.newBuilder().setName(tag).setQuery(tag));
            group.addItems(item);
        }
        return config.addTagconfigs(group).build();
    }

    static int number(String s) {
        return MemberApi.number(s);
    }

    static String q(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : (s == null ? "" : s).toCharArray()) {
            if (ch == '"' || ch == '\\') out.append('\\').append(ch);
            else if (ch == '\n') out.append("\\n");
            else if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
            else out.append(ch);
        }
        return out.append('"').toString();
    }
}
