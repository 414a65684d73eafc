package com.zalratec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import proto.ReaderConfig;
import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreWebShotTest {
    static void shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/sw-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void shots() throws Exception {
        ShelfTestSupport.reset();
        StubServer server = StubServer.start();
        server.pointApp();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BookTagsListActivity.start(host, ReaderConfig.Item.newBuilder().setName("成长").setQuery("成长")
                .addTags(ReaderConfig.Tag.newBuilder().setName("江湖").setQuery("江湖")).build());
        final BookTagsListActivity list = Robolectric.buildActivity(BookTagsListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShelfTestSupport.waitFor(new Callable<Boolean>() { public Boolean call() { return list.bookData.size() == 2; } });
        shot(list, "taglist");
        DiscoverWebViewActivity.openUrl(host, server.baseUrl() + "/site/book/1001/1.html");
        DiscoverWebViewActivity web = Robolectric.buildActivity(DiscoverWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        web.handleUrlChange("第一章 老铺子_青石镇的灯笼_示例书站", server.baseUrl() + "/site/book/1001/1.html");
        shot(web, "browser");
        server.stop();
    }
}
