/*
 * Stores visited web pages in a database table through an ORMLite DAO obtained once in the
 * constructor, with one shared instance. Pages are looked up by url to record, touch or rename
 * them. They can be listed newest first with secret pages optionally hidden, and flagged secret or
 * deleted by id. SQL errors from the query and update builders are logged and become null results
 * or no-ops.
 */
package com.zalratec.control;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalratec.ReaderApplication;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.modal.DBWebPage;
import com.utils.LogUtils.Logger;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class WebPageManager {
	private static WebPageManager instance = null;
	private static final String TAG = WebPageManager.class.getName();
	private RuntimeExceptionDao<DBWebPage, Integer> dao;

	public static WebPageManager getInstance() {
		if (instance == null)
			instance = new WebPageManager();
		return instance;
	}

	public WebPageManager() {
		dao = OpenHelperManager.getHelper(ReaderApplication.getInstance(),
				DataBaseHelper.class).getWebPageDaoDao();
	}

	/**
	 * Returns null if the query fails, which deleteSecretPages treats as nothing to delete.
	 */
	private List<DBWebPage> querySecretPages() {
		List<DBWebPage> pages = null;
		try {
			QueryBuilder<DBWebPage, Integer> queryBuilder = dao.queryBuilder();
			Where<DBWebPage, Integer> where = queryBuilder.where();
			where.eq("isSecret", true);
			pages = queryBuilder.query();
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage());
		}
		return pages;
	}

	/**
	 * If several rows share a url, only the first one returned is used; no match or any failure
	 * gives null.
	 */
	private DBWebPage queryPageByUrl(String url) {
		try {
			List<DBWebPage> pages = dao.queryBuilder().where().eq("url", url)
					.query();
			if (pages != null && pages.size() > 0) {
				return pages.get(0);
			}
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Creates a row on the first visit. A revisit updates the title and time and also clears the
	 * secret flag.
	 */
	public void recordPage(String url, String title) {
		if (url == null || title == null)
			return;
		DBWebPage page = queryPageByUrl(url);
		if (page == null) {
			page = new DBWebPage();
			page.setTitle(title);
			page.setUrl(url);
			page.setLastReadTime(new Date(System.currentTimeMillis()));
			dao.create(page);
		} else {
			page.setTitle(title);
			page.setLastReadTime(new Date(System.currentTimeMillis()));
			page.setSecret(false);
			dao.update(page);
		}
	}

	/**
	 * Unlike recordPage, an unknown url creates no row, and the secret flag is left alone.
	 */
	public void touchPage(String url) {
		if (url == null)
			return;
		DBWebPage pages = queryPageByUrl(url);
		if (pages != null) {
			pages.setLastReadTime(new Date(System.currentTimeMillis()));
			dao.update(pages);
		}
	}

	/**
	 * Moves an existing record to a new url; if oldUrl has no record, nothing happens.
	 */
	public void updatePage(String oldUrl, String url, String title) {
		if (oldUrl == null || url == null || title == null)
			return;
		DBWebPage page = queryPageByUrl(oldUrl);
		if (page != null) {
			page.setUrl(url);
			page.setTitle(title);
			page.setLastReadTime(new Date(System.currentTimeMillis()));
			dao.update(page);
		}
	}

	public void deleteSecretPages() {
		List<DBWebPage> pages = querySecretPages();
		if (pages != null) {
			// Rows are deleted one id at a time, each through a separate DAO call.
			for (DBWebPage dbWebPage : pages) {
				deletePage(dbWebPage.getId());
			}
		}
	}

	public void deletePage(int id) {
		dao.deleteById(id);
	}

	public List<DBWebPage> listPages(boolean hideSecret) {
		List<DBWebPage> pages = null;
		try {
			QueryBuilder<DBWebPage, Integer> queryBuilder = dao.queryBuilder();
			// false sorts in descending order, so the most recently read page comes first.
			queryBuilder.orderBy("lastReadTime", false);
			// Without hideSecret, no filter is added and secret pages are returned along with the
			// rest.
			if (hideSecret) {
				Where<DBWebPage, Integer> where = queryBuilder.where();
				where.eq("isSecret", false);
			}
			pages = queryBuilder.query();
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage());
		}
		return pages;
	}

	public void setPageSecret(int id, boolean isSecret) {
		try {
			UpdateBuilder<DBWebPage, Integer> updateBuilder = dao
					.updateBuilder();
			// Updates only the isSecret column of the row with this id, and an unknown id changes
			// nothing.
			updateBuilder.updateColumnValue("isSecret", isSecret).where()
					.eq("id", id);
			dao.update(updateBuilder.prepare());
		} catch (SQLException e) {
			Logger.error(TAG, e.getMessage());
		}
	}

}
