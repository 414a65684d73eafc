/*
 * Tests LocalBookChapterParser's charset detection and chapter splitting on files written into a
 * JUnit temporary folder, with the local store reset before and after each test. importBook
 * records a file through addBooks and returns its stored record; parse runs parseBookAsync with a
 * Recorder and waits for a finish or error call; titles reads the stored chapter titles. The split
 * tests check titles, byte offsets, lengths and the order and thread of the callbacks.
 */
package com.zalratec.localreader;

import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.utils.extract.SearchTestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The charset and chapter-split rules the import rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookChapterParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    @After
    public void reset() throws Exception {
        LocalTestSupport.resetStore();
    }

    private DBLocalBook importBook(File file) {
        LocalBookChapterParser parser = new LocalBookChapterParser();
        parser.addBooks(Arrays.asList(file), null);
        return LocalBookStore.getInstance().findBookByFile(file);
    }

    private LocalTestSupport.Recorder parse(final DBLocalBook book) throws Exception {
        final LocalTestSupport.Recorder recorder = new LocalTestSupport.Recorder();
        new LocalBookChapterParser().parseBookAsync(book, recorder);
        // Waiting for either call also lets a test that expects an error return without timing
        // out.
        SearchTestServer.waitFor(() -> recorder.calls.contains("finish") || recorder.calls.contains("error"));
        return recorder;
    }

    private List<String> titles(DBLocalBook book) {
        List<String> titles = new ArrayList<String>();
        for (DBLocalBookChapter chapter : LocalBookStore.getInstance().getChapters(book.getBid())) {
            titles.add(chapter.getTitle());
        }
        return titles;
    }

    @Test
    public void charsetRules() throws Exception {
        LocalBookChapterParser parser = new LocalBookChapterParser();
        // GB2312 text that later holds a GBK-only character (堃) must not be read as GB2312
        String gbk = LocalTestSupport.book("书名", 3, 10) + "第4章 堃\n";
        // GBK text is reported as GB18030 even when a GBK-only character comes after chapters that
        // fit GB2312.
        assertEquals("GB18030", parser.detectCharset(LocalTestSupport.write(tmp.getRoot(), "gbk.txt", gbk, "GBK")));
        // Big5 is left undecided by the detector; the UTF-16 guesses must not win
        String big5 = "第一章 開始\n　　這是一個很長的故事，關於一個年輕人在山中遇見了神秘的老人。\n";
        assertEquals("Big5", parser.detectCharset(LocalTestSupport.write(tmp.getRoot(), "big5.txt", big5, "Big5")));
        // while a UTF-16 byte order mark still makes the text UTF-16
        ByteArrayOutputStream utf16 = new ByteArrayOutputStream();
        // FF FE is the UTF-16 little-endian byte order mark.
        utf16.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
        utf16.write(big5.getBytes("UTF-16LE"));
        assertEquals("UTF-16LE", parser.detectCharset(LocalTestSupport.write(tmp.getRoot(), "u16.txt", utf16.toByteArray())));
        // The same Chinese text in UTF-8 is reported as UTF-8.
        assertEquals("UTF-8", parser.detectCharset(LocalTestSupport.write(tmp.getRoot(), "u8.txt", big5, "UTF-8")));
    }

    @Test
    public void titleRightAfterTheBookNameOpensItsOwnChapter() throws Exception {
        // a contents list of titles a line apart stays one chapter; the real titles split
        String text = "书名\n\n第1章 起\n第2章 承\n\n\n\n" + LocalTestSupport.book("", 2, 6).trim();
        DBLocalBook book = importBook(LocalTestSupport.write(tmp.getRoot(), "b.txt", text, "UTF-8"));
        // A short book gets only start and finish, with no page calls.
        assertEquals(Arrays.asList("start", "finish"), parse(book).calls);
        // The two contents lines become one chapter under the first title, followed by the book
        // name chapter and the two real chapters.
        assertEquals(Arrays.asList("书名", "第1章 起", "第1章 风起1", "第2章 风起2"), titles(book));
        assertEquals(0, LocalBookStore.getInstance().getBook(book.getBid()).getChapterType());
    }

    @Test
    public void utf16TextSplitsOnWholeCharacters() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
        bytes.write(LocalTestSupport.book("书名", 3, 5).getBytes("UTF-16LE"));
        File file = LocalTestSupport.write(tmp.getRoot(), "u16.txt", bytes.toByteArray());
        DBLocalBook book = importBook(file);
        parse(book);
        List<DBLocalBookChapter> chapters = LocalBookStore.getInstance().getChapters(book.getBid());
        // Four chapters: the book name chapter plus three.
        assertEquals(4, chapters.size());
        assertEquals("第2章 风起2", chapters.get(2).getTitle());
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        for (DBLocalBookChapter chapter : chapters.subList(1, 4)) {
            // An even start offset never falls inside a two-byte UTF-16 unit.
            assertEquals(0, chapter.getStartOffset() % 2);
            // Each title is read as two bytes per character from its start offset, so a
            // six-character title takes 12 bytes; decoding them must give the title, which shows
            // the offset points at the heading itself.
            byte[] head = new byte[chapter.getTitle().length() * 2];
            raf.seek(chapter.getStartOffset());
            raf.readFully(head);
            assertEquals(chapter.getTitle(), new String(head, "UTF-16LE"));
        }
        raf.close();
    }

    @Test
    public void longBookIsResumedInBatchesWithCallbacksOnTheMainThread() throws Exception {
        // about 600 KB: the first 200 000 bytes are split first, the rest in batches
        File file = LocalTestSupport.write(tmp.getRoot(), "long.txt", LocalTestSupport.book("长篇", 120, 40), "UTF-8");
        DBLocalBook book = importBook(file);
        LocalTestSupport.Recorder recorder = parse(book);
        // The recorder saw no callback off the main thread.
        assertFalse(recorder.offMainThread);
        assertEquals("start", recorder.calls.get(0));
        assertTrue(recorder.calls.contains("page"));
        assertEquals("finish", recorder.calls.get(recorder.calls.size() - 1));

        DBLocalBook saved = LocalBookStore.getInstance().getBook(book.getBid());
        List<DBLocalBookChapter> chapters = LocalBookStore.getInstance().getChapters(book.getBid());
        // A fully parsed book has import status 0.
        assertEquals(0, saved.getImportStatus());
        // 121 chapters: the book name chapter plus 120.
        assertEquals(121, chapters.size());
        assertEquals(chapters.size(), saved.getTotalChapter());
        long end = 0;
        for (DBLocalBookChapter chapter : chapters) {
            // Each chapter must start where the previous one ended, and the lengths must add up to
            // the file size, so no byte is skipped or counted twice.
            assertEquals(end, chapter.getStartOffset());
            end += chapter.getLength();
        }
        assertEquals(file.length(), end);
        assertEquals("第120章 风起120", chapters.get(120).getTitle());
    }

    @Test
    public void emptyFileReportsAnErrorOnTheMainThread() throws Exception {
        // A file that holds only line breaks counts as empty.
        DBLocalBook book = importBook(LocalTestSupport.write(tmp.getRoot(), "empty.txt", "\n\n", "UTF-8"));
        LocalTestSupport.Recorder recorder = parse(book);
        // Only the error call arrives, with no start before it.
        assertEquals(Arrays.asList("error"), recorder.calls);
        assertFalse(recorder.offMainThread);
    }
}
