/*
 * Persists the reading state of one book in the ReadRecord table: shelf membership, secrecy, the
 * last chapter and page read, timestamps and chapter caching progress. The plain setters and
 * resetCacheInfo() change only the object, so a caller that uses them must call save() afterwards.
 * save() does nothing while the id is empty, so a record that never gets an id is never written.
 * Each field's initializer matches its column default, so a fresh object and a stored row start
 * from the same values.
 */
package com.zalratec.modal;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalratec.ReaderApplication;
import com.zalratec.database.DataBaseHelper;
import com.zalratec.utils.StringUtils;
import com.utils.TimeUtils;

/**
 * 阅读记录 / 书架记录
 * One row per book id. Record type 1 means the book is on the bookshelf, 0 means read history
 * only. The update* methods set a value and persist the row at once.
 */
@DatabaseTable(tableName = "ReadRecord")
public class DBReadRecord {
	/**
	 * 书籍id
	 */
	@DatabaseField(id = true)
	private String id;
	/**
	 * 严格id（来源信息）
	 */
	@DatabaseField(defaultValue = "")
	private String srcInfo = "";
	/**
	 * 记录类型，1：书架；0：阅读记录
	 */
	@DatabaseField(defaultValue = "0")
	private int mRecordType = 0;
	/**
	 * 删除标记
	 */
	@DatabaseField(defaultValue = "0")
	private int mDeleteFlag = 0;
	/**
	 * 书架分区
	 */
	@DatabaseField(columnName = "area_flag", defaultValue = "0")
	private int bookshelfArea = 0;
	/**
	 * 私密
	 */
	@DatabaseField(defaultValue = "false")
	private boolean secret = false;
	/**
	 * 阅读记录中隐藏
	 */
	@DatabaseField(defaultValue = "false")
	private boolean mIsHideReadRecord = false;
	/**
	 * 最后阅读时间（秒）
	 */
	@DatabaseField(defaultValue = "0")
	private int readTimestamp = 0;
	/**
	 * 最后更新时间（秒）
	 */
	@DatabaseField(defaultValue = "0")
	private int updateTimestamp = 0;
	/**
	 * 当前章节
	 */
	@DatabaseField(defaultValue = "")
	private String cid = "";
	/**
	 * Chapter name; updateChapter sets it together with cid, cidx and site.
	 */
	@DatabaseField(defaultValue = "")
	private String cname = "";
	/**
	 * 章节序号，-1：未开始阅读
	 */
	@DatabaseField(defaultValue = "-1")
	private int cidx = -1;
	/**
	 * 章节站点
	 */
	@DatabaseField(defaultValue = "")
	private String site = "";
	/**
	 * Page within the current chapter. updatePage sets it and refreshes readTimestamp, but unlike
	 * updateChapter it leaves the hidden-in-history flag alone.
	 */
	@DatabaseField(defaultValue = "0")
	private int pageIdx = 0;
	/**
	 * 缓存状态，0：未缓存；1：缓存中；2：已缓存
	 */
	@DatabaseField(defaultValue = "0")
	private int cacheStatus = 0;
	/**
	 * -1 until a value is recorded. resetCacheInfo puts this back to -1 and sets cacheStatus,
	 * cacheChn, cacheLastTitle and localMode back to their column defaults.
	 */
	@DatabaseField(defaultValue = "-1")
	private int cachedStart = -1;
	@DatabaseField(defaultValue = "0")
	private int cacheChn = 0;
	@DatabaseField(defaultValue = "")
	private String cacheLastTitle = "";
	/**
	 * 本地模式（只读缓存）
	 */
	@DatabaseField(defaultValue = "false")
	private boolean localMode = false;
	@DatabaseField(defaultValue = "false")
	private boolean isAutoCache = false;
	@DatabaseField(defaultValue = "false")
	private boolean recommended = false;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public DBReadRecord() {
	}

	/**
	 * The id becomes the row key, and srcInfo replaces the default empty string.
	 */
	public DBReadRecord(String id, String srcInfo) {
		this.id = id;
		this.srcInfo = srcInfo;
	}

