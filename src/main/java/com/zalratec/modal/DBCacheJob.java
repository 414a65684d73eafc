/*
 * Runs a persisted chapter-download job for one book, stored in the CacheJob table, and mirrors
 * its progress into the book's read record. createCacheDownloadJob builds a WAITING job in memory.
 * run then marks it RUNNING, saves it and hands it to CacheDownloadManager, after which prepare
 * loads the chapter list, queues chapters from start onward that have no stored content, and sets
 * total and downloaded. Every setStatus call writes the row at once. The chapter queue, finish
 * notifier and network type are not columns, so they start empty after a reload.
 */
package com.zalratec.modal;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalratec.ReaderApplication;
import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.CacheDownloadManager;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.modal.Book.BookInfo;
import com.zalratec.modal.Book.ChapterMeta;
import com.zalratec.modal.CacheJob.NetType;
import com.zalratec.modal.CacheJob.NotifyJobFinish;
import com.zalratec.modal.CacheJob.Priority;
import com.zalratec.modal.CacheJob.Status;
import com.utils.TimeUtils;
import com.utils.log.Logger;

import java.util.LinkedList;

/**
 * 缓存下载任务
 */
@DatabaseTable(tableName = "CacheJob")
public class DBCacheJob extends CacheDownloadJob {
	private static final String LOG_TAG = DBCacheJob.class.getName();
	/**
	 * id
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * Set by pause and waiting through updateTimestamp, then persisted by the setStatus call that
	 * follows.
	 */
	@DatabaseField(defaultValue = "0")
	private int timestamp;
	/**
	 * 章节内容列表
	 */
	private LinkedList<ChapterMeta> mCmetas = null;
	/**
	 * 完成回调
	 */
	private NotifyJobFinish mJobFinishNotifier = null;
	/**
	 * 网络状态
	 */
	private NetType mNetType = NetType.NONE;
	/**
	 * 已完成数
	 */
	@DatabaseField(defaultValue = "0")
	private int downloaded = 0;
	/**
	 * 是否忽略网络类型（非wifi下也缓存）
	 */
	@DatabaseField(defaultValue = "false")
	private boolean ignoreNet = false;
	/**
	 * 开始章节
	 */
	@DatabaseField(defaultValue = "0")
	private int start = 0;
	/**
	 * 缓存状态
	 * {@link CacheJob.Status}
	 */
	@DatabaseField(defaultValue = "1")
	private int status = Status.WAITING.getValue();
	/**
	 * 总数
	 */
	@DatabaseField(defaultValue = "0")
	private int total = 0;
	/**
	 * 缓存地址类型，0：默认；其他：恢复书籍信息后重置为0
	 */
	@DatabaseField(defaultValue = "0")
	private int type = 0;
	/**
	 * 严格id
	 */
	@DatabaseField(defaultValue = "")
	private String mSrcInfo = "";

	/**
	 * 获得job，指定开始章节
	 * 
	 * @param srcInfo
	 *            严格id
	 * @param startIndex
	 *            开始章节
	 * @param isIgnoreNet
	 *            是否忽略网络类型
	 */
	public static DBCacheJob createCacheDownloadJob(String id, String srcInfo, int startIndex, boolean isIgnoreNet) {
		// Passes type 0, so prepare loads the book info normally instead of restoring it.
		return createCacheDownloadJob(id, srcInfo, startIndex, isIgnoreNet, 0);
	}

	/**
	 * 获得job
	 * 
	 * @param srcInfo
	 *            严格id
	 * @param startIndex
	 *            开始章节
	 * @param isIgnoreNet
	 *            是否忽略网络类型
	 * @param type
	 *            缓存地址类型
	 */
	public static DBCacheJob createCacheDownloadJob(String id, String srcInfo, int startIndex, boolean isIgnoreNet,
			int type) {
		// Builds the job only in memory; the row is first written by a status change, by run or by
		// prepare.
		DBCacheJob db = new DBCacheJob();
		db.id = id;
		db.mSrcInfo = srcInfo;
		db.start = startIndex;
		db.status = Status.WAITING.value;
		db.ignoreNet = isIgnoreNet;
		db.type = type;
		return db;
	}

