/*
 * Keeps per-book read-history rows in an ORMLite table keyed by book id. A row with record type 0
 * is a plain history entry and one with type 1 is a bookshelf entry. Removal from the shelf only
 * sets a delete flag, while history trimming deletes rows outright. Queries filter on type, delete
 * flag, area and secret columns; most log and return null or 0 when the query throws. Creating a
 * history row first trims the oldest history rows, and shelving a book is refused once
 * Config.maxBookshelfCount live shelf rows exist.
 */
package com.zalratec.database;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalratec.ReaderApplication;
import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.DBReadRecord;
import com.utils.TimeUtils;
import com.utils.config.Config;
import com.utils.log.Logger;

import java.sql.SQLException;
import java.util.List;

public class ReadRecordManager {

    private static final String TAG = ReadRecordManager.class.getName();

    /**
     * A RuntimeExceptionDao rethrows SQL failures as unchecked exceptions, so the methods here
     * without a try block pass database errors on to their callers.
     */
    private RuntimeExceptionDao<DBReadRecord, String> dao = null;

    public ReadRecordManager() {
        DataBaseHelper openHelper = (DataBaseHelper) OpenHelperManager.getHelper(ReaderApplication.getContext(),
                DataBaseHelper.class);
        dao = openHelper.getReadRecordDao();
    }

