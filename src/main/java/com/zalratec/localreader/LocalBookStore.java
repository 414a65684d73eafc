/*
 * A single shared object for the local book, chapter and bookmark tables, using ORMLite
 * RuntimeExceptionDaos from the app's DataBaseHelper. Rows are linked by bid: deleting a book also
 * deletes its chapters and marks, and adding chapters raises the book's total and stamps each
 * chapter with the book's bid. Query methods catch SQLException, log it and return null, or false
 * for hasBookWithSource, so callers must handle null lists. Direct DAO calls such as create,
 * update and deleteById go through RuntimeExceptionDao, which reports failures as
 * RuntimeException.
 */
package com.zalratec.localreader;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zalratec.ReaderApplication;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.utils.LogUtils.Logger;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LocalBookStore {
    private static final String TAG = LocalBookStore.class.getName();
    /**
     * Created lazily by the first getInstance call. The DAOs below are fetched when it is
     * constructed.
     */
    private static LocalBookStore instance;

    /**
     * All three DAOs come from the same helper. chapterDao and bookDao are package-private so the
     * save callables can use them.
     */
    private RuntimeExceptionDao<DBLocalBookMark, Integer> markDao =
            OpenHelperManager.getHelper(ReaderApplication.getInstance(), DataBaseHelper.class).getLocalBookMarkDao();
    RuntimeExceptionDao<DBLocalBookChapter, Integer> chapterDao =
            OpenHelperManager.getHelper(ReaderApplication.getInstance(), DataBaseHelper.class).getLocalBookChapterDao();
    RuntimeExceptionDao<DBLocalBook, Integer> bookDao =
            OpenHelperManager.getHelper(ReaderApplication.getInstance(), DataBaseHelper.class).getLocalBookDao();


    public static LocalBookStore getInstance() {
        if (instance == null) {
            instance = new LocalBookStore();
        }
        return instance;
    }

    /**
     * Books flagged isSecret; null on query failure.
     */
    private List<DBLocalBook> getSecretBooks() {
        List<DBLocalBook> secretBooks = null;
        try {
            QueryBuilder<DBLocalBook, Integer> queryBuilder = bookDao.queryBuilder();
            queryBuilder.where().eq("isSecret", true);
            secretBooks = queryBuilder.query();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return secretBooks;
    }

    public void addMark(DBLocalBookMark mark) {
        markDao.create(mark);
    }

    /**
     * Goes through deleteBook so each secret book's chapters and marks go too. A null list deletes
     * nothing.
     */
    public void deleteSecretBooks() {
        List<DBLocalBook> boo = getSecretBooks();
        if (boo != null) {
            for (DBLocalBook he : boo) {
                deleteBook(he.getBid());
            }
        }
    }

    /**
     * Deletes the book row first, then its chapters, then its marks, all matched on bid.
     */
    public void deleteBook(int bid) {
        try {
            bookDao.deleteById(bid);
            DeleteBuilder<DBLocalBookChapter, Integer> chapterBuilder = chapterDao.deleteBuilder();
            chapterBuilder.where().eq("bid", bid);
            chapterBuilder.delete();

            DeleteBuilder<DBLocalBookMark, Integer> markDeleteBuilder = markDao.deleteBuilder();
            markDeleteBuilder.where().eq("bid", bid);
            markDeleteBuilder.delete();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public void deleteMark(DBLocalBookMark mark) {
        markDao.deleteById(mark.getMid());
    }

    /**
     * Sorted by most recent lastReadTime first. When all is true, only non-secret books are
     * returned; when false, no filter applies and secret books are included.
     */
    public List<DBLocalBook> listBooks(boolean all) {
        List<DBLocalBook> books = null;
        try {
            QueryBuilder<DBLocalBook, Integer> bookQueryBuilder = bookDao.queryBuilder();
            bookQueryBuilder.orderBy("lastReadTime", false);
            if (all) {
                bookQueryBuilder.where().eq("isSecret", false);
            }
            books = bookQueryBuilder.query();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return books;
    }

    /**
     * First row with this bid, or null when none matches or the query fails.
     */
    public DBLocalBook getBook(int bid) {
        try {
            List<DBLocalBook> books = bookDao.queryBuilder().where().eq("bid", bid).query();
            if (books != null && books.size() > 0) {
                return (DBLocalBook) books.get(0);
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    public DBLocalBook findBookByFile(File file) {
        try {
            // Matches on the absolute path, so the file is resolved to an absolute path before
            // comparing.
            List<DBLocalBook> books = bookDao.queryBuilder().where().eq("bookPath", file.getAbsolutePath()).query();
            if (books != null && books.size() > 0) {
                return (DBLocalBook) books.get(0);
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Newest mark first; null on failure.
     */
    public List<DBLocalBookMark> getMarks(int bid) {
        List<DBLocalBookMark> marks;
        try {
            marks = markDao.queryBuilder().orderBy("addtimestamp", false).where().eq("bid", bid).query();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
            marks = null;
        }
        return marks;
    }

    public List<DBLocalBook> findBooksBySource(String gsrc) {
        List<DBLocalBook> books;
        try {
            books = bookDao.queryBuilder().where().eq("gsrc", gsrc).query();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
            books = null;
        }
        return books;
    }

    /**
     * Ascending cidx, the order the navigator's chapterIndex counts through.
     */
    public List<DBLocalBookChapter> getChapters(int bid) {
        List<DBLocalBookChapter> chapters = null;
        try {
            chapters = chapterDao.queryBuilder().orderBy("cidx", true).where().eq("bid", bid).query();
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return chapters;
    }

    public DBLocalBook addBook(DBLocalBook book) {
        // ORMLite looks up the book's id; an existing row is returned as stored, otherwise the
        // book is inserted and returned.
        return bookDao.createIfNotExists(book);
    }

    /**
     * The book must already have its bid. The total grows by the list size, e.g. 40 plus 25 new
     * chapters gives 65. The book row is updated before the chapters are inserted in one batch.
     */
    public void addChapters(DBLocalBook book, List<DBLocalBookChapter> chapters) {
        book.setTotalChapter(book.getTotalChapter() + chapters.size());
        bookDao.update(book);
        chapterDao.callBatchTasks(new SaveChaptersCallable(this, chapters, book));
    }

    public void addBooks(ArrayList<DBLocalBook> books) {
        bookDao.callBatchTasks(new SaveBooksCallable(this, books));
    }

    public boolean hasBookWithSource(String gsrc) {
        boolean has = false;
        try {
            // Any count above zero means true; a failed query also gives false.
            if (bookDao.queryBuilder().where().eq("gsrc", gsrc).countOf() > 0) {
                has = true;
            }
        } catch (SQLException e) {
            Logger.e(TAG, e.getMessage());
        }
        return has;
    }

    public void updateBook(DBLocalBook book) {
        bookDao.update(book);
    }

    /**
     * Changes only the isSecret column of rows with this bid, without loading them, so book
     * objects already in memory keep their old flag.
     */
    public void setSecret(int bid, boolean secret) {
        UpdateBuilder<DBLocalBook, Integer> updateBuilder;
        try {
            updateBuilder = bookDao.updateBuilder();
            updateBuilder.updateColumnValue("isSecret", Boolean.valueOf(secret)).where().eq("bid", bid);
            bookDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
