/*
 * Represents one book's metadata as a row in the BookMeta table. The row holds descriptive fields,
 * a primary site id with up to three backup site groups, ad-clearing template state, tags and a
 * list of sources. As a cache item it is written in four ways: save writes the whole row, delete
 * removes it by id, update(kv) patches chosen columns with raw SQL, and updateTs stamps the modify
 * time in memory. Tags are stored as one comma-joined string and sources as one ♂-joined string
 * with the newest first. Changing a non-empty sid resets the ad-clearing state through PageParser
 * before the new value is stored.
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
import com.utils.cache.CacheItemRegistry.CacheItem;
import com.utils.extract.PageParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Each column has a database default that matches its Java initializer, so columns left unset read
 * back as empty strings, zero or false rather than null.
 */
@DatabaseTable(tableName = "BookMeta")
public class DBBookMeta implements CacheItem {
	/**
	 * These are the only two values setType keeps; any other value is stored as
	 * BOOKMETA_TYPE_TEMP.
	 */
	public static final int BOOKMETA_TYPE_BOOKSHELF = 0;
	public static final int BOOKMETA_TYPE_TEMP = 1;
	/**
	 * 分割符
	 */
	private static final String SEPARATOR = ",";
	/**
	 * 分割符（多来源）
	 */
	private static final String SEPARATOR_S = "♂";

	/**
	 * Primary key, also returned by getKey. With an empty id, update and delete do nothing, and
	 * save is skipped through isValid.
	 */
	@DatabaseField(id = true)
	private String mId;
	/**
	 * 书名
	 */
	@DatabaseField(defaultValue = "")
	private String mName = "";
	/**
	 * 作者
	 */
	@DatabaseField(defaultValue = "")
	private String mAuthor = "";
	/**
	 * 分类
	 */
	@DatabaseField(defaultValue = "")
	private String mClassify = "";
	/**
	 * 描述
	 */
	@DatabaseField(defaultValue = "")
	private String mDesc = "";
	/**
	 * 状态
	 */
	@DatabaseField(defaultValue = "0")
	private int mStatus = 0;
	/**
	 * 封面
	 */
	@DatabaseField(defaultValue = "")
	private String mCover = "";
	/**
	 * 站点
	 */
	@DatabaseField(defaultValue = "")
	private String mSiteName = "";
	/**
	 * 入库时间
	 */
	@DatabaseField(defaultValue = "0")
	private int mLastModifyTime = 0;
	/**
	 * 目录数
	 */
	@DatabaseField(defaultValue = "0")
	private int mSiteChn = 0;
	/**
	 * 最后更新
	 */
	@DatabaseField(defaultValue = "")
	private String mSiteLastChapter = "";
	/**
	 * 更新时间
	 */
	@DatabaseField(defaultValue = "0")
	private int mSiteUpdatetime = 0;
	/*
	 * 站点id（站点书籍唯一）
	 */
	@DatabaseField(defaultValue = "")
	private String mSid = "";
	/**
	 * 备用站点源
	 * (站点id，最新章节url，最新章节title)，可以配置3组，这里使用3组单值代替数组
	 */
	@DatabaseField(defaultValue = "")
	private String mReserve1sid = "";
	/**
	 * Each backup source is spread over three parallel columns (sid, chapter url, chapter title).
	 * Of these, getDefaultSid falls back only to the first group's sid.
	 */
	@DatabaseField(defaultValue = "")
	private String mReserve1curl = "";
	@DatabaseField(defaultValue = "")
	private String mReserve1title = "";
	@DatabaseField(defaultValue = "")
	private String mReserve2sid = "";
	@DatabaseField(defaultValue = "")
	private String mReserve2curl = "";
	@DatabaseField(defaultValue = "")
	private String mReserve2title = "";
	@DatabaseField(defaultValue = "")
	private String mReserve3sid = "";
	@DatabaseField(defaultValue = "")
	private String mReserve3curl = "";
	@DatabaseField(defaultValue = "")
	private String mReserve3title = "";
	/**
	 * clear_ad模板初始化
	 */
	@DatabaseField(defaultValue = "false")
	private boolean mClearAdInit = false;
	/**
	 * clear_ad模板NeedClear
	 */
	@DatabaseField(defaultValue = "false")
	private boolean mClearAdNeed = false;
	/**
	 * clear_ad模板BeginOfContent
	 */
	@DatabaseField(defaultValue = "")
	private String mClearAdBegin = "";
	/**
	 * clear_ad模板EndOfContent
	 */
	@DatabaseField(defaultValue = "")
	private String mClearAdEnd = "";
	/**
	 * 标签
	 */
	@DatabaseField(defaultValue = "")
	private String mTags = "";
	/**
	 * 多来源
	 */
	@DatabaseField(defaultValue = "")
	private String mSource = "";
	/**
	 * 类型 —— 记录类型，书架、临时
	 */
	@DatabaseField(defaultValue = "0")
	private int mType = 0;
	/**
	 * 是否缓存在网络下的书
	 */
	@DatabaseField(defaultValue = "false")
	private boolean mFromWeb = false;

