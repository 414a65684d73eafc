/*
 * Builds the bookshelf from read records, cached book metadata, local books and saved web pages,
 * and gives the rest of the app one entry point to the read-record and bookmark stores. A single
 * shared instance creates both stores in its constructor, and many methods call the init methods
 * again, which only create a store that is still null. loadBookshelf runs a BookshelfLoadTask. In
 * the background that task may first pull book info over the network, throttled by lastSyncTime,
 * then merges every source into BookItems and reports to a LoadCallback. The remove methods clear
 * a book from the record store, its cache job, its cached content and its bookmarks together.
 */
package com.zalratec.control;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalratec.ReaderApplication;
import com.zalratec.database.BookmarkManager;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.database.ReadRecordManager;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.modal.Bookshelf;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.modal.DBWebPage;
import com.zalratec.session.ReaderSession;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.StringUtils;
import com.utils.DensityUtils;
import com.utils.TimeUtils;
import com.utils.extract.BookInfoFetcher;
import com.utils.io.CloseUtils;
import com.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * bookshelf是包括了书和读写记录的数据结构
 * 由BookCacheManager和readrecord数据库内容负责更新信息，并在此处拼装
 *
 */
public class BookshelfManager {
    private static final String TAG = BookshelfManager.class.getName();
    /**
     * Set by the constructor through initRecordDao, so methods that skip the init call still find
     * it set.
     */
    private ReadRecordManager readRecordDao = null;

    /**
     * Creates the record store only when none exists, so repeated calls keep the same one; the
     * result is always true.
     */
    private boolean initRecordDao() {
        if (readRecordDao == null) {
            readRecordDao = new ReadRecordManager();
        }
        return true;
    }

    /**
     * Receives the outcome of loadBookshelf: onLoaded for a non-empty shelf, onEmpty for an empty
     * one, and onError with a short reason for a null shelf, a cancelled task or an exception
     * thrown by onLoaded.
     */
    public interface LoadCallback {
        void onLoaded(Bookshelf shelf);

        void onEmpty();

        void onError(String msg);
    }

    /**
     * Pairs a read record with its book metadata; for local books and web pages both objects are
     * built in memory by the load task, not read from the stores.
     */
    public static class BookItem {
        public DBReadRecord record;
        public DBBookMeta meta;
        public int status;

        public int getUnreadCount() {
            int unreadCount = 0;
            // Counts the chapters after the current one: with 10 site chapters and cidx 7 this
            // gives 10 - 7 - 1 = 2; a cidx of 9 or more clamps to 0, and a negative cidx or an
            // invalid meta gives 0.
            if (this.record.getCidx() >= 0 && this.meta.isValid()) {
                unreadCount = this.meta.getSiteChn() - this.record.getCidx() - 1;
                if (unreadCount < 0) {
                    unreadCount = 0;
                }
            }
            return unreadCount;
        }

