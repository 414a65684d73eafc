/*
 * Runs an HTTP server on the loopback address, on the given port or a free one, and answers the
 * app's outside requests from local sample data on a pool of four threads. serve routes each
 * request by raw path and query: config requests are parsed as protobuf and get back each known
 * config whose asked version is below CONFIG_VERSION; update info and the APK come from public
 * fields a test may change; the font path serves the first .ttf or .otf file found under
 * /usr/share/fonts in sorted order; member, site and novel requests go to MemberApi, BookSite and
 * NovelApi. Any exception is answered with status 500 and the exception text. pointApp writes a
 * URL override built from URLS and nulls the config holders' static instances, so it must run
 * before the app reads its URLs.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import proto.Packet;
import proto.ReaderConfig;

/**
 * Stand-in for the app's outside servers, on 127.0.0.1 and a free port: the config server
 * (CONFIG_URL, protobuf Packet), the novel API (the *_SO and *_ME URL names), a sample book site
 * whose pages the app's page rules cut, the update info and APK, the font path, and a plain
 * stand-in for the member (sign-in) service. It works from the sample books in stubs/data/books;
 * the formats are written down in stubs/api-*.md. Run alone: {@code java stubs.StubServer [port]}.
 */
public class StubServer {

    /** Where this server serves each of the app's URL names: the templates' own path and query. */
    static final String[][] URLS = {
            {"UPDATE_INFO_URL", "/index?a=updateinfo"},
            {"CONFIG_URL", "/index?a=config"},
            {"EXCEPTION_REPORT_URL", "/index?a=exception&exception_message=%s&dates=%s&code_version=%s&version_name=%s&process_name=%s&deviceid=%s&phone_type=%s&network_type=%s"},
            {"APP_RESOURCE_PATH", "/res"},
            {"SEARCH_TAG_URL", "/app/index.php?c=Search&a=tags&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"BOOK_PR_URL", "/api/search/appNovelRecommand?bid=%s&max=%s&uid=%s&ver=213&src=napp_sz"},
            {"TOPLIST_CATEGORY_URL", "/app/index.php?m=Api&c=Top&a=category&type=%s&s=%d&n=%d&from=test&uid=%s&ver=213&src=napp_sz"},
            {"AUTHOR_BOOKS_URL", "/api/search/appNovelAuthorBooks?q=%s&from=detail&s=0&n=100&uid=%s&ver=213&src=napp_sz"},
            {"STATISTIC_REPORT_URL", "/mhtml/msearch_novel_update.json?type=%s&channel=%s&version=%s&userid=%s&network=%s&mode=%s&uid=%s&ver=213&src=napp_sz"},
            {"LOGIN_URL", "/novel/member.php?op=login&id=%s&pwd=%s&uid=%s&ver=213&src=napp_sz"},
            {"USER_INFO_URL", "/app/index.php?m=Community&c=Member&a=appGetMemberInfo&q=%s&t=%s&exp=%d&sex=%d&modify_exp_time=%d&task_info=%s&uid=%s&ver=213&src=napp_sz"},
            {"UPLOAD_USER_URL", "/novel/member.php?op=register&%s&uid=%s&ver=213&src=napp_sz"},
            {"UPLOAD_HEAD_URL", "/novel/upload.php?type=head&filename=%s&uid=%s&ver=213&src=napp_sz"},
            {"MODIFY_EXP_URL", "/app/index.php?m=Community&c=Member&a=appModifyExp&q=%s&t=%s&exp=%d&modify_exp_time=%d&uid=%s&ver=213&src=napp_sz"},
            {"MODIFY_SEX_URL", "/app/index.php?m=Community&c=Member&a=appModifySex&q=%s&t=%s&sex=%d&uid=%s&ver=213&src=napp_sz"},
            {"BOOKSHELF_URL_SO", "/app/index.php?m=Api&c=BookShelf&a=appNovelShelf&bid=%s&read_mode=-1&op=%s&area_id=0&area_name=&from=search_app&expand=true&cursor=0&loginType=1&did=%s&uid=%s&ver=213&src=napp_sz"},
            {"CATEGORY_NOVEL_URL_SO", "/app/index.php?m=Api&c=Search&a=tags&q=%s&tags[]=%s&status=%s&sort=%s&s=%d&n=%d&from=test&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"SEARCH_SUGGEST_URL_SO", "/suggest/novel?kw=%s&category=&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"SEARCH_NOVEL_URL_SO", "/app/index.php?m=Api&c=Search&a=search&q=%s&s=%d&n=%d&from=search&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"BOOKINTRO_URL_SO", "/app/index.php?m=Api&support_read_mode=1&c=WapBookIntro&ebook=1&bid=%s&did=&mysite=&cfrom=search&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"BOOKSUGGEST_URL_SO", "/api/search/appNovelRecommand?bid=%s&max=8&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"CHAPTERLIST_URL_SO", "/app/index.php?m=Api&support_read_mode=1&c=WapChapterList&no_chaplist=%d&bid=%s&l=-1&s=0&fmt=2&mycidx=%s&mytitle=%s&mysite=%s&myurlid=%s&mylastcidx=%s&req_newest=1&type=5&site=%s&did=&read_mode=1&loginType=1&uid=%s&ver=213&src=napp_up"},
            {"CHANGE_SOURCE_URL_SO", "/app/index.php?m=Api&c=ChangeSource&support_read_mode=1&type=%d&bid=%s&mytitle=%s&mycidx=%s&mycid=&mydid=&read_mode=1&mysite=%s&isend=0&sort_type=0&loginType=1&uid=%s&ver=213&src=napp_sz"},
            {"BOOKSHELF_URL_ME", "/bookshelf?t=1"},
            {"CATEGORY_URL_ME", "/tags?tag=%s&chnflag=%s&status=%s&sort=%s&start=%d&count=%d"},
            {"CATEGORY_NOVEL_URL_ME", "/tags?tag=%s&status=%s&sort=%s&start=%d&count=%d"},
            {"SEARCH_NOVEL_URL_ME", "/search?a=%s&kw=%s&start=%d&count=%d"},
            {"BOOKINTRO_URL_ME", "/bookintro?bid=%s"},
            {"BOOKCOLLECT_URL_ME", "/bookcollect?bid=%s"},
            {"BOOKSUGGEST_URL_ME", "/suggest?bid=%s&max=8"},
            {"CHAPTERLIST_URL_ME", "/chapters?bid=%s&sid=%s&mysid=%s&mycidx=%s&mytitle=%s&mylastcidx=%s"},
            {"CHANGE_SOURCE_URL_ME", "/changesource?bid=%s&type=%d&mycidx=%s&mytitle=%s"},
            {"MORE_CHAPTER_URL_ME", "/morechapter?bid=%s&shorttitle=%s"},
    };

    /** The version of every config this server hands out; the app's bundled ones are lower. */
    public static final int CONFIG_VERSION = 10;

    private final HttpServer http;
    private final String base;
    final Catalogue catalogue;
    final MemberApi members = new MemberApi();
    final NovelApi novels;
    final BookSite site;
    /** Update info served at UPDATE_INFO_URL (stubs/api-update.md); a test may change it. */
    public volatile int newestVersion = 1;
    public volatile int updateType = 4;
    public volatile byte[] apk;
    /** While a test holds it shut, the site's chapter pages wait: a slow site. */
    public volatile java.util.concurrent.CountDownLatch pageGate;
    /** The machine font the font path serves, found on the first request. */
    private volatile File font;

    private StubServer(int port) throws IOException {
        catalogue = new Catalogue(new File(dataDir(), "books"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        novels = new NovelApi(this);
        site = new BookSite(this);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + server.baseUrl());
    }

    public String baseUrl() {
        return base;
    }

    /** The site host the page rules are keyed by (no port). */
    public String host() {
        return "127.0.0.1";
    }

    public void stop() {
        http.stop(0);
    }

    static File dataDir() {
        File dir = new File("stubs/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("stubs.data", "stubs/data"));
    }

    /** The app's URL override (UrlConfig's uc.config): every URL name pointed at this server. */
    public ReaderConfig.UrlUpdateConfig urlConfig(int version) {
        ReaderConfig.UrlUpdateConfig.Builder builder = ReaderConfig.UrlUpdateConfig.newBuilder().setConfigversion(version);
        for (String[] url : URLS) {
            builder.addUrlconfigs(ReaderConfig.UrlConfigItem.newBuilder().setName(url[0]).setUrl(base + url[1]));
        }
        return builder.build();
    }

    /**
     * Points the running app at this server as the start command and tests do before the app
     * reads its URLs: writes the uc.config override that UrlConfig reads, then drops the config
     * holders' cached instances so they load again from storage.
     */
    public void pointApp() {
        com.utils.storage.ConfigStorage.write("uc.config", "config", urlConfig(6).toByteArray());
        reset(com.utils.config.UrlConfig.class, com.utils.config.RuleConfig.class, com.utils.config.ListRuleConfig.class,
                com.utils.config.WapRuleConfig.class, com.utils.config.WebConfig.class, com.utils.config.AppConfig.class,
                com.utils.config.AdConfigHolder.class, com.utils.config.ConfigManager.class);
    }

    /** Sets each class's static singleton field ("instance") back to null, for a fresh app in one JVM. */
    public static void reset(Class<?>... classes) {
        for (Class<?> c : classes) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            byte[] body = read(ex.getRequestBody());
            if (path.equals("/index") && "config".equals(params.get("a"))) {
                send(ex, 200, "application/octet-stream", config(Packet.ReqPacket.parseFrom(body)));
            } else if (path.equals("/index") && "updateinfo".equals(params.get("a"))) {
                send(ex, 200, "application/json", updateInfo());
            } else if (path.equals("/update/app.apk") && apk != null) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/res/fonts/")) {
                if (font == null) font = machineFont(new File("/usr/share/fonts"));
                send(ex, font == null ? 404 : 200, "application/octet-stream", font == null ? new byte[0] : file(font));
            } else if (path.startsWith("/novel/head/")) {
                byte[] head = members.head(path.substring("/novel/head/".length()));
                send(ex, head == null ? 404 : 200, "image/jpeg", head == null ? new byte[0] : head);
            } else if (path.startsWith("/novel/") || "Community".equals(params.get("m"))) {
                send(ex, 200, "application/octet-stream", members.handle(base, path, params, body));
            } else if (path.startsWith("/site/")) {
                site.serve(ex, path, params);
            } else {
                novels.serve(ex, path, params);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private byte[] config(Packet.ReqPacket request) {
        Packet.ResPacket.Builder res = Packet.ResPacket.newBuilder().setRescode(0);
        for (Packet.Action asked : request.getReqActionsList()) {
            if (asked.getVersion() >= CONFIG_VERSION) continue;
            com.google.protobuf.MessageLite data;
            String name = asked.getName();
            if (name.equals("UrlConfig")) data = urlConfig(CONFIG_VERSION);
            else if (name.equals("RuleConfig")) data = site.ruleConfig();
            else if (name.equals("ListRuleConfig")) data = site.listRuleConfig();
            else if (name.equals("WapRuleConfig")) data = site.wapRuleConfig();
            else if (name.equals("WebConfig")) data = site.webConfig();
            else if (name.equals("CategoryConfig")) data = novels.categoryConfig();
            else if (name.equals("AdConfig")) data = ReaderConfig.AdConfig.newBuilder().setConfigversion(CONFIG_VERSION).build();
            else continue;
            res.addResActions(Packet.Action.newBuilder().setName(name).setVersion(CONFIG_VERSION)
                    .setData(data.toByteString()));
        }
        return res.build().toByteArray();
    }

    private byte[] updateInfo() {
        String json = "{\"type\":" + updateType + ",\"content\":\"新版本已发布，修复了若干问题。\",\"url\":\""
                + base + "/update/app.apk\",\"version\":" + newestVersion + "}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The font path serves a copy of a font this machine has, under whatever name is asked. */
    private static File machineFont(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        java.util.Arrays.sort(files);
        for (File f : files) {
            File found = f.isDirectory() ? machineFont(f) : (f.getName().matches(".*\\.(ttf|otf)") ? f : null);
            if (found != null) return found;
        }
        return null;
    }

    static byte[] file(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
