package com.zalratec.control;

import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import com.utils.config.UrlConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the personal area: the stand-in server with the app's URL override pointed at it,
 * and fresh singletons for every test.
 */
public final class PersonalStubs {
    public static StubServer server;

    private PersonalStubs() {
    }

    public static StubServer start() throws IOException {
        server = StubServer.start();
        resetSingletons();
        server.pointApp();
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        resetSingletons();
        // the next test's app opens its own database
        OpenHelperManager.setHelper(null);
    }

    private static void resetSingletons() {
        reset(UrlConfig.class, "instance");
        reset(UCManager.class, "instance");
        reset(UCManager.class, "uid");
        reset(TaskManager.class, "instance");
        reset(com.zalratec.setting.ReadSetting.class, "instance");
        reset(MoreMenuManager.class, "instance");
    }

    public static void reset(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            // the class keeps no such singleton
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
