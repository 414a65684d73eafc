/*
 * Persists the cache-download job queue in the DBCacheJob table, ordered by its timestamp column,
 * oldest first. Every method is synchronized on the store, so on one instance the
 * check-then-create in addJob and the scan in nextJob are not interleaved with other calls. A
 * job's key is its row id.
 */
package com.zalratec.database;

import java.util.ArrayList;
import java.util.List;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.zalratec.ReaderApplication;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBCacheJob;
import com.utils.log.Logger;

/**
 * 缓存任务队列，保存在CacheJob表中；每次调用都读表，DBCacheJob.deleteJob()删掉的行不会残留
 */
public class CacheJobStore {
	private static final String TAG = CacheJobStore.class.getName();

	private RuntimeExceptionDao<DBCacheJob, String> dao() {
		return OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class).getCacheDownloadJobDao();
	}

	/**
	 * 新增任务，已存在同一本书的任务时返回false
	 */
	public synchronized boolean addJob(CacheJob job) {
		// job must be a DBCacheJob or the cast below throws. updateTimestamp runs before create so
		// that the stored row carries the value getAllJobs sorts on.
		if (containsJob(job.getKey())) {
			return false;
		}
		DBCacheJob dbJob = (DBCacheJob) job;
		dbJob.updateTimestamp();
		dao().create(dbJob);
		dbJob.onAdded();
		return true;
	}

	public synchronized CacheJob getJob(String key) {
		return key == null ? null : dao().queryForId(key);
	}

	public synchronized List<DBCacheJob> getAllJobs() {
		try {
			return dao().queryBuilder().orderBy("timestamp", true).query();
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage());
			return new ArrayList<DBCacheJob>();
		}
	}

	public synchronized boolean containsJob(String key) {
		return key != null && dao().idExists(key);
	}

	/**
	 * 删除任务行，不改动书的缓存状态
	 */
	public synchronized void removeJob(String key) {
		if (key != null) {
			dao().deleteById(key);
		}
	}

	/**
	 * 最早加入的等待中任务；上次运行中断而停在RUNNING的任务先恢复为等待，删除时在队列中等待的任务行在此移除
	 */
	public synchronized CacheJob nextJob() {
		DBCacheJob next = null;
		// Example: rows A DELETED, B RUNNING and C WAITING, in timestamp order, give this result:
		// A is removed, B is set back to WAITING and returned, and C keeps waiting. The loop goes
		// on after a pick so every deleted row is cleared.
		for (DBCacheJob job : getAllJobs()) {
			if (job.getStatus() == CacheJob.Status.DELETED) {
				removeJob(job.getKey());
				continue;
			}
			if (job.getStatus() == CacheJob.Status.RUNNING) {
				job.setStatus(CacheJob.Status.WAITING);
			}
			if (next == null && job.getStatus() == CacheJob.Status.WAITING) {
				next = job;
			}
		}
		return next;
	}
}
