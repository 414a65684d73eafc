/*
 * Starts the splash activity against a StubServer and waits until the URL and page-rule holders
 * report the server's config version and a rule for its host. It then points PageParser at the
 * fetched rules and checks that a chapter page from the server is cut to its text. tearDown stops
 * the server and resets the listed config singletons, so the next test starts from the bundled
 * defaults.
 */
package com.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.utils.extract.PageParser;
import com.utils.extract.SearchTestServer;
import com.zalratec.activity.LoadingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/**
 * The remote config sync as the splash starts it: the stand-in config server's newer configs
 * replace the URL settings and the page rules, which then cut the sample site's chapter pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
        StubServer.reset(UrlConfig.class, RuleConfig.class, ListRuleConfig.class, WapRuleConfig.class, WebConfig.class,
                AppConfig.class, AdConfigHolder.class, ConfigManager.class);
    }

    @Test
    public void theSplashFetchesNewerConfigsAndTheirRulesCutTheSite() throws Exception {
        // The starting version is asserted so that the later wait can only pass once the splash's
        // fetch has raised it to CONFIG_VERSION.
        assertEquals(6, UrlConfig.getInstance().getVersion());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // The fetch completes off the test's flow. waitFor pumps the main looper until both
        // holders show the new data, or fails after fifteen seconds.
        SearchTestServer.waitFor(() -> UrlConfig.getInstance().getVersion() == StubServer.CONFIG_VERSION
                && RuleConfig.getInstance().getRules().containsKey("127.0.0.1"));
        assertEquals(server.baseUrl() + "/index?a=config", UrlConfig.getInstance().getUrl("CONFIG_URL"));
        assertTrue(ListRuleConfig.getInstance().getListRules().containsKey("127.0.0.1"));

        // PageParser keeps its own static reference to the rule map, so it is repointed at the
        // holder's current rules before parsing.
        PageParser.contentRules = RuleConfig.getInstance().getRules();
        String text = PageParser.fetchChapterText(server.baseUrl() + "/site/book/1002/2.html", "第二章 第三号货舱");
        assertTrue(text, text.startsWith("第三号货舱早在十年前就被封闭了"));
        assertFalse(text.contains("请记住本站域名"));
    }
}
