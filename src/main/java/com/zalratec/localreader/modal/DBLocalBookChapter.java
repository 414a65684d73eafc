/*
 * ORMLite entity for the LocalBookChapter table. Each row holds a book id bid, a position cidx, a
 * title, and a span given by startOffset and length. The database generates cid on insert, and the
 * rest are plain accessors.
 */
package com.zalratec.localreader.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LocalBookChapter")
public class DBLocalBookChapter {
	/**
	 * Generated on insert. Callers set bid and cidx, not cid.
	 */
	@DatabaseField(generatedId = true)
	private int cid;
	/**
	 * Marked required, but a primitive int can never be null, so an unset value is stored as 0.
	 */
	@DatabaseField(canBeNull = false)
	private int bid;
	@DatabaseField(canBeNull = false)
	private int cidx;
	@DatabaseField
	private long startOffset;
	@DatabaseField
	private long length;
	@DatabaseField(canBeNull = false)
	private String title;

	public int getBid() {
		return bid;
	}

	public int getCid() {
		return cid;
	}

	public int getCidx() {
		return cidx;
	}

	public long getLength() {
		return length;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public String getTitle() {
		return title;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setCidx(int cidx) {
		this.cidx = cidx;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "LocalBookChapter{" +
				"cid=" + cid +
				", bid=" + bid +
				", cidx=" + cidx +
				", title='" + title + '\'' +
				", startOffset=" + startOffset +
				", length=" + length +
				'}';
	}
}
