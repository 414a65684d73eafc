/*
 * Holds one bookmark as a row of the BookMark table, mapped by ORMLite annotations. The setters
 * change only the object; save() then gets the app's DataBaseHelper and writes the row through its
 * bookmark DAO.
 */
package com.zalratec.modal;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalratec.ReaderApplication;
import com.zalratec.database.DataBaseHelper;

import java.util.Date;

/**
 * 在线书籍书签
 */
@DatabaseTable(tableName = "BookMark")
public class DBBookMark {
	/**
	 * Assigned by the database on insert, so a new object keeps 0 here until its first save.
	 */
	@DatabaseField(generatedId = true)
	private int mid;
	/**
	 * bid, cidx and startOffset are NOT NULL columns, and bid is the only one of them that can be
	 * null in Java. A save with a null bid fails, and RuntimeExceptionDao raises that as an
	 * unchecked exception.
	 */
	@DatabaseField(canBeNull = false)
	private String bid;
	@DatabaseField(canBeNull = false)
	private int cidx;
	@DatabaseField
	private String title;
	@DatabaseField(canBeNull = false)
	private int startOffset;
	@DatabaseField
	private String content;
	@DatabaseField(dataType = DataType.DATE)
	private Date addtimestamp;
	@DatabaseField
	private double progress;

	public void save() {
		DataBaseHelper helper = OpenHelperManager.getHelper(ReaderApplication.getAppContext(), DataBaseHelper.class);
		RuntimeExceptionDao<DBBookMark, Integer> dao = helper.getBookMarkDao();
		// Inserts when no row has this mid, otherwise overwrites that row.
		dao.createOrUpdate(this);
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public int getCidx() {
		return cidx;
	}

	public void setCidx(int cidx) {
		this.cidx = cidx;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getAddtimestamp() {
		return addtimestamp;
	}

	public void setAddtimestamp(Date addtimestamp) {
		this.addtimestamp = addtimestamp;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}
}
