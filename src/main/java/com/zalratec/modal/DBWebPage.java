/*
 * Maps a saved web page to a WebPage table row with a generated id, address, title, last read time
 * and secret flag. It only holds values and has no save method.
 */
package com.zalratec.modal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 收藏的网页
 */
@DatabaseTable(tableName = "WebPage")
public class DBWebPage {
	/**
	 * Generated on insert and 0 until the row is written; it has no setter.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String url;
	@DatabaseField
	private String title;
	@DatabaseField(dataType = DataType.DATE)
	private Date lastReadTime;
	@DatabaseField(defaultValue = "false")
	private boolean isSecret = false;

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(Date lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public boolean isSecret() {
		return isSecret;
	}

	public void setSecret(boolean secret) {
		this.isSecret = secret;
	}
}
