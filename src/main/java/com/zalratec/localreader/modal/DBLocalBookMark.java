/*
 * ORMLite entity for the LocalBookMark table: a saved position with a generated id mid, a book id
 * bid, a chapter position cidx, startOffset, progress, a text snippet content and the time it was
 * added.
 */
package com.zalratec.localreader.modal;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "LocalBookMark")
public class DBLocalBookMark {
	@DatabaseField(generatedId = true)
	private int mid;
	@DatabaseField(canBeNull = false)
	private int bid;
	@DatabaseField
	private String content;
	/**
	 * As with bid and cidx, canBeNull has no effect on a primitive, so an unset offset is stored
	 * as 0.
	 */
	@DatabaseField(canBeNull = false)
	private long startOffset;
	@DatabaseField
	private double progress;
	@DatabaseField(dataType = DataType.DATE)
	private Date addtimestamp;
	@DatabaseField(canBeNull = false)
	private int cidx;

	public Date getAddtimestamp() {
		return addtimestamp;
	}

	public int getBid() {
		return bid;
	}

	public int getCidx() {
		return cidx;
	}

	public String getContent() {
		return content;
	}

	public int getMid() {
		return mid;
	}

	public double getProgress() {
		return progress;
	}

	public long getStartOffset() {
		return startOffset;
	}

	/**
	 * Keeps the caller's Date object, so later changes to that object show up here.
	 */
	public void setAddtimestamp(Date addtimestamp) {
		this.addtimestamp = addtimestamp;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setCidx(int cidx) {
		this.cidx = cidx;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * Leaves out progress.
	 */
	@Override
	public String toString() {
		return "LocalBookMark{" +
				"mid=" + mid +
				", bid=" + bid +
				", startOffset=" + startOffset +
				", cidx=" + cidx +
				", content='" + content + '\'' +
				", addtimestamp=" + addtimestamp +
				'}';
	}
}