        public boolean isCacheUpToDate() {
            // True only when the cache status is 2 and the last cached chapter title equals the
            // site's last chapter title; an empty title on either side counts as not up to date.
            if (this.record.getCacheStatus() == 2) {
                if (!StringUtils.isEmpty(this.record.getCacheLastTitle()) && !StringUtils.isEmpty(this.meta.getSiteLastChapter())) {
                    return this.record.getCacheLastTitle().equals(this.meta.getSiteLastChapter());
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Created on the first call to getInstance and reused after that.
     */
    private static BookshelfManager instance = null;

    private BookshelfManager() {
        this.initRecordDao();
        this.initBookmarkDao();
    }

    public static BookshelfManager getInstance() {
        if (instance == null) {
            instance = new BookshelfManager();
        }

        return instance;
    }

    /**
     * doInBackground builds the shelf off the main thread, and onPostExecute or onCancelled then
     * reports to the callback on the main thread.
     */
    class BookshelfLoadTask extends AsyncTask<Object, Object, Bookshelf> {
        private LoadCallback callback = null;
        /**
         * When true, buildBookshelf skips the network fetch, as the loadBookshelf doc describes.
         */
        private boolean forceRefresh = false;
        /**
         * Passed unchanged to the record query; -1 also appends both local books (area 3) and web
         * pages (area 4), while 3 or 4 appends only that one source.
         */
        private int area = -1;
        private boolean includeSecret = false;
        private int refreshInterval = 0;

        public BookshelfLoadTask(LoadCallback _cb, boolean _force, int _area, boolean _includeSecret) {
            this.callback = _cb;
            this.forceRefresh = _force;
            this.area = _area;
            this.includeSecret = _includeSecret;

            // Minimum gap in seconds between network fetches: after a fetch stamped 1000, a load
            // at 1003 skips the fetch, and a load at 1005 fetches again and stamps 1005.
            this.refreshInterval = 5;
        }

        @Override
        protected final void onCancelled() {
            // A cancelled task never reaches onPostExecute, so this is the callback's only notice
            // that the load was cancelled.
            this.callback.onError("cancelled");
        }

        @Override
        protected final Bookshelf doInBackground(Object... params) {
            return buildBookshelf(params);
        }

        @Override
        protected final void onPostExecute(Bookshelf shelf) {
            this.publishResult(shelf);
        }

        /**
         * A null shelf becomes the error "null"; an exception thrown inside the caller's onLoaded
         * is logged and reported back through onError as "invalid book".
         */
        protected final void publishResult(Bookshelf shelf) {
            if (shelf == null)
                this.callback.onError("null");
            else if (shelf.isEmpty())
                this.callback.onEmpty();
            else {
                try {
                    this.callback.onLoaded(shelf);
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                    this.callback.onError("invalid book");
                }

            }
        }

        protected final Bookshelf buildBookshelf(Object... params) {
            BookshelfManager.this.initRecordDao();

            // 所有需要拉网络的操作 ，集中在一起
            if (!this.forceRefresh) {
                // lastSyncTime 0 means no fetch has happened, so the first non-forced load always
                // fetches; later loads fetch only after refreshInterval seconds have passed.
                if (BookshelfManager.this.lastSyncTime != 0 &&
                        TimeUtils.currentTimeSeconds() - BookshelfManager.this.lastSyncTime < this.refreshInterval) {
                } else {
                    BookInfoFetcher.fetchBookInfos();
                    // Stamped after fetchBookInfos returns, so the interval counts from the end of
                    // the last fetch.
                    BookshelfManager.this.lastSyncTime = TimeUtils.currentTimeSeconds();
                }
            }

            ArrayList<BookItem> items = new ArrayList<BookItem>();

            List<DBReadRecord> records = BookshelfManager.this.readRecordDao.getBookshelfRecords(this.area, this.includeSecret);
            if (records == null || records.size() == 0)
                ;
            else {
                for (int i = 0; i < records.size(); i++) {
                    BookItem item = new BookItem();
                    item.record = records.get(i);
                    // A null or invalid record is logged and left out, so the rest of the shelf
                    // still loads.
                    if (item.record == null || !item.record.isValid())
                        Logger.error(TAG, "record invalid!");
                    else {
                        DBBookMeta meta = BookCacheManager.getInstance().getBookMeta(item.record.getId());
                        // A record whose meta is not cached still appears, with an empty
                        // DBBookMeta in place of its metadata.
                        if (meta == null) {
                            Logger.debug(TAG, "miss meta:" + item.record.getId());
                            meta = new DBBookMeta();
                        }
                        item.meta = meta;
                        items.add(item);
                    }
                }
            }

            // Only the stored records are sorted, newest read first; local books and web pages are
            // appended after this, in the order their stores return them.
            Collections.sort(items, new ReadRecordComparator(this));

            // 本地书籍分区
            if (this.area == -1 || this.area == 3) {
                List<DBLocalBook> localBooks = LocalBookStore.getInstance().listBooks(this.includeSecret);
                if (localBooks != null) {
                    for (DBLocalBook localBook : localBooks) {
                        BookItem item = new BookItem();
                        // Local books reuse the record shape: the book id becomes the record id,
                        // the file path goes in cid, the formatted progress goes in the chapter
                        // name, and the last-read time is converted from milliseconds to whole
                        // seconds.
                        item.record = new DBReadRecord(String.valueOf(localBook.getBid()), "");
                        item.record.setBookshelfArea(3);
                        item.record.setSecret(localBook.isSecret());
                        item.record.setCid(localBook.getBookPath());
                        item.record.setCName(DensityUtils.formatProgress(localBook.getProgress()));
                        item.record.setCidx(localBook.getChapterIndex());
                        item.record.setReadTimestamp((int) (localBook.getLastReadTime().getTime() / 1000));
                        item.meta = new DBBookMeta();
                        item.meta.setName(localBook.getBname());
                        items.add(item);
                    }
                }
            }

            // 网页分区
            if (this.area == -1 || this.area == 4) {
                List<DBWebPage> webPages = WebPageManager.getInstance().listPages(this.includeSecret);
                if (webPages != null) {
                    for (DBWebPage webPage : webPages) {
                        BookItem item = new BookItem();
                        // Web pages map the same way, with the URL in cid; no chapter index or
                        // progress is set.
                        item.record = new DBReadRecord(String.valueOf(webPage.getId()), "");
                        item.record.setBookshelfArea(4);
                        item.record.setSecret(webPage.isSecret());
                        item.record.setCid(webPage.getUrl());
                        item.record.setReadTimestamp((int) (webPage.getLastReadTime().getTime() / 1000));
                        item.meta = new DBBookMeta();
                        item.meta.setName(webPage.getTitle());
                        items.add(item);
                    }
                }
            }

            Bookshelf shelf = new Bookshelf();
            shelf.parseFrom(items);
            return shelf;
        }

    }

    /**
     * 使用后台任务加载书架
     *
     * @param callback      完成回调
     * @param forceFetch      为true时不拉取网络信息
     * @param area 分区
     */
    public AsyncTask<Object, Object, Bookshelf> loadBookshelf(LoadCallback callback, boolean forceFetch, int area, boolean includeSecret) {
        // 异步任务
        BookshelfLoadTask task = new BookshelfLoadTask(callback, forceFetch, area, includeSecret);
        // The task is returned so the caller can cancel it, which ends in onError with
        // "cancelled".
        DensityUtils.executeTask(task);
        return task;
    }

    /**
     * Seconds timestamp of the last network fetch by any load task, shared through the outer
     * instance; 0 until the first fetch.
     */
    private int lastSyncTime = 0;

    public void refresh() {
    }

    public List<BookItem> getShelfItems(boolean includeSecret) {
        // Asks the store for area -1; only records whose cache is complete and whose meta is
        // cached become items, in the order the store returns them.
        List<DBReadRecord> records = this.readRecordDao.getBookshelfRecords(-1, includeSecret);
        ArrayList<BookItem> lts = new ArrayList<BookItem>();
        for (Iterator<DBReadRecord> iter = records.iterator(); iter.hasNext(); ) {

            DBReadRecord item = iter.next();
            if (!this.isCacheComplete(item)) continue;

            DBBookMeta meta = BookCacheManager.getInstance().getBookMeta(item.getId());
            if (meta == null) {
                continue;
            }

            BookItem libItem = new BookItem();
            libItem.record = item;
            libItem.meta = meta;
            libItem.status = 0;

            lts.add(libItem);
        }

        return lts;
    }

    public int countRecords(int area) {
        this.initRecordDao();
        return this.readRecordDao.countBookshelfRecords(area);
    }

    public DBReadRecord findRecord(String bid, String url) {
        this.initRecordDao();
        return this.readRecordDao.getOrCreateRecord(bid, url);
    }

    /**
     * The copy of a book's record that a write goes through. The book open in the reader keeps its
     * own copy and saves it whole on every page turn, so for that book it is the session's copy,
     * brought up to date first; for any other book it is findRecord's.
     */
    public DBReadRecord findRecordToWrite(String bid, String url) {
        this.initRecordDao();
        DBReadRecord open = ReaderSession.getReadRecord();
        // The id is compared before refresh, so only the open book's copy is reloaded; if refresh
        // reports failure, the write falls back to findRecord's copy.
        if (open != null && bid.equals(open.getId()) && this.readRecordDao.refresh(open)) {
            return open;
        }
        return this.findRecord(bid, url);
    }

    public DBReadRecord findRecordById(String bid) {
        this.initRecordDao();
        return this.readRecordDao.getRecord(bid);
    }

    public List<DBReadRecord> getRecordsByArea(int area) {
        return this.readRecordDao.getBookshelfAreasAfter(area);
    }

    public List<DBReadRecord> getAllRecords() {
        return this.readRecordDao.getBookshelfRecords(-1, false);
    }

    public List<DBReadRecord> queryRecords(int offset, int limit, boolean keepAway) {
        return this.readRecordDao.getRecentRecords(offset, limit, keepAway);
    }

    /**
     * 搜索书名匹配的书籍，并按最后阅读时间倒序排序
     *
     * @param word     搜索关键词
     * @param offset   偏移
     * @param limit    搜索数量
     * @param keepAway 是否隐藏隐私书籍
     * @return 查询结果
     */
    public List<BookItem> searchRecords(String word, long offset, long limit, boolean keepAway) {
        ArrayList<BookItem> result = new ArrayList<>();
        DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getInstance(), DataBaseHelper.class);
        SQLiteDatabase db = helper.getReadableDatabase();
        // Without a readable database, an empty list is returned.
        if (db != null) {
            // The keyword goes in as a bound parameter wrapped in % wildcards, so "sea" matches
            // any name that contains it.
            String search = "%" + word + "%";
            // keepAway true adds a clause that keeps only rows with secret = 0; false leaves a
            // blank in its place.
            String secret = keepAway ? " AND secret = 0 " : " ";
            Cursor cursor = null;
            try {
                // Only ids come back, from records with delete flag 0 and type 1 joined to a meta
                // row; offset 20 and limit 10 format as "limit 20, 10", rows 21 to 30.
                String sql = String.format(Locale.CHINA, "SELECT record.id FROM ReadRecord as record, BookMeta as meta " +
                                "where record.id = meta.mId and record.mDeleteFlag == 0 " +
                                "and record.mRecordType == 1 and meta.mName like ? %1s ORDER BY readTimestamp DESC limit %2d, %3d",
                        secret, offset, limit);
                cursor = db.rawQuery(sql, new String[]{search});

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String bid = cursor.getString(0);
                        // Each id is reloaded through the stores; rows whose record or cached meta
                        // is missing are skipped, so the list can be shorter than limit.
                        DBReadRecord record = this.findRecordById(bid);
                        if (record == null) {
                            continue;
                        }

                        DBBookMeta meta = BookCacheManager.getInstance().getBookMeta(bid);
                        if (meta == null) {
                            continue;
                        }

                        BookItem item = new BookItem();
                        item.record = record;
                        item.meta = meta;
                        result.add(item);
                    }
                }

            } catch (Exception e) {
                // A failure is logged and the items gathered so far are returned; the cursor is
                // closed in either case.
                Logger.error(TAG, e.getMessage());
            } finally {
                CloseUtils.closeQuietly(cursor);
            }
        }
        return result;
    }