    /**
     * An areaFlag of -1 counts live shelf rows in every area. A query failure returns 0, the same
     * value as an empty shelf.
     */
    public int countBookshelfRecords(int areaFlag) {
        int result = 0;
        try {
            Where<DBReadRecord, String> where = dao.queryBuilder().where();
            where.eq("mRecordType", 1).and().ne("mDeleteFlag", 1);
            if (areaFlag != -1) {
                where.and().eq("area_flag", Integer.valueOf(areaFlag));
            }
            result = ((int) where.countOf());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Returns the row whatever its type or delete flag; null means either no row or a failed
     * lookup.
     */
    public synchronized DBReadRecord getRecord(String bookId) {
        DBReadRecord record = null;
        try {
            record = dao.queryForId(bookId);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return record;
    }

    /** Reloads the record's fields from its row; false when it has no row. */
    public synchronized boolean refresh(DBReadRecord record) {
        return dao.refresh(record) == 1;
    }

    /**
     * Returns an existing row unchanged, even a soft-deleted one. If the lookup throws, it falls
     * through and creates a new row. If trimming throws, null is returned; if only the save fails,
     * the unsaved new object is returned.
     */
    public synchronized DBReadRecord getOrCreateRecord(String bookId , String writer) {
        DBReadRecord record = null;
        try {
            record = dao.queryForId(bookId);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        if (record == null) {
            try {
                // Trimming happens before the insert so that the new row counts toward the 100
                // limit. For example, with 99 history rows, one oldest row is deleted, leaving 98,
                // and this insert brings the total to 99.
                trimOldRecords(1);
                record = new DBReadRecord(bookId , writer);
                record.setReadTimestamp(TimeUtils.currentTime());
                record.save();
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
            }
        }
        return record;
    }

    public synchronized void deleteRecordById(String bookId) {
        DBReadRecord record = dao.queryForId(bookId);
        markDeleted( record );
    }

    public synchronized void deleteRecord(DBReadRecord record) {
        markDeleted( record );
    }

    /**
     * This is a soft delete. Setting type 0 drops the row out of the shelf queries, which require
     * type 1, and the delete flag of 1 also drops it out of the history counts. A null record is
     * ignored, so deleting an unknown id does nothing.
     */
    private void markDeleted(DBReadRecord record) {
        if (record != null) {
            record.setDeleteFlag(1);
            record.setRecordType(0);
            record.resetCacheInfo();
            record.save();
        }
    }

    /**
     * A book that is already shelved returns true untouched. Otherwise the limit is checked across
     * all areas: with a maximum of 50 and 50 live shelf rows, it returns false and nothing is
     * saved. A successful add moves the book to area 0, clears the delete flag and resets the
     * cache, local, secret and recommended flags.
     */
    public synchronized boolean addToBookshelf(String bookId, String writer) {
        boolean res = false;
        DBReadRecord record = dao.queryForId(bookId);
        if (record == null) {
            record = new DBReadRecord(bookId , writer);
        } else {
            if (record.isOnBookshelf()) {
                return true;
            }
        }
        if (countBookshelfRecords(-1) < Config.maxBookshelfCount) {
            record.setReadTimestamp(TimeUtils.currentTime());
            record.setRecordType(1);
            record.setBookshelfArea(0);
            record.setDeleteFlag(0);
            record.setIsAutoCache(false);
            record.setLocalMode(false);
            record.setSecret(false);
            record.setRecommended(false);
            record.save();
            res = true;
        }
        return res;
    }

    public boolean isOnBookshelf(String bookId) {
        boolean result = false;
        DBReadRecord record = dao.queryForId(bookId);
        if (record != null) {
            result = record.isOnBookshelf();
        }
        return result;
    }

    /**
     * Only the area_flag column is selected, with distinct, so each returned record carries
     * nothing but one area number greater than areaFlag among live shelf rows.
     */
    public List<DBReadRecord> getBookshelfAreasAfter(int areaFlag) {
        List<DBReadRecord> list = null;
        try {
            Where<DBReadRecord, String> where = dao.queryBuilder().selectColumns("area_flag").distinct().where();
            where.eq("mRecordType", 1).and().ne("mDeleteFlag", 1).and().gt("area_flag", areaFlag);
            list = where.query();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * An areaFlag of -1 means all areas. Passing true for ignoreSecret leaves out rows marked
     * secret.
     */
    public List<DBReadRecord> getBookshelfRecords(int areaFlag, boolean ignoreSecret) {
        List<DBReadRecord> list = null;
        try {
            Where<DBReadRecord, String> where = dao.queryBuilder().where();
            where.eq("mRecordType", 1).and().eq("mDeleteFlag", 0);
            if (areaFlag != -1) {
                where.and().eq("area_flag", Integer.valueOf(areaFlag));
            }
            if (ignoreSecret) {
                where.and().eq("secret", false);
            }
            list = where.query();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * Rows come newest first by readTimestamp, whatever their type or delete flag, as long as they
     * are not hidden. For example, offset 20 with limit 10 yields the 21st to 30th most recent
     * rows.
     */
    public List<DBReadRecord> getRecentRecords(int offset, int limit, boolean ignoreSecret) {
        List<DBReadRecord> list = null;
        try {
            Where<DBReadRecord, String> where = dao.queryBuilder().orderBy("readTimestamp", false).offset((long) offset)
                    .limit((long) limit).where();
            where.eq("mIsHideReadRecord", false);
            if (ignoreSecret) {
                where.and().eq("secret", false);
            }
            list = where.query();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return list;
    }

    /**
     * Sets the hide flag on every row in one UPDATE with no WHERE clause. The rows and their shelf
     * state stay as they are, so only getRecentRecords is affected.
     */
    public void hideAllRecords() {
        try {
            UpdateBuilder<DBReadRecord, String> builder = dao.updateBuilder();
            String statement = builder.updateColumnValue("mIsHideReadRecord", true).prepareStatementString();
            dao.updateRaw(statement);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    public List<DBReadRecord> getSecretBookshelfRecords() {
        List<DBReadRecord> records = null;
        try {
            records = dao.queryBuilder().where().eq("mRecordType", 1).and().eq("mDeleteFlag", 0).and().eq("secret", true)
                    .query();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return records;
    }

    // Drops the oldest non-bookshelf records once the read history reaches 100 entries.
    private void trimOldRecords(int plus) {
        // The plus argument is the number of rows about to be added. Exactly plus oldest history
        // rows are removed, so with 120 rows and a plus of 1, only one row goes.
        int size = countCachedRecords();
        if (size + plus >= 100) {
            try {
                // Only the id column is loaded, which is enough for the delete by id; the
                // ascending timestamp order picks the oldest rows first.
                List<DBReadRecord> records = dao.queryBuilder().selectColumns("id").orderBy("readTimestamp", true).limit((long) plus)
                        .where().eq("mRecordType", 0).and().ne("mDeleteFlag", 1).query();
                // Unlike markDeleted, this removes the rows physically, and BookshelfManager is
                // then told to drop them as well.
                dao.delete(records);
                BookshelfManager.getInstance().removeRecords( records );
            } catch (SQLException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    private int countCachedRecords() {
        int size = 0;
        try {
            size = ((int) dao.queryBuilder().where().eq("mRecordType", 0).and().ne("mDeleteFlag", 1).countOf());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return size;
    }

}
