package com.zalratec.control;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import com.utils.config.UrlConfig;

import java.io.IOException;
import java.lang.reflect.Field;

import stubs.StubServer;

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
        // UrlConfig is reset before pointApp so the override set there is not wiped.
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
        StubServer.reset(UrlConfig.class, UCManager.class, TaskManager.class, com.zalratec.setting.ReadSetting.class,
                MoreMenuManager.class);
        // The static uid of UCManager is cleared separately.
        reset(UCManager.class, "uid");
    }

    /**
     * Sets a static field to null; a class without that field is left alone.
     */
    private static void reset(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            // the class keeps no such singleton
        }
    }
}