    public void clearRecords() {
        // Only the record store is touched; no cache job, cached book or bookmark is removed here.
        this.readRecordDao.hideAllRecords();
    }

    /**
     * 删除记录
     *
     * @param books 书籍列表
     */
    public void removeBooks(List<String> books) {
        this.initRecordDao();
        this.initBookmarkDao();
        // Each id is cleared from four places in turn: its record, its cache job, its cached book
        // content and its bookmarks.
        for (String record : books) {
            this.readRecordDao.deleteRecordById(record);
            CacheManager.getInstance().deleteJob(record);
            BookCacheManager.getInstance().deleteBook(record);
            this.bookmarkDao.deleteBookmarksByBid(record);
        }
    }

    /**
     * 删除私密书籍
     *
     */
    public void removeSecretRecords() {
        this.initRecordDao();
        this.initBookmarkDao();
        List<DBReadRecord> records = this.readRecordDao.getSecretBookshelfRecords();
        for (DBReadRecord record : records) {
            // The flag is checked again on each returned record, so a record that is not secret is
            // left alone.
            if (!record.getSecret()) continue;
            this.readRecordDao.deleteRecord(record);
            CacheManager.getInstance().deleteJob(record.getId());
            BookCacheManager.getInstance().deleteBook(record.getId());
            this.bookmarkDao.deleteBookmarksByBid(record.getId());
        }
    }

