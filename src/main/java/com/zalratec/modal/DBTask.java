/*
 * Maps one user task to a Task table row keyed by task name. Values come only through the
 * four-argument constructor, and ORMLite uses the empty one.
 */
package com.zalratec.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户任务：完成后获得经验；可完成多次的任务记录已完成次数
 */
@DatabaseTable(tableName = "Task")
public class DBTask {
	@DatabaseField(id = true)
	private String taskName;
	@DatabaseField(defaultValue = "0")
	private int exp = 0;
	@DatabaseField(defaultValue = "0")
	private int completeTime = 0;
	@DatabaseField(defaultValue = "1")
	private int maxCompleteTime = 1;

	public DBTask() {
	}

	public DBTask(String taskName, int exp, int completeTime, int maxCompleteTime) {
		this.taskName = taskName;
		this.exp = exp;
		this.completeTime = completeTime;
		this.maxCompleteTime = maxCompleteTime;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getExp() {
		return exp;
	}

	/**
	 * Done once it has been completed as often as it can be.
	 */
	public boolean isCompleted() {
		// With maxCompleteTime 3, a completeTime of 2 is not done and 3 is.
		return completeTime >= maxCompleteTime;
	}

	public int getCompleteTime() {
		return completeTime;
	}

	public int getMaxCompleteTime() {
		return maxCompleteTime;
	}
}