	/**
	 * 严格id
	 */
	@DatabaseField(defaultValue = "")
	private String mSrcInfo = "";

	public DBBookMeta() {

	}

	public String getName() {
		return mName;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getClassify() {
		return mClassify;
	}

	public String getDesc() {
		return mDesc;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getCover() {
		return mCover;
	}

	public String getSiteName() {
		return mSiteName;
	}

	public String getId() {
		return mId;
	}

	public int getSiteChn() {
		return mSiteChn;
	}

	public String getSiteLastChapter() {
		return mSiteLastChapter;
	}

	public int getSiteUpdatetime() {
		return mSiteUpdatetime;
	}

	public String getSid() {
		return mSid;
	}

	public String getReserve1sid() {
		return mReserve1sid;
	}

	public String getReserve1curl() {
		return mReserve1curl;
	}

	public String getReserve1title() {
		return mReserve1title;
	}

	public String getReserve2sid() {
		return mReserve2sid;
	}

	public String getReserve2curl() {
		return mReserve2curl;
	}

	public String getReserve2title() {
		return mReserve2title;
	}

	public String getReserve3sid() {
		return mReserve3sid;
	}

	public String getReserve3curl() {
		return mReserve3curl;
	}

	public String getReserve3title() {
		return mReserve3title;
	}

	public int getType() {
		return mType;
	}
	
	public boolean isFromWeb() {
		return mFromWeb;
	}
	
	public void setFromWeb(boolean value) {
		mFromWeb = value;
	}

	public String getSrcInfo() {
		return mSrcInfo;
	}

	/**
	 * Requires both id and name to be non-empty. Because save uses this as its guard, a meta
	 * without a name is never written.
	 */
	public boolean isValid() {
		if (StringUtils.isEmpty(mId) || StringUtils.isEmpty(mName)) {
			return false;
		} else {
			return true;
		}
	}

	/*
	 * 更新部分字段
	 */
	public void update(String key, Object value) {
		// Wraps the single pair in a map so both overloads share one statement builder.
		HashMap<String, Object> kv = new HashMap<String, Object>();
		kv.put(key, value);
		update(kv);
	}

	/**
	 * 更新
	 * 
	 * @param kv
	 *            k，列名；v，列值
	 */
	public void update(HashMap<String, Object> kv) {
		// Returns silently when there is nothing to set or no id to match, so a meta without an id
		// cannot patch any row.
		if (kv == null || kv.size() <= 0 || StringUtils.isEmpty(mId)) {
			return;
		}

		Set<Entry<String, Object>> entrySet = kv.entrySet();
		String sql = "update BookMeta set ";
		List<String> args = new LinkedList<String>();
		boolean isFirst = true;
		// Adds one "column = ..." clause per entry in HashMap iteration order. The keys go into
		// the SQL text as column names, so callers must pass stored column names such as mName.
		for (Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext();) {
			if (!isFirst) {
				sql = sql + ",";
			}
			Entry<String, Object> item = iter.next();
			Object v = item.getValue();
			// Booleans are written as the literals '1' or '0' and not bound. For example,
			// update("mClearAdNeed", true) gives "update BookMeta set mClearAdNeed = '1' WHERE mId
			// = ?;" with mId as the only argument.
			if (v instanceof Boolean) {
				if ((Boolean) v) {
					sql += (item.getKey() + " = '1' ");
				} else {
					sql += (item.getKey() + " = '0' ");
				}
			} else {
				// 列值作为参数绑定
				sql += (item.getKey() + " = ? ");
				// Any other value is bound as its String.valueOf text, so a null value binds the
				// four-character string "null".
				args.add(String.valueOf(v));
			}
			isFirst = false;
		}
		sql = sql + "WHERE mId = ?;";
		// The id is added to args last so that it lines up with the final placeholder in the WHERE
		// clause.
		args.add(mId);
		DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
		RuntimeExceptionDao<DBBookMeta, String> dao = helper.getBookMetaDao();
		// This writes straight to the table and leaves this object's fields unchanged, so the
		// in-memory copy keeps its old values unless the setters are also called.
		dao.executeRaw(sql, args.toArray(new String[args.size()]));
	}

	public void setType(int mType) {
		// For example, setType(5) stores BOOKMETA_TYPE_TEMP (1), while setType(0) keeps the
		// bookshelf type.
		if (mType == BOOKMETA_TYPE_BOOKSHELF) {
			this.mType = mType;
		} else if (mType == BOOKMETA_TYPE_TEMP) {
			this.mType = mType;
		} else {
			this.mType = BOOKMETA_TYPE_TEMP;
		}
	}

	@Override
	public void delete() {
		// Does nothing for an empty id, so an unsaved meta never issues a delete.
		if (!StringUtils.isEmpty(mId)) {
			DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
			RuntimeExceptionDao<DBBookMeta, String> dao = helper.getBookMetaDao();
			dao.deleteById(mId);
		}
	}

	@Override
	public String getKey() {
		return mId;
	}

	@Override
	public void save() {
		DataBaseHelper helper;
		RuntimeExceptionDao<DBBookMeta, String> dao;
		// createOrUpdate inserts the full row keyed by mId, or replaces every column of an
		// existing row; invalid metas are dropped without notice.
		if (isValid()) {
			helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
			dao = helper.getBookMetaDao();
			dao.createOrUpdate(this);
		}
	}

	/*
	 * 更新 update timestamp
	 */
	@Override
	public void updateTs() {
		// Changes only the field in memory; the new time reaches the table on the next save.
		this.mLastModifyTime = TimeUtils.now();
	}

	/**
	 * 设置
	 * 
	 * @param srcInfo
	 *            严格id
	 */
	public void setId(String id, String srcInfo) {
		// The id and the strict id are always set together, and this is the only setter for mId.
		this.mId = id;
		this.mSrcInfo = srcInfo;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public void setClassify(String mClassify) {
		this.mClassify = mClassify;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public void setCover(String mCover) {
		this.mCover = mCover;
	}

	public void setSiteName(String mSiteName) {
		this.mSiteName = mSiteName;
	}

	public void setSiteChn(int mSiteChn) {
		this.mSiteChn = mSiteChn;
	}

	public void setSiteLastChapter(String mSiteLastChapter) {
		this.mSiteLastChapter = mSiteLastChapter;
	}

	public void setSiteUpdatetime(int mSiteUpdatetime) {
		this.mSiteUpdatetime = mSiteUpdatetime;
	}

	public void setSid(String mSid) {
		// The ad-clearing state is reset only when a non-empty sid is replaced by a different
		// value; setting the first sid, or the same one again, keeps it. PageParser receives this
		// object before the field changes, so it still sees the old sid.
		if (!StringUtils.isEmpty(this.mSid) && !this.mSid.equals(mSid)) {
			PageParser.resetClearAdState(this);
		}
		this.mSid = mSid;
	}

	public void setReserve1sid(String mReserve1sid) {
		this.mReserve1sid = mReserve1sid;
	}

	public void setReserve1curl(String mReserve1curl) {
		this.mReserve1curl = mReserve1curl;
	}

	public void setReserve1title(String mReserve1title) {
		this.mReserve1title = mReserve1title;
	}

	public void setReserve2sid(String mReserve2sid) {
		this.mReserve2sid = mReserve2sid;
	}

	public void setReserve2curl(String mReserve2curl) {
		this.mReserve2curl = mReserve2curl;
	}

	public void setReserve2title(String mReserve2title) {
		this.mReserve2title = mReserve2title;
	}

	public void setReserve3sid(String mReserve3sid) {
		this.mReserve3sid = mReserve3sid;
	}

	public void setReserve3curl(String mReserve3curl) {
		this.mReserve3curl = mReserve3curl;
	}

	public void setReserve3title(String mReserve3title) {
		this.mReserve3title = mReserve3title;
	}

	public boolean isClearAdInit() {
		return mClearAdInit;
	}

	public void setClearAdInit(boolean mClearAdInit) {
		this.mClearAdInit = mClearAdInit;
	}

	public boolean isClearAdNeed() {
		return mClearAdNeed;
	}

	public void setClearAdNeed(boolean mClearAdNeed) {
		this.mClearAdNeed = mClearAdNeed;
	}

	public String getClearAdBegin() {
		return mClearAdBegin;
	}

	public void setClearAdBegin(String mClearAdBegin) {
		this.mClearAdBegin = mClearAdBegin;
	}

	public String getClearAdEnd() {
		return mClearAdEnd;
	}

	public void setClearAdEnd(String mClearAdEnd) {
		this.mClearAdEnd = mClearAdEnd;
	}

	/**
	 * 默认站点id
	 */
	public String getDefaultSid() {
		// Falls back to the first backup sid only when the primary is empty. A primary that starts
		// with "http" returns "" without checking the backups. For example, mSid "" with
		// mReserve1sid "a1" gives "a1", while mSid "httpx" gives "" even if mReserve1sid is set.
		if (StringUtils.isEmpty(mSid)) {
			if (!StringUtils.isEmpty(mReserve1sid)) {
				return mReserve1sid;
			} else {
				return "";
			}
		} else {
			if (mSid.startsWith("http")) {
				// mSid 为 url 时不作为默认站点id
				return "";
			} else {
				return mSid;
			}
		}
	}
	
	/**
	 * New sources are prepended, so the list runs newest first. A source already found as a
	 * substring anywhere in mSource is ignored. When the stored text is longer than 2000
	 * characters, only the last entry (the oldest) is cut before prepending, so each call removes
	 * at most one entry.
	 */
	public void addSource(String source) {
		if (!StringUtils.isEmpty(source)) {
			if (StringUtils.isEmpty(mSource)) {
				mSource = source;
			} else {
				if (mSource.indexOf(source) == -1) {
					if (mSource.length() > 2000) {
						// 去除老源，删除从最后一个♂开始的内容
						int lastIndex = mSource.lastIndexOf(SEPARATOR_S);
						if (lastIndex != -1) {
							mSource = mSource.substring(0, lastIndex);
						}
					}
					mSource = source + SEPARATOR_S + mSource;
				}
			}
		}
	}

	public List<String> getAllSource() {
		List<String> result;
		// Returns the immutable Collections.emptyList when nothing is stored, so callers must not
		// add to the result in that case.
		if (StringUtils.isEmpty(mSource)) {
			result = Collections.emptyList();
		} else {
			result = new LinkedList<String>();
			// Entries are trimmed and blank ones are skipped; for example, "b♂ ♂a" gives [b, a].
			String[] sources = mSource.split(SEPARATOR_S);
			for (String s : sources) {
				if (s != null) {
					s = s.trim();
					if (s.length() > 0) {
						result.add(s);
					}
				}
			}
		}
		return result;
	}
	
	public void setTags(String tags) {
		mTags = tags;
	}
	
	public List<String> getTags(String prefix) {
		List<String> result;
		// Like getAllSource, an empty mTags gives an immutable empty list.
		if (StringUtils.isEmpty(mTags)) {
			result = Collections.emptyList();
		} else {
			result = new LinkedList<String>();
			String[] tagArray = mTags.split(SEPARATOR);
			for (String item : tagArray) {
				if (item != null) {
					item = item.trim();
					if (item.length() > 0) {
						// Leaves out only tags exactly equal to prefix, and a null prefix keeps
						// them all. For example, mTags "a, b,,c" with prefix "b" gives [a, c].
						if (prefix == null || !item.equals(prefix)) {
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}
}