    public void removeRecords(List<DBReadRecord> records) {
        this.initBookmarkDao();
        // Only bookmarks are deleted; the records and their caches stay in place.
        for (DBReadRecord record : records) {
            this.bookmarkDao.deleteBookmarksByBid(record.getId());
        }
    }

    public boolean isCacheComplete(DBReadRecord record) {
        // Complete only when the record's cache status is 2 and BookCacheManager also reports the
        // book cached; a null record gives false.
        if (record != null && record.getCacheStatus() == 2) {
            return BookCacheManager.getInstance().isBookCached(record.getId());
        }
        return false;
    }

    public boolean isBookCacheComplete(String bid) {
        // A missing record reaches isCacheComplete as null and gives false.
        return this.isCacheComplete(this.readRecordDao.getRecord(bid));
    }

    /**
     * Whether the book is on the shelf.
     */
    public boolean isInBookshelf(String bid) {
        this.initRecordDao();
        return this.readRecordDao.isOnBookshelf(bid);
    }

    /**
     * 重新加载数据库
     *
     */
    public void reloadDatabase() {
        this.initRecordDao();
        DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getInstance(), DataBaseHelper.class);
        helper.load();
    }

    /**
     * bookmark相关接口
     *
     */
    private BookmarkManager bookmarkDao = null;

