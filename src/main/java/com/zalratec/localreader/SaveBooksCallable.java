/*
 * Run by LocalBookStore.addBooks inside the book DAO's callBatchTasks. It inserts each book from a
 * raw list with createIfNotExists, so books whose id already exists are left unchanged.
 */
package com.zalratec.localreader;

import com.zalratec.localreader.modal.DBLocalBook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

class SaveBooksCallable implements Callable<Void> {
    private final ArrayList books;
    final LocalBookStore store;

    SaveBooksCallable(LocalBookStore store, ArrayList books) {
        this.store = store;
        this.books = books;
    }

    @Override
    public Void call() throws Exception {
        Iterator it = this.books.iterator();
        while (it.hasNext()) {
            // Any element that is not a DBLocalBook fails this cast and ends the batch with an
            // exception.
            this.store.bookDao.createIfNotExists((DBLocalBook) it.next());
        }
        return null;
    }
}
