package com.zalratec.modal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户任务：完成后获得经验
 */
@DatabaseTable(tableName = "Task")
public class DBTask {
	@DatabaseField(id = true)
	private String taskName;
	@DatabaseField(defaultValue = "0")
	private int exp = 0;
	@DatabaseField(defaultValue = "false")
	private boolean completed = false;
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
		this.completed = completeTime >= maxCompleteTime;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getExp() {
		return exp;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getCompleteTime() {
		return completeTime;
	}

	public int getMaxCompleteTime() {
		return maxCompleteTime;
	}
}
