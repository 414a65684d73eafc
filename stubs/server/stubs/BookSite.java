package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import proto.ReaderConfig;

/**
 * Part of the stand-in server: a sample book site with two mirrors (/site/ and /site/b/) whose
 * catalogue and chapter pages are made from the sample books, and the page rules that cut them
 * (stubs/api-novel.md section 3).
 */
class BookSite {
    static final String[] NAMES = {"示例书站", "示例书站二"};
    private final StubServer server;

    BookSite(StubServer server) {
        this.server = server;
    }

    /** The catalogue URL (a book's sid) of a book on mirror 0 or 1. */
    String sid(String bid, int mirror) {
        return server.baseUrl() + prefix(mirror) + "/book/" + bid + "/";
    }

    static String prefix(int mirror) {
        return mirror == 0 ? "/site" : "/site/b";
    }

    static int mirrorOf(String url) {
        return url != null && url.contains("/site/b/") ? 1 : 0;
    }

    void serve(HttpExchange ex, String path, Map<String, String> params) throws IOException, InterruptedException {
        int mirror = mirrorOf(path);
        String rest = path.substring(prefix(mirror).length());
        if (rest.startsWith("/cover/")) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String html = null;
        if (rest.equals("/about.html")) {
            html = page(NAMES[mirror], "<h1>" + NAMES[mirror] + "</h1><p>本站收录原创小说，欢迎阅读。</p>");
        } else if (rest.equals("/")) {
            StringBuilder list = new StringBuilder("<h1>" + NAMES[mirror] + "</h1><ul>");
            for (Catalogue.Book b : server.catalogue.books) {
                list.append("<li><a href=\"").append(prefix(mirror)).append("/book/").append(b.id).append("/\">").append(b.name)
                        .append("</a> ").append(b.author).append("</li>");
            }
            html = page(NAMES[mirror], list.append("</ul>").toString());
        } else if (rest.startsWith("/book/")) {
            String[] parts = rest.substring("/book/".length()).split("/");
            Catalogue.Book book = server.catalogue.find(parts[0]);
            if (book != null && parts.length == 1) {
                html = catalogue(book, mirror);
            } else if (book != null && parts[1].matches("\\d+\\.html")) {
                int n = Integer.parseInt(parts[1].replace(".html", ""));
                java.util.concurrent.CountDownLatch gate = server.pageGate;
                if (gate != null) gate.await();
                if (n >= 1 && n <= book.chapters.size()) html = chapter(book, n, mirror);
            }
        }
        if (html == null) {
            StubServer.send(ex, 404, "text/html; charset=utf-8", page("404", "<p>页面不存在</p>").getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private String catalogue(Catalogue.Book book, int mirror) {
        String dir = prefix(mirror) + "/book/" + book.id + "/";
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>").append(book.name).append("最新章节_").append(NAMES[mirror]).append("</title>\n")
                .append("<meta property=\"og:novel:book_name\" content=\"").append(book.name).append("\"/>\n")
                .append("<meta property=\"og:novel:author\" content=\"").append(book.author).append("\"/>\n")
                .append("<meta property=\"og:image\" content=\"").append(server.baseUrl()).append(prefix(mirror)).append("/cover/").append(book.id).append(".png\"/></head>\n")
                .append("<body><div class=\"nav\"><a href=\"").append(prefix(mirror)).append("/\">首页</a></div>\n")
                .append("<h1>").append(book.name).append("</h1><p>作者：").append(book.author).append("</p><div class=\"intro\">")
                .append(book.desc).append("</div>\n<div id=\"list\"><dl>\n");
        for (Catalogue.Chapter c : book.chapters) {
            html.append("<dd><a href=\"").append(dir).append(c.index + 1).append(".html\">").append(c.title).append("</a></dd>\n");
        }
        html.append("</dl></div><div class=\"footer\">").append(NAMES[mirror]).append("</div></body></html>");
        return html.toString();
    }

    private String chapter(Catalogue.Book book, int n, int mirror) {
        Catalogue.Chapter c = book.chapters.get(n - 1);
        String dir = prefix(mirror) + "/book/" + book.id + "/";
        String prev = n == 1 ? dir : dir + (n - 1) + ".html";
        String next = n == book.chapters.size() ? dir : dir + (n + 1) + ".html";
        String links = "<div class=\"bottem\"><a href=\"" + prev + "\">上一章</a> <a href=\"" + dir + "\">目录</a> <a href=\""
                + next + "\">下一章</a></div>\n";
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>").append(c.title).append('_').append(book.name).append('_')
                .append(NAMES[mirror]).append("</title>").append("<meta name=\"keywords\" content=\"").append(book.name).append(',')
                .append(book.author).append(',').append(c.title).append("\"/><meta name=\"description\" content=\"").append(book.desc)
                .append("\"/><style>body{margin:0 auto;max-width:720px;line-height:1.8;font-size:18px}#content p{text-indent:2em}"
                        + ".nav,.bottem,.footer{color:#888;font-size:14px;text-align:center}</style>")
                .append("</head>\n<body><div class=\"nav\"><a href=\"").append(prefix(mirror))
                .append("/\">首页</a> &gt; <a href=\"").append(dir).append("\">").append(book.name).append("</a></div>\n<h1>")
                .append(c.title).append("</h1>\n").append(links).append("<div id=\"content\">");
        for (String line : c.text.split("\n")) {
            if (!line.trim().isEmpty()) html.append("<p>").append(line.trim()).append("</p>");
        }
        html.append("<p class=\"ad\">请记住本站域名").append(NAMES[mirror]).append("</p></div>\n").append(links)
                .append("<div class=\"footer\">").append(NAMES[mirror]).append(" 版权所有</div></body></html>");
        return html.toString();
    }

    ReaderConfig.RuleTranConfig ruleConfig() {
        ReaderConfig.Rule rule = ReaderConfig.Rule.newBuilder()
                .setIncludebetween(ReaderConfig.IncludeParam.newBuilder().setIsreg(false)
                        .setStart("<div id=\"content\">").setEnd("</div>"))
                .addExcludematchs(ReaderConfig.MatchParam.newBuilder().setIsreg(true)
                        .setMatch("<p class=\"ad\">[^<]*</p>").setCount(3))
                .build();
        return ReaderConfig.RuleTranConfig.newBuilder().setConfigversion(StubServer.CONFIG_VERSION)
                .addHosts(ReaderConfig.Host.newBuilder().setHost(server.host()).setRule(rule)).build();
    }

    ReaderConfig.ListRuleTranConfig listRuleConfig() {
        ReaderConfig.ListRule rule = ReaderConfig.ListRule.newBuilder()
                .setHost(server.host())
                .setChapter("<dd><a href=\"([^\"]+)\">([^<]+)</a></dd>")
                .setDestChapter("/site/(b/)?book/\\d+/\\d+\\.html")
                .setDest(server.baseUrl() + "/site/book/{id}/")
                .addPatterns(ReaderConfig.Pattern.newBuilder().setIdreg("/site/book/(\\d+)/\\d+\\.html").setIschapter(true))
                .addPatterns(ReaderConfig.Pattern.newBuilder().setIdreg("/site/book/(\\d+)/").setIschapter(false))
                .setName("og:novel:book_name\" content=\"([^\"]+)\"")
                .setAuthor("og:novel:author\" content=\"([^\"]+)\"")
                .setCover("og:image\" content=\"([^\"]+)\"")
                .build();
        return ReaderConfig.ListRuleTranConfig.newBuilder().setConfigversion(StubServer.CONFIG_VERSION).addRules(rule).build();
    }

    ReaderConfig.WapRuleTranConfig wapRuleConfig() {
        return ReaderConfig.WapRuleTranConfig.newBuilder().setConfigversion(StubServer.CONFIG_VERSION).build();
    }

    ReaderConfig.BookWebConfig webConfig() {
        ReaderConfig.WebTag.Builder sites = ReaderConfig.WebTag.newBuilder().setName("书站").setFlagcolor("#f86442").setIscolumn4(true);
        for (int mirror = 0; mirror < NAMES.length; mirror++) {
            sites.addItems(ReaderConfig.WebTagItem.newBuilder().setIshot(mirror == 0).setItem(ReaderConfig.Item.newBuilder()
                    .setName(NAMES[mirror]).setQuery(server.baseUrl() + prefix(mirror) + "/")));
        }
        sites.addItems(ReaderConfig.WebTagItem.newBuilder().setItem(ReaderConfig.Item.newBuilder().setName("都市").setQuery("都市")));
        return ReaderConfig.BookWebConfig.newBuilder().setConfigversion(StubServer.CONFIG_VERSION)
                .addSearchurl(ReaderConfig.SearchParam.newBuilder().setName("示例搜索")
                        .setUrl(server.baseUrl() + "/websearch?q=%s&p=%d"))
                .addTagconfigs(sites)
                .addFilterblacklist(ReaderConfig.FilterBlackList.newBuilder().setFilter("/ads/").setNofilter("keep").setFilterdownload(false))
                .build();
    }
}
