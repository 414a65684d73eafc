/*
 * Exercises the config holders through updateFromAction, which takes a Packet.Action carrying a
 * name, a version and a serialized message. An action takes effect only when its name matches the
 * holder and its version exceeds the current one. Applied configs are stored. freshHolders drops
 * the singletons, so the next getInstance reads the stored copy as a new app start would. The URL
 * tests also write an override straight into ConfigStorage and check which names it may replace.
 */
package com.utils.config;

import com.google.protobuf.MessageLite;
import com.utils.extract.PageParser;
import com.utils.storage.ConfigStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import proto.Packet;
import proto.ReaderConfig;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The config holders: the bundled defaults, newer versions from the config server, and the URL
 * templates with their stored override.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    /**
     * Runs before and after every test and is also called mid-test. The singletons are dropped so
     * they reload, and the two static priority flags, which an ad config can set, are put back to
     * false.
     */
    @Before
    @After
    public void freshHolders() {
        StubServer.reset(UrlConfig.class, AppConfig.class, RuleConfig.class, ListRuleConfig.class,
                WapRuleConfig.class, WebConfig.class, AdConfigHolder.class);
        Config.priorityTag = false;
        Config.prioritySearch = false;
    }

    private static Packet.Action action(String name, int version, MessageLite data) {
        // The message travels as bytes in the data field, with the name and version set beside it
        // for the holder to check.
        return Packet.Action.newBuilder().setName(name).setVersion(version).setData(data.toByteString()).build();
    }

    @Test
    public void holdersReadTheBundledDefaults() {
        // bc: two tag groups, 6 items (two rows of four) and 3 items (one row), each under a header
        assertEquals(1, AppConfig.getInstance().getVersion());
        assertEquals(5, AppConfig.getInstance().getTagItems().size());
        // web: one four-column group of four items
        assertEquals(1, WebConfig.getInstance().getVersion());
        assertEquals(2, WebConfig.getInstance().getTagList().size());
        // The rule holders start at version 1 with no host rules, so the version 2 updates used
        // below count as newer.
        assertEquals(1, RuleConfig.getInstance().getVersion());
        assertTrue(RuleConfig.getInstance().getHostRules().isEmpty());
        assertEquals(1, ListRuleConfig.getInstance().getVersion());
        assertEquals(1, WapRuleConfig.getInstance().getVersion());
        // no ad config is bundled
        assertEquals(0, AdConfigHolder.getInstance().getVersion());
        assertEquals(0, AdConfigHolder.getInstance().getDetails().size());
    }

    @Test
    public void newerVersionIsAppliedAndKeptOlderIgnored() {
        ReaderConfig.BookCategoryConfig categories = ReaderConfig.BookCategoryConfig.newBuilder().setConfigversion(3)
                .addTagconfigs(ReaderConfig.BookTag.newBuilder().setName("热门")
                        .addItems(ReaderConfig.Item.newBuilder().setName("玄幻").setQuery("玄幻"))).build();
        AppConfig.getInstance().updateFromAction(action("CategoryConfig", 3, categories));
        // Version 3 is above the bundled 1, so the single-tag category set replaces the bundled
        // groups.
        assertEquals(3, AppConfig.getInstance().getVersion());
        assertEquals(2, AppConfig.getInstance().getTagItems().size());

        // the same version again, or another config's name, changes nothing
        ReaderConfig.BookCategoryConfig empty = ReaderConfig.BookCategoryConfig.newBuilder().setConfigversion(3).build();
        AppConfig.getInstance().updateFromAction(action("CategoryConfig", 3, empty));
        AppConfig.getInstance().updateFromAction(action("WebConfig", 9, empty));
        assertEquals(2, AppConfig.getInstance().getTagItems().size());

        ReaderConfig.RuleTranConfig rules = ReaderConfig.RuleTranConfig.newBuilder().setConfigversion(2)
                .addHosts(ReaderConfig.Host.newBuilder().setHost("127.0.0.1").setRule(ReaderConfig.Rule.newBuilder()
                        .setIncludebetween(ReaderConfig.IncludeParam.newBuilder().setStart("<div id=\"content\">").setEnd("</div>"))))
                .build();
        // This update is stored now and checked only after the reload below, which shows that the
        // rule survived storage.
        RuleConfig.getInstance().updateFromAction(action("RuleConfig", 2, rules));

        // a new start reads what was stored
        freshHolders();
        assertEquals(3, AppConfig.getInstance().getVersion());
        assertEquals(2, AppConfig.getInstance().getTagItems().size());
        // The host rule read back keeps its nested include-between end marker, so the whole Rule
        // message was restored and not just the version.
        assertEquals("</div>", RuleConfig.getInstance().getHostRules().get("127.0.0.1").getIncludebetween().getEnd());

        // a forced ad config overrides the priority flags
        ReaderConfig.AdConfig ads = ReaderConfig.AdConfig.newBuilder().setConfigversion(1).setMepriorityforce(true)
                .setMeprioritytag(true).addAdplaces(ReaderConfig.AdPlace.newBuilder().setPlaceid(1)
                        .addAddetail(ReaderConfig.AdDetail.newBuilder().setName("splash"))).build();
        AdConfigHolder.getInstance().updateFromAction(action("AdConfig", 1, ads));
        assertTrue(Config.priorityTag);
        assertFalse(Config.prioritySearch);
        // Details are keyed by place id. Place 1 holds the one detail added, and place 2, never
        // sent, maps to null.
        assertEquals(1, AdConfigHolder.getInstance().getDetails().get(1).length);
        assertNull(AdConfigHolder.getInstance().getDetails().get(2));
    }

    @Test
    public void aRedirectedHostKeepsItsBorrowedRuleWhenTheRulesAreUpdated() {
        ReaderConfig.Rule rule = ReaderConfig.Rule.newBuilder()
                .setIncludebetween(ReaderConfig.IncludeParam.newBuilder().setStart("<p>").setEnd("</p>")).build();
        ReaderConfig.RuleTranConfig rules = ReaderConfig.RuleTranConfig.newBuilder().setConfigversion(2)
                .addHosts(ReaderConfig.Host.newBuilder().setHost("a.example").setRule(rule)).build();
        RuleConfig.getInstance().updateFromAction(action("RuleConfig", 2, rules));
        ReaderConfig.ListRuleTranConfig lists = ReaderConfig.ListRuleTranConfig.newBuilder().setConfigversion(2)
                .addRules(ReaderConfig.ListRule.newBuilder().setHost("a.example").setSecondary301Host("b.example")).build();
        // The list rule names b.example as the 301 target of a.example. After this update,
        // PageParser.contentRules maps b.example to a.example's rule without any explicit
        // repointing.
        ListRuleConfig.getInstance().updateFromAction(action("ListRuleConfig", 2, lists));
        assertEquals(rule, PageParser.contentRules.get("b.example"));

        // A later rule update at version 3 must not drop the entry that b.example borrowed through
        // the list rule.
        RuleConfig.getInstance().updateFromAction(action("RuleConfig", 3, rules.toBuilder().setConfigversion(3).build()));
        assertEquals(rule, PageParser.contentRules.get("b.example"));
    }

    @Test
    public void urlsComeFromTemplateOrStoredOverride() {
        // The template's %s placeholder is filled with the argument 42.
        assertEquals("http://api.reader.example/bookintro?bid=42",
                UrlConfig.getInstance().getFormattedUrl("BOOKINTRO_URL_ME", "42"));
        // getUrlWithParams appends query parameters to CONFIG_URL. Only the prefix is checked, so
        // anything after cn may vary.
        String withParams = UrlConfig.getInstance().getUrlWithParams("CONFIG_URL");
        assertTrue(withParams, withParams.startsWith("http://api.reader.example:7777/index?a=config&vc=1&vn=1.0&pn=com.shuqi.cont1&cn=default"));

        ReaderConfig.UrlUpdateConfig override = ReaderConfig.UrlUpdateConfig.newBuilder().setConfigversion(6)
                .addUrlconfigs(ReaderConfig.UrlConfigItem.newBuilder().setName("BOOKINTRO_URL_ME").setUrl("http://127.0.0.1:9/intro/%s"))
                // an override whose placeholders do not fit the arguments falls back to the template
                .addUrlconfigs(ReaderConfig.UrlConfigItem.newBuilder().setName("BOOKCOLLECT_URL_ME").setUrl("http://127.0.0.1:9/collect/%d"))
                .addUrlconfigs(ReaderConfig.UrlConfigItem.newBuilder().setName("NO_SUCH_URL").setUrl("http://127.0.0.1:9/x"))
                .build();
        // Writing into storage under the file and key the URL holder reads lets the reload below
        // pick up version 6 without an action.
        ConfigStorage.write("uc.config", "config", override.toByteArray());
        freshHolders();
        assertEquals(6, UrlConfig.getInstance().getVersion());
        assertEquals("http://127.0.0.1:9/intro/42", UrlConfig.getInstance().getFormattedUrl("BOOKINTRO_URL_ME", "42"));
        assertEquals("http://api.reader.example/bookcollect?bid=42", UrlConfig.getInstance().getFormattedUrl("BOOKCOLLECT_URL_ME", "42"));
        // An override for a name with no template is not exposed, so getUrl returns null.
        assertNull(UrlConfig.getInstance().getUrl("NO_SUCH_URL"));

        // After clearCache and a reload the holder is back on its templates, so the stored
        // override no longer applies.
        UrlConfig.clearCache();
        freshHolders();
        assertEquals("http://api.reader.example/bookintro?bid=42", UrlConfig.getInstance().getFormattedUrl("BOOKINTRO_URL_ME", "42"));
    }

    @Test
    public void urlUpdateNeedsAVersionAboveTheDefault() {
        ReaderConfig.UrlUpdateConfig update = ReaderConfig.UrlUpdateConfig.newBuilder().setConfigversion(5)
                .addUrlconfigs(ReaderConfig.UrlConfigItem.newBuilder().setName("CONFIG_URL").setUrl("http://127.0.0.1:9/config"))
                .build();
        // Version 5 does not count as newer here, so CONFIG_URL keeps its template.
        UrlConfig.getInstance().updateFromAction(action("UrlConfig", 5, update));
        assertEquals("http://api.reader.example:7777/index?a=config", UrlConfig.getInstance().getUrl("CONFIG_URL"));

        // At version 7 the same update takes effect for CONFIG_URL.
        UrlConfig.getInstance().updateFromAction(action("UrlConfig", 7, update.toBuilder().setConfigversion(7).build()));
        assertEquals("http://127.0.0.1:9/config", UrlConfig.getInstance().getUrl("CONFIG_URL"));
        // names the update leaves out keep their template
        assertEquals("http://api.reader.example/bookintro?bid=%s", UrlConfig.getInstance().getUrl("BOOKINTRO_URL_ME"));
        // The reload shows that the applied update was stored along with its version 7.
        freshHolders();
        assertEquals(7, UrlConfig.getInstance().getVersion());
        assertEquals("http://127.0.0.1:9/config", UrlConfig.getInstance().getUrl("CONFIG_URL"));
    }
}
