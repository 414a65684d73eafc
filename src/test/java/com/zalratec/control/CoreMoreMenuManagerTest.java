/*
 * Tests MoreMenuManager's update check through one listener that appends each callback to heard as
 * "enable:<flag>", "available:<version>" or "failed". setUp resets the manager's singleton, starts
 * a StubServer, points the app at it and only then creates the manager and registers the listener;
 * tearDown stops the server and resets the singleton again. check() asks for a check as the user
 * would and polls until the latest entry is an answer rather than an enable event.
 */
package com.zalratec.control;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The update check behind the more menu's dot and the settings' manual check.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreMoreMenuManagerTest {
    private StubServer server;
    private MoreMenuManager manager;
    /**
     * Callbacks are logged in the order they arrive, so a test can read the latest one.
     */
    private final List<String> heard = new ArrayList<>();
    private final MoreMenuManager.MoreMenuListener listener = new MoreMenuManager.MoreMenuListener() {
        @Override
        public void onEnableMoreMenu(boolean enable) {
            heard.add("enable:" + enable);
        }

        @Override
        public void onUpdateAvailable(MoreMenuManager.UpdateInfo updateInfo) {
            heard.add("available:" + updateInfo.version);
        }

        @Override
        public void onUpdateFailed(String error) {
            heard.add("failed");
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.reset(MoreMenuManager.class);
        server = StubServer.start();
        server.pointApp();
        manager = MoreMenuManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addListener(false, listener, false);
    }

    @After
    public void tearDown() {
        server.stop();
        StubServer.reset(MoreMenuManager.class);
    }

    /** Checks on the user's request and waits for the answer. */
    private String check() throws InterruptedException {
        heard.clear();
        manager.show(false, null, false);
        // At most 200 rounds of 20 ms sleep plus 50 ms of main looper time; enable events may come
        // before the answer, so they do not end the wait.
        for (int i = 0; i < 200 && (heard.isEmpty() || heard.get(heard.size() - 1).startsWith("enable")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return heard.get(heard.size() - 1);
    }

    @Test
    public void theDotGoesOutOnceTheSettingsAreSeenAndAFailedCheckKeepsTheUpdate() throws Exception {
        // The server advertises version 2.
        server.newestVersion = 2;
        check();
        assertTrue(heard.contains("enable:true"));

        // opening the settings once puts out the more menu's dot; the settings keep their point
        heard.clear();
        manager.markShown("update_show_in_setting");
        // markShown immediately reports enable:false to the listener.
        assertEquals("enable:false", heard.get(0));
        assertFalse(manager.isMoreMenuEnabled());
        assertTrue(manager.hasNewItems());

        // With the server stopped the next check ends in the failed callback.
        server.stop();
        assertEquals("failed", check());
        // a failed check keeps what was known
        assertTrue(manager.hasNewItems());
    }
}
