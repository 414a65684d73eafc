/*
 * Loads book information (metadata plus chapter list) and chapter text for the reader. It reads
 * the local BookDatabase first and fetches through BookInfoFetcher only when the stored copy is
 * missing, expired or unusable. Each async method builds a BookInfoTask or ChapterContentTask
 * subclass, starts it with DensityUtils.executeTask and returns it so the caller can cancel it.
 * The subclass's loadCached and process hooks decide what counts as cached and how a fresh result
 * is written back. Both task kinds share the loadingUrls set, which stops two tasks with the same
 * cache key from fetching at once, and results reach the caller through LoadCallback on the main
 * thread.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.database.BookDatabase;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.session.ReaderSession;
import com.zalratec.utils.StringUtils;
import com.utils.DensityUtils;
import com.utils.extract.BookInfoFetcher;
import com.utils.log.Logger;

import java.util.HashSet;

public class BookCacheManager
{
    static final String TAG = BookCacheManager.class.getName();

    /**
     * Result channel for the async loads. onSuccess gets a non-null result, a cached-result flag
     * and a code that can be non-zero even on success, as when a fetch failed but a cached copy
     * was returned. The tasks set the flag true for cached results, while asyncRefreshBookInfo
     * always passes true. onError gets only the code.
     */
    public interface LoadCallback<T>
    {
        void onSuccess(T result, boolean isCachedResult, int errCode);
        void onError(int errCode);
    }

    private static BookCacheManager instance = null;

    BookDatabase dbHelper = null;

    private boolean initialized = false;

    /**
     * Cache keys of the fetches now in progress, shared by book-info and chapter tasks and touched
     * only under its own monitor; init creates it, so it is set once an instance exists.
     */
    private HashSet<String> loadingUrls = null;

    private BookCacheManager(){
        if(!initialized){
            init();
        }
    }

    public static BookCacheManager getInstance(){
        if(instance == null){
            instance = new BookCacheManager();
        }

        return instance;
    }
    private void init(){
        Logger.debug(TAG, "load");
        if(!initialized){
            dbHelper = new BookDatabase();
            loadingUrls = new HashSet<>();
            initialized = true;
        }
    }

    /**
     * Background load of one book's info: doInBackground asks loadCachedBookInfo for a stored copy
     * and fetches only when that is null or isExpired(maxAge) reports it stale. Subclasses supply
     * both hooks.
     */
    class BookInfoTask extends AsyncTask<Object, Object, Book.BookInfo>{
        private LoadCallback<Book.BookInfo> callback;
        private String bookId;
        private String sourceId;
        private String chapterId;
        private int	chapterIndex;
        private String cidName;
        private String siteName;
        private String siteUrl;
        private String urlId;
        private int maxAge;
        private String cacheKey;
        /**
         * Stays true unless a fetch succeeds; it is passed to onSuccess as isCachedResult.
         */
        private boolean isFirstLoad = true;

        /**
         * 0 on success; otherwise 100 for a key already being fetched, the fetcher's own non-zero
         * code, 1 for an exception, 5 when the callback throws, or 7 on cancellation.
         */
        private int errorCode = 0;

        public BookInfoTask(LoadCallback<Book.BookInfo> callback, String bid, String sourceId, String chapterId, int chapterIndex, String cidName, String siteName, String siteUrl, String urlId, int maxAge){
            this.callback = callback;
            this.bookId = bid;
            this.sourceId = sourceId;
            this.chapterId = chapterId;
            this.chapterIndex = chapterIndex;
            this.cidName = cidName;
            this.siteName = siteName;
            this.siteUrl = siteUrl;
            this.urlId = urlId;
            this.maxAge = maxAge;
            // De-duplication key by plain concatenation: bookId "b1", chapterId "c9", index 3 and
            // siteName "s" give "b1c93s".
            this.cacheKey = "" + this.bookId + this.chapterId + this.chapterIndex + this.siteName;
        }

        @Override
        protected Book.BookInfo doInBackground(Object... params)
        {
            Logger.info(TAG, "doInBackground, url=" + cacheKey);

            // A present and fresh cached copy is returned as is, without touching loadingUrls.
            Book.BookInfo bookInfo = loadCachedBookInfo();
            if(bookInfo == null || bookInfo.isExpired(maxAge)){
                // Check and add happen under one lock, so only one task per key fetches; a second
                // task fails at once with 100 instead of waiting.
                synchronized (loadingUrls){
                    if(loadingUrls.contains(cacheKey)){
                        Logger.debug(TAG, "already call:" + cacheKey);
                        errorCode = 100;
                        return null;
                    }
                    loadingUrls.add(cacheKey);
                }

                try {
                    // The fetcher fills the object in place, so a stale cached copy is refreshed
                    // rather than rebuilt.
                    Book.BookInfo newBookInfo = bookInfo;
                    if (newBookInfo == null) {
                        newBookInfo = new Book.BookInfo();
                    }

                    int ret = BookInfoFetcher.fetchBookInfo(bookId, sourceId, chapterId, chapterIndex, cidName, siteName, siteUrl, urlId, newBookInfo);
                    if (ret != 0) {
                        errorCode = ret;
                        // on failure the cached info, possibly null, is handed back
                        return bookInfo;
                    }
                    // Cleared before processBookInfo, so the result counts as fresh even if
                    // writing it back fails.
                    isFirstLoad = false;

                    // A failure while storing is only logged; newBookInfo then still holds the
                    // fetched info, which is returned.
                    try {
                        newBookInfo = processBookInfo(newBookInfo);
                        Logger.debug(TAG, "set cache:" + cacheKey);
                    } catch (Exception e) {
                        Logger.error(TAG, "set cache fail:" + e.getMessage());
                    }
                    return newBookInfo;
                }
                catch (Exception e) {
                    // After an exception the code falls through to return the cached copy,
                    // possibly null, with code 1.
                    errorCode = 1;
                    Logger.error(TAG, e.getMessage());
                }
                finally {
                    // Runs on every exit from the fetch branch, including the returns above, so
                    // the key is released and later tasks can fetch again.
                    synchronized (loadingUrls){
                        loadingUrls.remove(cacheKey);
                    }
                }
            }else{
                Logger.debug(TAG, "hit cache:" + cacheKey);
            }

            return bookInfo;
        }

        /**
         * Does nothing once cancelled. A null result becomes onError with the stored code, and an
         * exception thrown by onSuccess is turned into onError(5) instead of escaping the task.
         */
        protected void notifyResult(Book.BookInfo result) {
            if(!isCancelled()){
                if(result == null){
                    callback.onError(errorCode);
                }else {
                    try {
                        callback.onSuccess(result, isFirstLoad, errorCode);
                    }catch(Exception ex){
                        errorCode = 5;
                        Logger.error(TAG, ex.getMessage());
                        callback.onError(errorCode);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Book.BookInfo result)
        {
            notifyResult(result);
        }

        /**
         * Releases the key in case the cancel came mid-fetch, then reports 7; AsyncTask calls this
         * instead of onPostExecute for a cancelled task.
         */
        @Override
        protected void onCancelled(){
            synchronized (loadingUrls) {
                loadingUrls.remove(cacheKey);
            }

            errorCode = 7;
            callback.onError(errorCode);
        }

        /**
         * Hook defaults, meaning no cache and no write-back; the anonymous subclasses below
         * override both.
         */
        protected Book.BookInfo loadCachedBookInfo() {return null;}
        protected Book.BookInfo processBookInfo(Book.BookInfo bookInfo) {
            return null;
        }
    }

    /**
     * Starts a BookInfoTask whose cache is the local database and whose write-back stores the
     * fetched meta and chapters, and returns the running task. onlyCache only selects the maxAge
     * passed to isExpired: 0 when set, otherwise 5.
     */
    public AsyncTask asyncGetBookInfo2(String bookId, String sourceId, int chapterIndex, String chapterName, String siteName, String urlId, String curChapterId, String siteUrl, LoadCallback<Book.BookInfo> callback, boolean onlyCache){
        Logger.info(TAG, String.format("asyncGetBookInfo(bid=%s, local=%b)", bookId, onlyCache));

        int	localCacheMaxAge = (onlyCache ? 0 : 5);

        BookInfoTask task = new BookInfoTask(callback, bookId, sourceId, siteUrl, chapterIndex, chapterName, curChapterId, urlId, siteName, localCacheMaxAge){
            @Override
            protected Book.BookInfo loadCachedBookInfo(){
                // A stored book without chapters counts as a miss, so it gets fetched.
                Book.BookInfo bookInfo = loadBookInfoFromCache(bookId);
                if(bookInfo == null || bookInfo.isChapterListEmpty()){
                    return null;
                }else{
                    // On a hit the book is added to the bookshelf unless its cache is complete,
                    // and the stored chapter list is written back through updateChapterList.
                    if (!BookshelfManager.getInstance().isBookCacheComplete(bookId))
                        BookshelfManager.getInstance().addBook(bookId, sourceId);

                    dbHelper.updateChapterList(bookId, bookInfo.mChapterList);
                }

                return bookInfo;
            }

            @Override
            protected Book.BookInfo processBookInfo(Book.BookInfo bookInfo){
                // A null or chapterless result passes through without any database write.
                if(bookInfo == null || bookInfo.isChapterListEmpty()){
                }else{
                    if (!BookshelfManager.getInstance().isBookCacheComplete(bookId))
                        BookshelfManager.getInstance().addBook(bookId, sourceId);

                    dbHelper.updateBookMeta(bookId, bookInfo.mBookMeta);
                    dbHelper.insertChapterList(bookId, bookInfo.mChapterList);
                    dbHelper.updateChapterList(bookId, bookInfo.mChapterList);
                }

                return bookInfo;
            }
        };

        DensityUtils.executeTask(task);

        return task;
    }

    /**
     * An empty bookId returns null with no task and no callback. Otherwise the stored meta's sid
     * becomes the site URL, and the request uses onlyCache true, index -1 and empty chapter
     * fields.
     */
    public AsyncTask asyncGetBookInfoFromDb(String bookId, String sourceId, LoadCallback<Book.BookInfo> callback){
        if(StringUtils.isEmpty(bookId)){
            return null;
        }

        DBBookMeta bookMeta = getBookMeta(bookId);
        return asyncGetBookInfo2(bookId, sourceId, -1, "", "", "", "", bookMeta != null ? bookMeta.getSid() : "", callback, true);
    }

    /**
     * A null record returns null without any callback. prevBookInfo supplies the site URL from its
     * meta's sid and the last chapter's index and URL id; each stays empty when missing. The load
     * then runs with onlyCache false.
     */
    public AsyncTask asyncGetBookInfoForRecord(String sourceId, DBReadRecord record, Book.BookInfo prevBookInfo, LoadCallback<Book.BookInfo> callback) {
        if(record == null){
            return null;
        }

        String prevSiteUrl = "";
        String prevChapterId = "";
        String prevUrlId = "";
        if(prevBookInfo != null){
            if(prevBookInfo.mBookMeta != null) prevSiteUrl = prevBookInfo.mBookMeta.getSid();

            if(!prevBookInfo.isChapterListEmpty()) {
                prevChapterId = prevBookInfo.mChapterList.getLastChapterIndex();
                prevUrlId = prevBookInfo.mChapterList.getLastChapterURLId();
            }
        }

        return asyncGetBookInfo2(
                record.getId(),
                sourceId,
                record.getCidx(),
                record.getCname(),
                record.getSite(),
                prevUrlId,
                prevChapterId,
                prevSiteUrl,
                callback,
                false);
    }

    /**
     * Always fetches, ignoring freshness and loadingUrls, and writes nothing back; the stored copy
     * serves only as the fallback.
     */
    public AsyncTask asyncRefreshBookInfo(String bookId, LoadCallback<Book.BookInfo> callback){
        if(StringUtils.isEmpty(bookId)){
            return null;
        }

        AsyncTask<Object, Object, Book.BookInfo> task = new AsyncTask<Object, Object, Book.BookInfo>(){
            @Override
            protected Book.BookInfo doInBackground(Object... params)
            {
                Book.BookInfo dbBookInfo = loadBookInfoFromCache(bookId);

                // Passes an empty sourceId; requestBookInfo reuses the stored meta and its sid.
                Book.BookInfo newBookInfo = requestBookInfo(bookId, "", dbBookInfo);
                // A fetched result is kept only when it has chapters; otherwise the stored copy,
                // possibly null, is returned.
                if ((newBookInfo != null) && (newBookInfo.isChapterListEmpty() == false))
                {
                    return newBookInfo;
                }

                return dbBookInfo;
            }

            @Override
            protected void onPostExecute(Book.BookInfo result) {
                if(!isCancelled()){
                    if(result == null){
                        // Null reports code 1; any result, fetched or stored, is reported with
                        // isCachedResult true and code 0.
                        callback.onError(1);
                    }else{
                        callback.onSuccess(result, true, 0);
                    }
                }
            }
        };

        DensityUtils.executeTask(task);

        return task;
    }

    /**
     * Background load of one chapter's text, using the same cache-then-fetch and loadingUrls
     * scheme as BookInfoTask but keyed by chapter id and URL.
     */
    class ChapterContentTask extends AsyncTask<Object, Object, Book.ChapterContent>{
        private DBBookMeta bookMeta;
        private String bookId;
        private Book.ChapterMeta chapterMeta;
        private LoadCallback<Book.ChapterContent> callback;

        private int maxAge = 0;
        /**
         * Becomes false only when a fetch succeeded; it is passed to onSuccess as isCachedResult.
         */
        private boolean fromCache = true;
        private String cacheKey;

        private int errorCode = 0;

        /**
         * chapterMeta must be non-null, because the key is built from its id and url right here.
         */
        public ChapterContentTask(DBBookMeta bookMeta, String bookId, Book.ChapterMeta chapterMeta, LoadCallback<Book.ChapterContent> callback, int	maxAge){
            this.bookMeta = bookMeta;
            this.bookId = bookId;
            this.chapterMeta = chapterMeta;
            this.callback = callback;
            this.maxAge = maxAge;
            this.cacheKey = "" + this.chapterMeta.id + this.chapterMeta.url;
        }

        /**
         * Returns the fetched content, or null with errorCode set to the fetcher's non-zero code
         * or to 2 on an exception. processContent runs before the content is returned.
         */
        private Book.ChapterContent fetchChapterContent(){
            Book.ChapterContent chapterContent = null;
            try{
                Book.ChapterContent fetchedContent = new Book.ChapterContent();

                int ret = BookInfoFetcher.fetchChapterContent(bookMeta, bookId, chapterMeta, fetchedContent);
                if (ret != 0){
                    errorCode = ret;
                }else{
                    processContent(fetchedContent);
                    chapterContent = fetchedContent;
                }
            }catch(Exception ex){
                Logger.error(TAG, ex.toString());
                errorCode = 2;
            }

            return chapterContent;
        }

        @Override
        protected final Book.ChapterContent doInBackground(Object... params)
        {
            // Without book meta nothing is attempted, and the caller gets onError(5).
            if(bookMeta == null){
                errorCode = 5;
                return null;
            }

            Book.ChapterContent content = loadCachedContent();
            // Cached content is refetched when it is missing, expired or fails isContentValid.
            if(content == null || content.isExpired(maxAge) || !content.isContentValid()){
                synchronized (loadingUrls){
                    if(loadingUrls.contains(cacheKey)){
                        errorCode = 100;
                        return null;
                    }
                    loadingUrls.add(cacheKey);
                }

                // If the fetch fails, content keeps the cached copy (possibly expired, invalid or
                // null) and fromCache stays true, while errorCode carries the failure.
                Book.ChapterContent chapterContent = fetchChapterContent();
                if (chapterContent != null) {
                    content = chapterContent;
                    fromCache = false;
                }
                // fetchChapterContent catches its own exceptions, so this release is reached after
                // every fetch attempt.
                synchronized (loadingUrls){
                    loadingUrls.remove(cacheKey);
                }
            }else{
                Logger.info(TAG, "Hit chapter content cache, url=" + cacheKey);
            }

            return content;
        }

        protected void notifyResult(Book.ChapterContent result){
            if(!isCancelled()){
                if(result == null){
                    callback.onError(errorCode);
                }else{
                    try{
                        callback.onSuccess(result, fromCache, errorCode);
                    }catch (Exception ex){
                        errorCode = 5;
                        Logger.error(TAG, ex.getMessage());
                        callback.onError(errorCode);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Book.ChapterContent result) {
            notifyResult(result);
        }

        @Override
        protected void onCancelled(){
            synchronized (loadingUrls) {
                loadingUrls.remove(cacheKey);
            }

            errorCode = 7;
            callback.onError(errorCode);

        }

        /**
         * Hook defaults, meaning no cache and content used unchanged.
         */
        protected Book.ChapterContent loadCachedContent(){
            return null;
        }

        protected Book.ChapterContent processContent(Book.ChapterContent chapterContent){
            return chapterContent;
        }
    }

    /**
     * Chapter task backed by the database with maxAge 0; its write-back inserts the fetched
     * content under the book and chapter id.
     */
    public AsyncTask<Object, Object, Book.ChapterContent> asyncGetChapterContent(DBBookMeta bookMeta, String bookId, Book.ChapterMeta chapterMeta, LoadCallback<Book.ChapterContent> callback){
        ChapterContentTask task = new ChapterContentTask(bookMeta, bookId, chapterMeta, callback, 0){
            @Override
            protected Book.ChapterContent loadCachedContent(){
                return dbHelper.queryChapterContent(bookId, chapterMeta.id);
            }

            @Override
            protected Book.ChapterContent processContent(Book.ChapterContent chapterContent){
                dbHelper.insertChapterContent(bookId, chapterMeta.id, chapterContent);
                return dbHelper.queryChapterContent(bookId, chapterMeta.id);
            }
        };

        DensityUtils.executeTask(task);

        return task;
    }

    /**
     * Works like asyncGetBookInfoForRecord, but the cached copy is prevBookInfo itself, checked
     * against maxAge 5. Write-back goes through saveBookMeta and updateChapterList, so chapters
     * are stored only for a book already in the database.
     */
    public AsyncTask asyncFetchChapterList(String sourceId, final DBReadRecord bookRecord, final Book.BookInfo prevBookInfo, LoadCallback<Book.BookInfo> callback){
        if(bookRecord == null){
            return null;
        }

        String prevSiteUrl = "";
        String prevChapterId = "";
        String prevUrlId = "";
        if(prevBookInfo != null){
            if(prevBookInfo.mBookMeta != null) prevSiteUrl = prevBookInfo.mBookMeta.getSid();

            if(!prevBookInfo.isChapterListEmpty()) {
                prevChapterId = prevBookInfo.mChapterList.getLastChapterIndex();
                prevUrlId = prevBookInfo.mChapterList.getLastChapterURLId();
            }
        }

        BookInfoTask task = new BookInfoTask(callback, bookRecord.getId(), sourceId, prevSiteUrl, bookRecord.getCidx(), bookRecord.getCname(), prevChapterId, prevUrlId, bookRecord.getSite(), 5){
            @Override
            protected Book.BookInfo loadCachedBookInfo(){
                return prevBookInfo;
            }

            @Override
            protected Book.BookInfo processBookInfo(Book.BookInfo bookInfo){
                // Called only after a fetch returned 0, so bookInfo is the filled, non-null
                // object.
                saveBookMeta(bookRecord.getId(), bookInfo.mBookMeta);
                updateChapterList(bookRecord.getId(), bookInfo.mChapterList);

                return bookInfo;
            }
        };

        DensityUtils.executeTask(task);

        return task;
    }

    /**
     * Reads the stored info on a background thread and discards it; it gives no callback and
     * returns no task.
     */
    public void asyncPreloadBook(String bookId){
        DensityUtils.executeTask(new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... objects) {
                return loadBookInfoFromCache(bookId);
            }
        });
    }


    public void release(){
        if(dbHelper != null){
            dbHelper.close();
        }
    }

    public DBBookMeta getBookMeta(String bookId){
        return dbHelper.queryBookMeta(bookId);
    }

    public int getCachedChapterCount(String bookId, String chapterId){
        return dbHelper.queryCachedChapterCount(bookId, chapterId);
    }

    public void saveChapterContent(String bookId, String chapterId, Book.ChapterContent chapterContent){
        dbHelper.insertChapterContent(bookId, chapterId, chapterContent);
    }

    /**
     * Returns null when the book has no stored meta. A missing chapter list becomes an empty one,
     * and only a stored list supplies the create time.
     */
    public Book.BookInfo loadBookInfoFromCache(String bookId){
        Book.ChapterList chapterList = dbHelper.queryChapterList(bookId);
        DBBookMeta bookMeta = dbHelper.queryBookMeta(bookId);
        if(bookMeta == null){
            return null;
        }

        Book.BookInfo bookInfo = new Book.BookInfo();
        bookInfo.mBookMeta = bookMeta;
        if(chapterList == null){
            bookInfo.mChapterList = new Book.ChapterList();
        }else{
            bookInfo.mChapterList = chapterList;
        }

        if(chapterList != null) bookInfo.setCreateTime(chapterList.getCreateTime());

        return bookInfo;
    }

    /**
     * Fetches with index -1 and empty chapter fields, reusing prevBookInfo's meta and its sid as
     * the site URL. The filled info is returned only for code 0, otherwise null, and nothing is
     * stored.
     */
    private Book.BookInfo requestBookInfo(String bookId, String sourceId, Book.BookInfo prevBookInfo){
        Book.BookInfo bookInfo = new Book.BookInfo();
        String siteUrl = "";
        if(prevBookInfo != null){
            bookInfo.mBookMeta = prevBookInfo.mBookMeta;
            if(bookInfo.mBookMeta != null){
                siteUrl = bookInfo.mBookMeta.getSid();
            }
        }

        if(BookInfoFetcher.fetchBookInfo(bookId, sourceId, siteUrl, -1, "", "", "", "", bookInfo) == 0){
            return bookInfo;
        }

        return null;
    }

    /**
     * Synchronous lookup that returns a stored chapter list plus meta directly. Otherwise, only
     * when fromLocalOnly is true, it tries loadBookInfoFromCache and then a fetch, storing a
     * fetched result that has chapters. With fromLocalOnly false, a miss returns null.
     */
    public Book.BookInfo getBookInfo(String bookId, String bookSite, boolean fromLocalOnly){
        DBBookMeta bookMeta = dbHelper.queryBookMeta(bookId);

        Book.BookInfo bookInfo = null;
        Book.ChapterList chapterList = dbHelper.getCachedChapterList(bookId);
        if(chapterList != null && chapterList.size() != 0 && bookMeta != null){
            bookInfo = new Book.BookInfo();
            bookInfo.mBookMeta = bookMeta;
            bookInfo.mChapterList = chapterList;
        }else if(fromLocalOnly){
            bookInfo = loadBookInfoFromCache(bookId);
            if(bookInfo != null && !bookInfo.isChapterListEmpty()){
                if (!BookshelfManager.getInstance().isBookCacheComplete(bookId))
                    BookshelfManager.getInstance().addBook(bookId, bookSite);

                dbHelper.updateChapterList(bookId, bookInfo.mChapterList);

                return bookInfo;
            }

            // Reached when there is no stored info or it has no chapters; that info lends its meta
            // to the request.
            bookInfo = requestBookInfo(bookId, bookSite, bookInfo);
            if(bookInfo != null){
                if(!bookInfo.isChapterListEmpty()) {
                    // A book whose cache is not complete is added to the bookshelf first.
                    if (!BookshelfManager.getInstance().isBookCacheComplete(bookId))
                        BookshelfManager.getInstance().addBook(bookId, bookSite);
                    dbHelper.updateBookMeta(bookId, bookInfo.mBookMeta);
                    dbHelper.insertChapterList(bookId, bookInfo.mChapterList);
                    dbHelper.updateChapterList(bookId, bookInfo.mChapterList);
                }else{
                    // A fetch that returns no chapters counts as a failure.
                    bookInfo = null;
                }
            }
        }

        return bookInfo;
    }

    /**
     * Synchronous fetch that sends the stored meta's sid, the stored list's last chapter index and
     * URL id, and the read record's index, chapter name and site. On code 0 the result is stored
     * and returned; on a non-zero code or an exception it returns null.
     */
    public Book.BookInfo restoreBookInfo(String bookId, String bookSite) {
        DBBookMeta bookMeta = dbHelper.queryBookMeta(bookId);

        Book.ChapterList chapterList = dbHelper.getCachedChapterList(bookId);
        DBReadRecord readRecord = BookshelfManager.getInstance().findRecord(bookId, bookSite);
        String siteUrl = "";
        String prevChapterId = "";
        String prevUrlId = "";
        if(bookMeta != null){
            siteUrl = bookMeta.getSid();
        }
        if(chapterList != null){
            prevChapterId = chapterList.getLastChapterIndex();
            prevUrlId = chapterList.getLastChapterURLId();
        }

        // Stays -1 when there is no read record.
        int bkHasMore = -1;
        Book.BookInfo bookInfo = null;

        try{
            String curChapterId = "";
            String siteName = "";
            if(readRecord != null){
                bkHasMore = readRecord.getCidx();
                curChapterId = readRecord.getCname();
                siteName = readRecord.getSite();
            }

            // The stored list is reused as the object the fetcher fills.
            bookInfo = new Book.BookInfo();
            bookInfo.mBookMeta = bookMeta;
            if(chapterList != null){
                bookInfo.mChapterList = chapterList;
            }
            int errCode = BookInfoFetcher.fetchBookInfo(bookId, bookSite, siteUrl, bkHasMore, curChapterId, prevChapterId, prevUrlId, siteName, bookInfo);
            if(errCode != 0){
                bookInfo = null;
            }else{
                // updateChapterList writes only when the book is in the database and the list has
                // chapters.
                saveBookMeta(bookId, bookInfo.mBookMeta);
                updateChapterList(bookId, bookInfo.mChapterList);
            }
        }catch (Exception ex){
            Logger.exception(TAG, ex);
            bookInfo = null;
        }

        return bookInfo;
    }

    public boolean isBookCached(String bookId){
        return dbHelper.isBookCached(bookId);
    }

    public boolean hasChapterContent(String bookId, String cid){
        return dbHelper.hasChapterContent(bookId, cid);
    }

    public void deleteBook(String bookId){
        dbHelper.deleteBook(bookId);
    }

    public void resetBookDownloadState(String bid, String bookSite) {
        // Clears the database download state first, then resets the local-mode flag and cache
        // status on the read record.
        dbHelper.resetDownloadState(bid);

        // The open book's record is the session's one, which the reader saves again later.
        DBReadRecord readRecord = bid.equals(ReaderSession.mCurBookId) && ReaderSession.getReadRecord() != null
                ? ReaderSession.getReadRecord() : BookshelfManager.getInstance().findRecord(bid, bookSite);
        readRecord.updateLocalMode(false);
        readRecord.updateCacheStatus(0);
    }

    public void updateChapterContent(String bookId, String chapterId, Book.ChapterContent chapterContent){
        dbHelper.updateChapterContent(bookId, chapterId, chapterContent);
    }

    /**
     * Writes only for a book already in the database and a non-empty list; the return value tells
     * whether it wrote.
     */
    public boolean saveChapterList(String bookId, Book.ChapterList chapterList){
        if(dbHelper.containsBook(bookId) && chapterList != null && chapterList.size() != 0){
            dbHelper.insertChapterList(bookId, chapterList);

            return true;
        }

        return false;
    }

    /**
     * Same guard as saveChapterList, but calls the database's update instead of its insert.
     */
    public boolean updateChapterList(String bookId, Book.ChapterList chapterList){
        if(dbHelper.containsBook(bookId) && chapterList != null && chapterList.size() != 0){
            dbHelper.updateChapterList(bookId, chapterList);

            return true;
        }

        return false;
    }

    public void saveBookMeta(String bookId, DBBookMeta bookMeta){
        dbHelper.insertBookMeta(bookId, bookMeta);
    }

    public void updateBookMeta(String bookId, DBBookMeta bookMeta){
        dbHelper.updateBookMeta(bookId, bookMeta);
    }
}