	/**
	 * Only a record that passes this check is written by save().
	 */
	public boolean isValid() {
		return !StringUtils.isEmpty(id);
	}

	/**
	 * Both conditions must hold. Type 1 with delete flag 1 gives false, and so does type 0 with
	 * flag 0.
	 */
	public boolean isOnBookshelf() {
		return mRecordType == 1 && mDeleteFlag == 0;
	}

	/**
	 * Changes only memory; call save() or one of the update methods to persist the reset.
	 */
	public void resetCacheInfo() {
		this.cacheStatus = 0;
		this.cachedStart = -1;
		this.cacheChn = 0;
		this.cacheLastTitle = "";
		this.localMode = false;
	}

	/**
	 * createOrUpdate is keyed on the book id, so a second object for the same id overwrites the
	 * row instead of adding another.
	 */
	public void save() {
		if (!isValid()) {
			return;
		}
		DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
		RuntimeExceptionDao<DBReadRecord, String> dao = helper.getReadRecordDao();
		dao.createOrUpdate(this);
	}

	public void updateCacheStatus(int status) {
		this.cacheStatus = status;
		save();
	}

	public void updateCacheStart(int start) {
		this.cachedStart = start;
		save();
	}

	public void updateCacheChn(int chn) {
		this.cacheChn = chn;
		save();
	}

	public void updateCacheLastTitle(String title) {
		this.cacheLastTitle = title;
		save();
	}

	public void updateLocalMode(boolean local) {
		this.localMode = local;
		save();
	}

	public void updateUpdateTimestamp(int ts) {
		this.updateTimestamp = ts;
		save();
	}

	/**
	 * Reading moved to another chapter: the book counts as read now and shows in the history
	 * again.
	 */
	public void updateChapter(int cidx, String cid, String cname, String site) {
		this.cidx = cidx;
		this.cid = cid;
		this.cname = cname;
		this.site = site;
		this.readTimestamp = TimeUtils.currentTime();
		this.mIsHideReadRecord = false;
		save();
	}

	public void updatePage(int pageIdx) {
		this.pageIdx = pageIdx;
		this.readTimestamp = TimeUtils.currentTime();
		save();
	}

	public void updateIsHideReadRecord(boolean hide) {
		this.mIsHideReadRecord = hide;
		save();
	}

	public String getId() {
		return id;
	}

	public String getSrcInfo() {
		return srcInfo;
	}

	public void setSrcInfo(String srcInfo) {
		this.srcInfo = srcInfo;
	}

	/**
	 * setRecordType and setDeleteFlag only set memory; isOnBookshelf reads both, and save()
	 * persists them.
	 */
	public void setRecordType(int recordType) {
		this.mRecordType = recordType;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.mDeleteFlag = deleteFlag;
	}

	public int getBookshelfArea() {
		return bookshelfArea;
	}

	public void setBookshelfArea(int area) {
		this.bookshelfArea = area;
	}

	public boolean getSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	public int getReadTimestamp() {
		return readTimestamp;
	}

	public void setReadTimestamp(int readTimestamp) {
		this.readTimestamp = readTimestamp;
	}

	public int getUpdateTimestamp() {
		return updateTimestamp;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCname() {
		return cname;
	}

	public void setCName(String cname) {
		this.cname = cname;
	}

	public int getCidx() {
		return cidx;
	}

	public void setCidx(int cidx) {
		this.cidx = cidx;
	}

	public String getSite() {
		return site;
	}

	public int getPageIdx() {
		return pageIdx;
	}

	public int getCacheStatus() {
		return cacheStatus;
	}

	public int getCachedStart() {
		return cachedStart;
	}

	public String getCacheLastTitle() {
		return cacheLastTitle;
	}

	public boolean isLocalMode() {
		return localMode;
	}

	public void setLocalMode(boolean localMode) {
		this.localMode = localMode;
	}

	public void setIsAutoCache(boolean isAutoCache) {
		this.isAutoCache = isAutoCache;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}
}