    /**
     * Creates the bookmark store once; each bookmark method below calls this first.
     */
    private boolean initBookmarkDao() {
        if (this.bookmarkDao == null) {
            this.bookmarkDao = new BookmarkManager();
        }
        return true;
    }

    public void addBookmark(DBBookMark bookmark) {
        this.initBookmarkDao();
        this.bookmarkDao.addBookmark(bookmark);
    }

    public void removeBookmark(DBBookMark bookmark) {
        this.initBookmarkDao();
        this.bookmarkDao.deleteBookmark(bookmark);
    }

    public void addBookmarks(Collection<DBBookMark> bookmarks) {
        this.initBookmarkDao();
        this.bookmarkDao.addBookmarks(bookmarks);
    }

    public void deleteBookmarks(Collection<DBBookMark> bookmarks) {
        this.initBookmarkDao();
        this.bookmarkDao.deleteBookmarks(bookmarks);
    }

    public List<DBBookMark> getBookmarks(String bid) {
        this.initBookmarkDao();
        return this.bookmarkDao.getBookmarks(bid);
    }

    /**
     * 添加到书架
     *
     * @param bid 书籍id
     * @param url 来源地址
     * @return 是否添加成功
     */
    public boolean addBook(String bid, String url) {
        this.initRecordDao();
        boolean result = false;
        // 添加到数据库
        if (!this.readRecordDao.addToBookshelf(bid, url)) {
            Logger.info(TAG, "bookshelf is full!");
        } else {
            ReadSetting.getInstance().addLastReadBook(bid);
            BookCacheManager.getInstance().asyncPreloadBook(bid);
            result = true;
        }
        return result;
    }

}
