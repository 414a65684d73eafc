package com.zalratec.activity;

import com.utils.config.AppConfig;
import com.utils.config.WebConfig;
import com.utils.config.ConfigManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.concurrent.Callable;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreWebDebugTest {
    @Test
    public void debug() throws Exception {
        ShelfTestSupport.reset();
        StubServer server = StubServer.start();
        server.pointApp();
        ConfigManager.getInstance().refresh();
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("DBG app=" + AppConfig.getInstance().getVersion() + " cats=" + AppConfig.getInstance().getCategories().size()
            + " web=" + WebConfig.getInstance().getVersion() + " tags=" + WebConfig.getInstance().getTagList().size());
        server.stop();
    }
}
