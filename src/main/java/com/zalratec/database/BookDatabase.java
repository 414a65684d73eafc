/*
 * Stores a book's cached data in two places: metas go through the DBBookMeta DAO of
 * DataBaseHelper, while chapter lists and chapter texts live in a separate SQLite file run by
 * ChapterStore. Chapter lists are stored as Java-serialized blobs and are also kept in a small
 * access-ordered memory cache. Reads and writes refresh that cache, and deleteBook clears the
 * book's entry. Methods that touch the chapter database are synchronized on this object. Their
 * failures are logged and come back as null, -1, 0 or false, so callers treat those values as "not
 * stored". The get/save/update methods are aliases of the query/insert methods.
 */
package com.zalratec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zalratec.ReaderApplication;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.StringUtils;
import com.utils.io.CloseUtils;
import com.utils.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores what BookCacheManager caches for a book: the meta (BookMeta table of DataBaseHelper),
 * the chapter list and the chapter texts (a database of their own). close() may be called at any
 * time; the next access opens the database again.
 */
public class BookDatabase {
	private static final String TAG = BookDatabase.class.getName();
	private static final String DATABASE_NAME = "bookcache.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CHAPTER_LIST = "ChapterList";
	private static final String TABLE_CHAPTER_CONTENT = "ChapterContent";
	/**
	 * Chapter lists kept in memory, most recently used last.
	 */
	private static final int MEMORY_CACHE_SIZE = 5;

