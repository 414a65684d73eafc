/*
 * Each entity class in TABLES gets its table from createTables. That runs on create, on upgrade
 * and from load, and each time only tables that do not exist yet are added. Each getter builds its
 * RuntimeExceptionDao on first use and keeps it. close drops all of them, so DAOs fetched later
 * belong to the reopened database. The DAOs throw unchecked exceptions in place of SQLException,
 * which is why callers catch Exception.
 */
package com.zalratec.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.localreader.modal.DBLocalBookMark;
import com.zalratec.modal.DBBookMark;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBCacheJob;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.modal.DBTask;
import com.zalratec.modal.DBWebPage;
import com.utils.log.Logger;

import java.sql.SQLException;

/**
 * The app's ORM database: reading records, book metas, cache jobs, bookmarks, tasks, saved web
 * pages and local books. OpenHelperManager creates it by reflection through the (Context)
 * constructor.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = DataBaseHelper.class.getName();
	private static final String DATABASE_NAME = "reader.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * An entity class gets a table only if it is listed here, and tables are created in this
	 * order.
	 */
	private static final Class<?>[] TABLES = new Class<?>[]{DBReadRecord.class, DBBookMeta.class, DBCacheJob.class,
			DBBookMark.class, DBTask.class, DBWebPage.class, DBLocalBook.class, DBLocalBookChapter.class,
			DBLocalBookMark.class};

	private RuntimeExceptionDao<DBReadRecord, String> readRecordDao = null;
	private RuntimeExceptionDao<DBBookMeta, String> bookMetaDao = null;
	private RuntimeExceptionDao<DBCacheJob, String> cacheJobDao = null;
	private RuntimeExceptionDao<DBBookMark, Integer> bookMarkDao = null;
	private RuntimeExceptionDao<DBTask, String> taskDao = null;
	private RuntimeExceptionDao<DBWebPage, Integer> webPageDao = null;
	private RuntimeExceptionDao<DBLocalBook, Integer> localBookDao = null;
	private RuntimeExceptionDao<DBLocalBookChapter, Integer> localBookChapterDao = null;
	private RuntimeExceptionDao<DBLocalBookMark, Integer> localBookMarkDao = null;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		createTables(connectionSource);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// An upgrade only creates missing tables; existing tables keep their columns and rows, so
		// changes to an existing entity's fields are not applied here.
		createTables(connectionSource);
	}

	private void createTables(ConnectionSource connectionSource) {
		// Each table has its own try, so one failed create is logged and the remaining tables are
		// still created.
		for (Class<?> table : TABLES) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, table);
			} catch (SQLException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
	}

	/**
	 * Opens the database at start, creating any table that is missing.
	 */
	public void load() {
		// getWritableDatabase opens the file, running onCreate or onUpgrade when needed. The
		// createTables call after it also covers a database already at the current version that
		// lacks a table from TABLES.
		getWritableDatabase();
		createTables(getConnectionSource());
	}

	public RuntimeExceptionDao<DBReadRecord, String> getReadRecordDao() {
		// The same DAO object is returned until close clears this field.
		if (readRecordDao == null) {
			readRecordDao = getRuntimeExceptionDao(DBReadRecord.class);
		}
		return readRecordDao;
	}

	public RuntimeExceptionDao<DBBookMeta, String> getBookMetaDao() {
		if (bookMetaDao == null) {
			bookMetaDao = getRuntimeExceptionDao(DBBookMeta.class);
		}
		return bookMetaDao;
	}

	public RuntimeExceptionDao<DBCacheJob, String> getCacheDownloadJobDao() {
		if (cacheJobDao == null) {
			cacheJobDao = getRuntimeExceptionDao(DBCacheJob.class);
		}
		return cacheJobDao;
	}

	public RuntimeExceptionDao<DBBookMark, Integer> getBookMarkDao() {
		if (bookMarkDao == null) {
			bookMarkDao = getRuntimeExceptionDao(DBBookMark.class);
		}
		return bookMarkDao;
	}

	public RuntimeExceptionDao<DBTask, String> getTaskDao() {
		if (taskDao == null) {
			taskDao = getRuntimeExceptionDao(DBTask.class);
		}
		return taskDao;
	}

	public RuntimeExceptionDao<DBWebPage, Integer> getWebPageDaoDao() {
		if (webPageDao == null) {
			webPageDao = getRuntimeExceptionDao(DBWebPage.class);
		}
		return webPageDao;
	}

	public RuntimeExceptionDao<DBLocalBook, Integer> getLocalBookDao() {
		if (localBookDao == null) {
			localBookDao = getRuntimeExceptionDao(DBLocalBook.class);
		}
		return localBookDao;
	}

	public RuntimeExceptionDao<DBLocalBookChapter, Integer> getLocalBookChapterDao() {
		if (localBookChapterDao == null) {
			localBookChapterDao = getRuntimeExceptionDao(DBLocalBookChapter.class);
		}
		return localBookChapterDao;
	}

	public RuntimeExceptionDao<DBLocalBookMark, Integer> getLocalBookMarkDao() {
		if (localBookMarkDao == null) {
			localBookMarkDao = getRuntimeExceptionDao(DBLocalBookMark.class);
		}
		return localBookMarkDao;
	}

	@Override
	public void close() {
		// The parent closes the connection first. The cached DAOs are then cleared so each getter
		// builds a new one against the reopened connection.
		super.close();
		readRecordDao = null;
		bookMetaDao = null;
		cacheJobDao = null;
		bookMarkDao = null;
		taskDao = null;
		webPageDao = null;
		localBookDao = null;
		localBookChapterDao = null;
		localBookMarkDao = null;
	}
}
