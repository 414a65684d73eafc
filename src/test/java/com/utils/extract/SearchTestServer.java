/*
 * Shared setup for the search tests. start launches a StubServer, stores a URL override for it and
 * resets the app's singletons. loadRules runs the config refresh and waits for the server's rules.
 * stop shuts the server down and resets again. The reset clears each listed class's static
 * instance field by reflection and repoints PageParser's static rule maps at the fresh holders, so
 * no test sees another's state.
 */
package com.utils.extract;

import android.os.Looper;

import com.zalratec.control.NodeCache;
import com.zalratec.control.SearchController;
import com.zalratec.control.SearchHistory;
import com.utils.config.ConfigManager;
import com.utils.config.ListRuleConfig;
import com.utils.config.RuleConfig;
import com.utils.config.UrlConfig;
import com.utils.config.WapRuleConfig;
import com.utils.config.WebConfig;
import com.utils.storage.ConfigStorage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the search area: the stand-in server with the app's URL override pointed at
 * it, the page rules fetched through the app's config update, and fresh singletons per test.
 */
public final class SearchTestServer {
    public static StubServer server;

    private SearchTestServer() {
    }

    public static StubServer start() throws IOException {
        server = StubServer.start();
        // The override is written before the reset so that the freshly created UrlConfig reads it
        // and sends later requests to this server.
        ConfigStorage.write("uc.config", "config", server.urlConfig(100).toByteArray());
        resetSingletons();
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        resetSingletons();
    }

    /** Runs the app's config update (CONFIG_URL) and waits until the site's rules are in use. */
    public static void loadRules() throws Exception {
        ConfigManager.getInstance().refresh();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must be present: the content and list rules for the server's host, and
                // the search parameters from the web config.
                return PageParser.contentRules.containsKey("127.0.0.1") && PageParser.listRules.containsKey("127.0.0.1")
                        && !WebConfig.getInstance().getSearchParams().isEmpty();
            }
        });
    }

    private static void resetSingletons() {
        for (Class<?> cls : new Class<?>[] {UrlConfig.class, ConfigManager.class, RuleConfig.class, ListRuleConfig.class,
                WapRuleConfig.class, WebConfig.class, NodeCache.class, WebTranscoder.class, SearchHistory.class}) {
            set(cls, "instance", null);
        }
        set(SearchController.class, "lastKeyword", "");
        set(SearchController.class, "lastTime", 0);
        // PageParser holds its own references to the rule maps, so once the holders are rebuilt it
        // must be repointed or it would keep the old maps.
        PageParser.contentRules = RuleConfig.getInstance().getRules();
        PageParser.listRules = ListRuleConfig.getInstance().getListRules();
        PageParser.listRulesAlt = ListRuleConfig.getInstance().getSecondaryRules();
    }

    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            // A renamed or missing field fails at once with the class and field name, instead of
            // leaving stale state behind.
            throw new IllegalStateException(cls + "." + name, e);
        }
    }

    /** Runs the main looper until the condition holds (background work posts its results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is fifteen seconds. The condition is tested after each idle and before the
        // deadline check, so a condition met on the last pass still succeeds.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