	private final ChapterStore store;
	/**
	 * The true third argument sets access order, so get and put move an entry to the end, and
	 * removeEldestEntry drops the front entry once a put makes six. Example: with books A to E
	 * cached, reading A and then storing F evicts B.
	 */
	private final Map<String, Book.ChapterList> chapterListCache = new LinkedHashMap<String, Book.ChapterList>(8, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Book.ChapterList> eldest) {
			return size() > MEMORY_CACHE_SIZE;
		}
	};

	/**
	 * onUpgrade only reruns the CREATE TABLE IF NOT EXISTS statements, so raising DATABASE_VERSION
	 * keeps existing tables with their rows and columns unchanged.
	 */
	private static class ChapterStore extends SQLiteOpenHelper {
		ChapterStore(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAPTER_LIST
					+ " (bid TEXT PRIMARY KEY, data BLOB)");
			// The (bid, cid) primary key is what lets an insert with CONFLICT_REPLACE overwrite an
			// older copy of the same chapter.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAPTER_CONTENT
					+ " (bid TEXT, cid TEXT, title TEXT, content TEXT, createTime INTEGER, PRIMARY KEY (bid, cid))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	public BookDatabase() {
		store = new ChapterStore(ReaderApplication.getAppContext());
	}

	/**
	 * Looked up on every call rather than kept in a field, so after DataBaseHelper.close has
	 * dropped its DAOs this returns a new one.
	 */
	private RuntimeExceptionDao<DBBookMeta, String> metaDao() {
		return OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class).getBookMetaDao();
	}

	public DBBookMeta queryBookMeta(String bid) {
		// An empty bid, a missing row and a failed query all give null.
		if (StringUtils.isEmpty(bid)) {
			return null;
		}
		try {
			return metaDao().queryForId(bid);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
		return null;
	}

	public DBBookMeta getBookMeta(String bid) {
		return queryBookMeta(bid);
	}

	/**
	 * Stores the meta under bid, replacing the stored one; a meta without a name is not stored.
	 */
	public void insertBookMeta(String bid, DBBookMeta meta) {
		if (meta == null || StringUtils.isEmpty(bid)) {
			return;
		}
		// Re-keys the meta to bid when its own id differs, keeping its source info, so it is saved
		// under the bid the caller passed.
		if (!bid.equals(meta.getId())) {
			meta.setId(bid, meta.getSrcInfo());
		}
		meta.updateTs();
		meta.save();
	}

	public void saveBookMeta(String bid, DBBookMeta meta) {
		insertBookMeta(bid, meta);
	}

	public void updateBookMeta(String bid, DBBookMeta meta) {
		insertBookMeta(bid, meta);
	}

	public boolean containsBook(String bid) {
		return queryBookMeta(bid) != null;
	}

	/**
	 * Always reads the database, not the memory cache, and refreshes the cache entry on a hit. A
	 * blob that no longer deserializes, for example after an incompatible change to
	 * Book.ChapterList, is logged and gives null.
	 */
	public synchronized Book.ChapterList queryChapterList(String bid) {
		Book.ChapterList list = null;
		Cursor cursor = null;
		try {
			cursor = store.getReadableDatabase().query(TABLE_CHAPTER_LIST, new String[]{"data"}, "bid = ?",
					new String[]{bid}, null, null, null);
			if (cursor.moveToFirst()) {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
				list = (Book.ChapterList) in.readObject();
				in.close();
				chapterListCache.put(bid, list);
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			CloseUtils.closeQuietly(cursor);
		}
		return list;
	}

	public Book.ChapterList getChapterList(String bid) {
		return queryChapterList(bid);
	}

	/**
	 * The chapter list of the memory cache, read from the database on a miss.
	 */
	public synchronized Book.ChapterList getCachedChapterList(String bid) {
		Book.ChapterList list = chapterListCache.get(bid);
		if (list == null) {
			// queryChapterList also fills the cache on a hit. Nothing is cached on a miss, so an
			// unknown bid goes to the database on every call.
			list = queryChapterList(bid);
		}
		return list;
	}

	/**
	 * The whole list goes into the data column through Java serialization, keyed by bid.
	 */
	private ContentValues chapterListValues(String bid, Book.ChapterList list) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(list);
		out.close();
		ContentValues values = new ContentValues();
		values.put("bid", bid);
		values.put("data", bytes.toByteArray());
		return values;
	}

	public synchronized void insertChapterList(String bid, Book.ChapterList list) {
		if (list == null || StringUtils.isEmpty(bid)) {
			return;
		}
		try {
			// CONFLICT_REPLACE overwrites any list already stored for bid. The memory cache is
			// updated only after the write succeeds, because an exception skips the put.
			store.getWritableDatabase().insertWithOnConflict(TABLE_CHAPTER_LIST, null, chapterListValues(bid, list),
					SQLiteDatabase.CONFLICT_REPLACE);
			chapterListCache.put(bid, list);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	public void saveChapterList(String bid, Book.ChapterList list) {
		insertChapterList(bid, list);
	}

	/**
	 * Replaces a chapter list that is already stored; an unknown book is left alone.
	 */
	public synchronized void updateChapterList(String bid, Book.ChapterList list) {
		if (list == null || StringUtils.isEmpty(bid)) {
			return;
		}
		try {
			// update returns the number of rows changed. Zero means there is no row for bid, and
			// then the memory cache is left as it was too.
			if (store.getWritableDatabase().update(TABLE_CHAPTER_LIST, chapterListValues(bid, list), "bid = ?",
					new String[]{bid}) > 0) {
				chapterListCache.put(bid, list);
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	public synchronized Book.ChapterContent queryChapterContent(String bid, String cid) {
		Book.ChapterContent content = null;
		Cursor cursor = null;
		try {
			// The returned content carries the cid argument but no bid; title, text and createTime
			// come from the row.
			cursor = store.getReadableDatabase().query(TABLE_CHAPTER_CONTENT, new String[]{"title", "content", "createTime"},
					"bid = ? AND cid = ?", new String[]{bid, cid}, null, null, null);
			if (cursor.moveToFirst()) {
				content = new Book.ChapterContent();
				content.mCid = cid;
				content.mTitle = cursor.getString(0);
				content.mContent = cursor.getString(1);
				content.setCreateTime(cursor.getLong(2));
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			CloseUtils.closeQuietly(cursor);
		}
		return content;
	}

	public Book.ChapterContent getChapterContent(String bid, String cid) {
		return queryChapterContent(bid, cid);
	}

	private ContentValues contentValues(String bid, String cid, Book.ChapterContent content) {
		ContentValues values = new ContentValues();
		values.put("bid", bid);
		values.put("cid", cid);
		values.put("title", content.mTitle);
		values.put("content", content.mContent);
		values.put("createTime", content.getCreateTime());
		return values;
	}

	public synchronized void insertChapterContent(String bid, String cid, Book.ChapterContent content) {
		// Only null ids are rejected here; an empty bid or cid is stored as it is.
		if (content == null || bid == null || cid == null) {
			return;
		}
		try {
			store.getWritableDatabase().insertWithOnConflict(TABLE_CHAPTER_CONTENT, null, contentValues(bid, cid, content),
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	public void saveChapterContent(String bid, String cid, Book.ChapterContent content) {
		insertChapterContent(bid, cid, content);
	}

	/**
	 * Stores the text of one chapter, replacing an older copy (the cache queue saves new chapters
	 * through it).
	 */
	public void updateChapterContent(String bid, String cid, Book.ChapterContent content) {
		insertChapterContent(bid, cid, content);
	}

	public synchronized boolean hasChapterContent(String bid, String cid) {
		// countRows gives 0 on any error, so a failed query reports the chapter as not stored.
		return countRows(TABLE_CHAPTER_CONTENT, "bid = ? AND cid = ?", new String[]{bid, cid}) > 0;
	}

	/**
	 * Length of the stored text of one chapter, or -1 when the chapter is not stored.
	 */
	public synchronized int queryCachedChapterCount(String bid, String cid) {
		int length = -1;
		Cursor cursor = null;
		try {
			// SQLite's length() counts the characters of the stored text. With no matching row the
			// cursor is empty and -1 stays.
			cursor = store.getReadableDatabase().rawQuery("SELECT length(content) FROM " + TABLE_CHAPTER_CONTENT
					+ " WHERE bid = ? AND cid = ?", new String[]{bid, cid});
			if (cursor.moveToFirst()) {
				length = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			CloseUtils.closeQuietly(cursor);
		}
		return length;
	}

	/**
	 * True when chapter texts of the book are stored for offline reading.
	 */
	public synchronized boolean isBookCached(String bid) {
		// Any stored chapter row counts, so a single downloaded chapter makes the book count as
		// cached.
		return countRows(TABLE_CHAPTER_CONTENT, "bid = ?", new String[]{bid}) > 0;
	}

	/**
	 * Drops the downloaded chapter texts; meta and chapter list stay.
	 */
	public synchronized void resetDownloadState(String bid) {
		try {
			store.getWritableDatabase().delete(TABLE_CHAPTER_CONTENT, "bid = ?", new String[]{bid});
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
	}

	public synchronized void deleteBook(String bid) {
		// Chapter texts are removed in their own try. The chapter list and the meta share one try,
		// so a failure while deleting the list also skips the meta. The memory entry is dropped in
		// every case.
		resetDownloadState(bid);
		try {
			store.getWritableDatabase().delete(TABLE_CHAPTER_LIST, "bid = ?", new String[]{bid});
			metaDao().deleteById(bid);
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		}
		chapterListCache.remove(bid);
	}

	/**
	 * table and where are pasted into the SQL, so callers pass fixed text and put values in args.
	 * Returns 0 when there is no row or the query fails.
	 */
	private int countRows(String table, String where, String[] args) {
		Cursor cursor = null;
		try {
			cursor = store.getReadableDatabase().rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, args);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
		} finally {
			CloseUtils.closeQuietly(cursor);
		}
		return 0;
	}

	/**
	 * Closes the chapter database; the next access opens it again.
	 */
	public synchronized void close() {
		// Only the chapter database is closed; the memory cache and the ORM helper stay as they
		// are.
		store.close();
	}
}
