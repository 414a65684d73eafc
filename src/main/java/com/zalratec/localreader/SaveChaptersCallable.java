/*
 * Run by LocalBookStore.addChapters inside the chapter DAO's callBatchTasks, after the book's
 * total has been updated. It inserts every chapter in the list, linking each one to the given
 * book.
 */
package com.zalratec.localreader;

import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;

import java.util.List;
import java.util.concurrent.Callable;

class SaveChaptersCallable implements Callable<Void> {
    private final DBLocalBook book;
    final LocalBookStore store;
    private final List<DBLocalBookChapter> chapters;

    SaveChaptersCallable(LocalBookStore store, List<DBLocalBookChapter> chapters, DBLocalBook book) {
        this.store = store;
        this.chapters = chapters;
        this.book = book;
    }

    @Override
    public Void call() throws Exception {
        for (DBLocalBookChapter chapter : this.chapters) {
            // Stamps the book's bid before the insert, so the chapter is found later by
            // getChapters and removed by deleteBook.
            chapter.setBid(this.book.getBid());
            this.store.chapterDao.create(chapter);
        }
        return null;
    }
}
