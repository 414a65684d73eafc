/*
 * Opens the net info screen the way the settings screen does, by clicking its row and building the
 * activity from the started intent, then checks the text that the screen builds from the configs
 * and the Statistic request log. Without Config.debug, the log shows return codes but no request
 * URLs. With Config.debug set, the URLs appear, and tapping the text starts the tag book list for
 * an item.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.widget.TextView;

import com.shuqi.cont1.R;
import com.utils.config.Config;
import com.zalratec.modal.Statistic;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proto.ReaderConfig;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The net info screen as Settings opens it: the configs and the request log.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreWebNetInfoTest {

    @Before
    public void setUp() throws Exception {
        // Both singletons are reset before and after each test, so the request log starts empty.
        // tearDown also turns Config.debug back off, so later tests see the non-debug screen.
        ShelfTestSupport.reset();
        StubServer.reset(Statistic.class);
    }

    @After
    public void tearDown() throws Exception {
        Config.debug = false;
        StubServer.reset(Statistic.class);
        ShelfTestSupport.reset();
    }

    private NetInfoActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_setting_netinfo).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Checking the component here makes a wrong target fail at this point rather than later,
        // as a wrong or broken activity.
        assertEquals(NetInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NetInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsConfigsAndRequestsWithUrlsOnlyInDebug() throws Exception {
        // Both requests are logged before the screen is set up, so they are in its text; the 404
        // entry is the one the return code check looks for.
        Statistic.getInstance().add("http://127.0.0.1:1/tags?tag=a", 200);
        Statistic.getInstance().add("http://127.0.0.1:1/bookintro?bid=1", 404);
        NetInfoActivity info = openFromSettings();
        String text = ((TextView) info.findViewById(R.id.textview_basic)).getText().toString();
        assertTrue(text.contains("分类配置版本:"));
        assertTrue(text.contains("最近100条网络请求:"));
        assertTrue(text.contains("返回码：404"));
        assertFalse(text.contains("127.0.0.1"));

        // A fresh screen is opened after setting the flag, and its text must now include the full
        // request URL and its query.
        Config.debug = true;
        info = openFromSettings();
        text = ((TextView) info.findViewById(R.id.textview_basic)).getText().toString();
        assertTrue(text.contains("请求:http://127.0.0.1:1/bookintro"));
        assertTrue(text.contains("bid=1"));

        // A tap opens a tag book list.
        info.findViewById(R.id.textview_basic).performClick();
        Intent list = shadowOf(info).getNextStartedActivity();
        assertEquals(BookTagsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("玄幻", ((ReaderConfig.Item) list.getSerializableExtra("item")).getName());
    }
}
