package com.zalratec.localreader;

import android.os.Looper;

import com.zalratec.activity.ShelfTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/**
 * Test files for the local reader area: small .txt books made on the spot, and the resets the
 * singletons need.
 */
public final class LocalTestSupport {
    private LocalTestSupport() {
    }

    /** Records each parse callback, and whether one came off the main thread. */
    public static class Recorder implements LocalBookChapterParser.ParseListener {
        public final List<String> calls = new ArrayList<String>();
        public boolean offMainThread;

        private void record(String name) {
            // Uses |= so that a single call off the main thread stays recorded, even if later
            // calls come on it.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            calls.add(name);
        }

        public void onStart() { record("start"); }
        public void onPageReady() { record("page"); }
        public void onFinish() { record("finish"); }
        public void onError(String message) { record("error"); }
    }

    /** A book: its name line, a blank line, then chapters of numbered lines under 第N章 titles. */
    public static String book(String name, int chapters, int lines) {
        // The blank line after the name keeps the name line apart as chapter 0. For example,
        // book("书", 3, 80) gives 1 name line, 1 blank line, 3 titles and 240 text lines.
        StringBuilder sb = new StringBuilder(name).append("\n\n");
        for (int c = 1; c <= chapters; c++) {
            sb.append("第").append(c).append("章 风起").append(c).append("\n");
            for (int l = 1; l <= lines; l++) {
                // Each line starts with two ideographic spaces, as a Chinese paragraph does.
                sb.append("　　这是第").append(c).append("章的第").append(l).append("行，山中的老人讲起了旧事。\n");
            }
        }
        return sb.toString();
    }

    public static File write(File dir, String name, String text, String charset) throws Exception {
        // Encoded in the given charset, so GBK files can be made as well as UTF-8 ones.
        return write(dir, name, text.getBytes(charset));
    }

    public static File write(File dir, String name, byte[] bytes) throws Exception {
        File file = new File(dir, name);
        // Creates the parent directories, for names that contain subdirectories.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    public static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        // getDeclaredField does not search superclasses, so `declaring` must be the class that
        // declares the field. setAccessible lets private fields be read.
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The store and the ORMLite helper are static; each test gets a new app and database. */
    public static void resetStore() throws Exception {
        StubServer.reset(LocalBookStore.class);
        ShelfTestSupport.releaseDatabase();
    }
}