	/**
	 * 标记为删除
	 */
	@Override
	public void delete() {
		// Soft delete: only the status changes to DELETED and is saved, and the row stays until
		// deleteJob.
		this.setStatus(Status.DELETED);
	}

	/**
	 * 彻底删除
	 */
	@Override
	public void deleteJob() {
		try {
			DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
			RuntimeExceptionDao<DBCacheJob, String> dao = helper.getCacheDownloadJobDao();
			dao.deleteById(id);
			// Runs only after the row is removed: a finished job marks the read record's cache
			// status as 2, a cancelled one as 0 (without creating a removed record again). Any
			// exception is logged and swallowed.
			if (status == Status.DELETED.getValue()) {
				if (BookshelfManager.getInstance().findRecordById(id) != null) {
					BookshelfManager.getInstance().findRecordToWrite(id, mSrcInfo).updateCacheStatus(0);
				}
			} else {
				onFinish();
			}
		} catch (Exception e) {
			Logger.error(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public void downloadJobPlus() {
		// Saves on the 1st, 31st, 61st and later completed chapters, so counts between saves live
		// only in memory. For example, downloaded moving from 30 to 31 triggers a save.
		downloaded++;
		if (downloaded % 30 == 1) {
			save();
		}
	}

	/**
	 * 完成
	 */
	@Override
	public void finish() {
		// The notifier is optional; without setFinishNotify, finishing does nothing here.
		if (this.mJobFinishNotifier != null) {
			this.mJobFinishNotifier.notifyJobFinish();
		}
	}

	/**
	 * 获得内容列表
	 */
	@Override
	public LinkedList<ChapterMeta> getCmetas() {
		return this.mCmetas;
	}

	/**
	 * 获得key
	 */
	@Override
	public String getKey() {
		return id;
	}

	/**
	 * 获得严格id
	 */
	@Override
	public String getSrcInfo() {
		return mSrcInfo;
	}

	/**
	 * 获得已完成数
	 */
	public int getDownloaded() {
		return downloaded;
	}

	/**
	 * 获得优先级
	 */
	@Override
	public Priority getPriority() {
		// Returns HIGH for every job of this class.
		return CacheJob.Priority.HIGH;
	}

	/**
	 * 获得进度
	 */
	@Override
	public int getProgress() {
		// Reports 0 before prepare, 10 once the queue exists, then 10 plus up to 90 scaled by
		// downloaded/total. For example, 45 of 100 gives 10 + (int) 40.5 = 50.
		if (downloaded != 0) {
			int percent = (int) ((float) downloaded / total * 90);
			return 10 + percent;
		} else {
			if (mCmetas != null) {
				return 10; // 记录预处理完成
			} else {
				return 0; // 等待任务执行
			}
		}
	}

	/**
	 * @return 是否大于成功阈值的完成状态，此时缓存任务也可算作完成。
	 */
	@Override
	public boolean isSucThreshold() {
		// True when at most a tenth of total remains, using integer division. For example, total
		// 95 gives a limit of 9, so 86 downloaded (9 left) passes and 85 does not.
		return (total - downloaded) <= total / 10;
	}

	/**
	 * 获得状态
	 */
	@Override
	public Status getStatus() {
		return Status.valueOf(status);
	}

	/**
	 * 是否在继续
	 */
	@Override
	public boolean isContinue() {
		return isNetAvalid() && status == Status.RUNNING.getValue();
	}

	@Override
	public boolean isNetAvalid() {
		// NONE always fails and WIFI always passes; any other type passes only when ignoreNet is
		// set.
		if (mNetType == NetType.NONE) {
			return false;
		} else {
			if (mNetType == NetType.WIFI) {
				return true;
			} else {
				if (ignoreNet) {
					return true;
				} else {
					return false;
				}
			}
		}
	}

	public int getTotal() {
		return this.total;
	}

	/**
	 * 创建下载记录后的回调。
	 */
	public void onAdded() {
		// If the book is not on the shelf, it is added, so a record exists before
		// findRecord is used.
		if (!BookshelfManager.getInstance().isInBookshelf(id)) {
			BookshelfManager.getInstance().addBook(id, mSrcInfo);
		}
		// 更新状态
		DBReadRecord r = BookshelfManager.getInstance().findRecordToWrite(id, mSrcInfo);
		// Marks the record with cache start 0 and cache status 1 before any chapter is prepared.
		r.updateCacheStart(0);
		r.updateCacheStatus(1);
	}

	/**
	 * 暂停
	 */
	@Override
	public void pause() {
		this.updateTimestamp();
		this.setStatus(CacheJob.Status.PAUSE);
	}

	/**
	 * 下载前准备
	 */
	@Override
	public boolean prepare() {
		// Proceeds only while the job is RUNNING on a usable network. An existing queue returns
		// true at once, so a resumed job keeps its in-memory queue.
		if (isContinue()) {
			if (mCmetas == null || mCmetas.size() == 0) {
				BookInfo info = null;
				// Type 0 loads the book info. Any other type restores it once, then resets type to
				// 0 and saves, so later prepares load it normally.
				if (type == 0) {
					info = BookCacheManager.getInstance().getBookInfo(id, mSrcInfo, true);
				} else {
					info = BookCacheManager.getInstance().restoreBookInfo(id, mSrcInfo);
					type = 0;
					this.save();
				}
				// A null or empty chapter list falls through to return false and leaves the record
				// unchanged.
				if (null != info && !info.isChapterListEmpty()) {
					DBReadRecord r = BookshelfManager.getInstance().findRecordToWrite(id, mSrcInfo);
					r.updateCacheStart(this.start);
					r.updateCacheChn(info.mChapterList.size());
					r.updateCacheLastTitle(info.mChapterList.getChapter(info.mChapterList.size() - 1).title);
					r.updateCacheStatus(1); // 书缓存中
					// For example, 120 chapters with start 20 gives total 100, covering indexes 20
					// through 119.
					this.total = info.mChapterList.size() - this.start;
					mCmetas = new LinkedList<ChapterMeta>();
					for (int i = 0; i < total; i++) {
						// Status is checked on each pass, so a pause or delete during the scan
						// drops the queue and returns false; the next prepare rebuilds it.
						if (status != Status.RUNNING.getValue()) {
							mCmetas = null;
							return false;
						}
						// 起始章节
						ChapterMeta cm = info.mChapterList.getChapter(start + i);
						if (BookCacheManager.getInstance().hasChapterContent(id, cm.id)) {
							// 已下载，不做处理
						} else {
							mCmetas.offer(cm);
						}
					}
					// Chapters that already have content count as downloaded. For example, a total
					// of 100 with 70 queued gives 30.
					this.downloaded = total - mCmetas.size();
					this.save();
					return true;
				}
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void restart() {
		this.setStatus(CacheJob.Status.WAITING);
	}

	@Override
	public void run() {
		// The status is persisted before the manager receives the job.
		this.setStatus(CacheJob.Status.RUNNING);
		this.save();
		CacheDownloadManager.getInstance().setJob(this);
	}

	@Override
	public void setFinishNotify(NotifyJobFinish notify) {
		this.mJobFinishNotifier = notify;
	}

	/**
	 * {@link CacheJob.Status}
	 */
	@Override
	public void setStatus(Status status) {
		// Writes every status change at once, so the stored row always holds the latest status.
		this.status = status.getValue();
		this.save();
	}

	@Override
	public void waiting() {
		this.updateTimestamp();
		this.setStatus(CacheJob.Status.WAITING);
	}

	/**
	 * isIgnoreNet - true：3G网络+wifi网络都能用，false：仅wifi可用
	 */
	@Override
	public boolean checkValidAndSetNetType(NetType newType) {
		// The type is stored before the check, so later isContinue calls use it as well.
		this.mNetType = newType;
		return isNetAvalid();
	}

	private void save() {
		DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
		RuntimeExceptionDao<DBCacheJob, String> dao = helper.getCacheDownloadJobDao();
		dao.createOrUpdate(this);
	}

	public void onFinish() {
		DBReadRecord r = BookshelfManager.getInstance().findRecordToWrite(id, mSrcInfo);
		// Status 2 marks the book's cache as finished; deleteJob calls this for any job not marked
		// DELETED.
		r.updateCacheStatus(2);
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public void setIsIgnoreNet(boolean isIgnoreNet) {
		this.ignoreNet = isIgnoreNet;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void updateTimestamp() {
		this.timestamp = TimeUtils.now();
	}
}
