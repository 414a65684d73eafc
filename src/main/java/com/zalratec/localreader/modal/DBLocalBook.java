/*
 * ORMLite entity mapping one book file to the LocalBook table. It stores the file path, the
 * charset used to read it, a group, and reading state: chapter and page position, total chapters,
 * progress and last read time. The database generates the id on insert. copyBook overwrites every
 * persisted field from another instance, and the remaining methods are plain accessors.
 */
package com.zalratec.localreader.modal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LocalBook")
public class DBLocalBook {
	/**
	 * Filled in by ORMLite after create, so a new instance holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int bid;
	@DatabaseField(defaultValue = "")
	private String bname;
	/**
	 * Set by setGroup and copyBook. Because no getter exists, copyBook reads the other instance's
	 * field directly.
	 */
	@DatabaseField
	private String gsrc;//本地文件的分组
	@DatabaseField(canBeNull = false)
	private String bookPath;
	@DatabaseField(dataType = DataType.DATE)
	private Date lastReadTime;
	/**
	 * The -1 defaults here and on pageIndex belong to the table column. An instance built with new
	 * starts at 0 until set.
	 */
	@DatabaseField(defaultValue = "-1")
	private int chapterIndex;
	@DatabaseField(defaultValue = "-1")
	private int pageIndex;
	@DatabaseField(defaultValue = "0")
	private int totalChapter;
	@DatabaseField
	private double progress;
	/**
	 * Initialised in Java as well, so a new instance matches the column default.
	 */
	@DatabaseField(defaultValue = "false")
	private boolean isSecret = false;
	@DatabaseField(defaultValue = "UTF-8")
	private String charset;
	@DatabaseField
	private int importStatus;
	@DatabaseField
	private int chapterType;
	
	/**
	 * Copies all thirteen persisted fields from book, including the generated bid. lastReadTime is
	 * shared by reference, not cloned. A null argument leaves this instance unchanged.
	 */
	public void copyBook(DBLocalBook book) {
		if (book != null) {
			this.bid = book.getBid();
			this.bname = book.getBname();
			this.lastReadTime = book.getLastReadTime();
			this.chapterIndex = book.getChapterIndex();
			this.pageIndex = book.getPageIndex();
			this.bookPath = book.getBookPath();
			this.totalChapter = book.getTotalChapter();
			this.progress = book.getProgress();
			this.isSecret = book.isSecret();
	        this.charset = book.getCharset();
	        this.importStatus = book.getImportStatus();
	        this.chapterType = book.getChapterType();
	        this.gsrc = book.gsrc;
		}
	}

	public int getBid() {
		return bid;
	}

	public String getBname() {
		return bname;
	}

	public String getBookPath() {
		return bookPath;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getChapterType() {
		return chapterType;
	}

	public String getCharset() {
		return charset;
	}

	public int getImportStatus() {
		return importStatus;
	}

	public Date getLastReadTime() {
		return lastReadTime;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public double getProgress() {
		return progress;
	}

	public int getTotalChapter() {
		return totalChapter;
	}

	public boolean isSecret() {
		return isSecret;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setBname(String bname) {
		this.bname = bname;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterType(int chapterType) {
		this.chapterType = chapterType;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public void setGroup(String group) {
		this.gsrc = group;
	}
	
	public void setImportStatus(int importStatus) {
		this.importStatus = importStatus;
	}

	public void setIsSecret(boolean isSecret) {
		this.isSecret = isSecret;
	}

	public void setLastReadTime(Date lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setTotalChapter(int totalChapter) {
		this.totalChapter = totalChapter;
	}

	/**
	 * Leaves out gsrc, importStatus and chapterType.
	 */
	@Override
	public String toString() {
		return "LocalBook{" +
				"bid=" + bid +
				", bname='" + bname + '\'' +
				", lastReadTime=" + lastReadTime +
				", chapterIndex=" + chapterIndex +
				", pageIndex=" + pageIndex +
				", bookPath='" + bookPath + '\'' +
				", totalChapter=" + totalChapter +
				", progress=" + progress +
				", isSecret=" + isSecret +
				", charset='" + charset + '\'' +
				'}';
	}
}
