/*
 * A runnable cache job with a key, a status, a priority and pause, restart and waiting controls,
 * plus a check against the current network type and a callback set for when it finishes.
 */
package com.zalratec.modal;

/**
 * 缓存任务：按优先级排队、可暂停/恢复、按网络类型决定能否运行
 */
public interface CacheJob extends Runnable {

	enum Status {
		WAITING(1), RUNNING(2), PAUSE(3), DELETED(4), REFRESH(5);

		final int value;

		Status(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Overloads the enum's name lookup with a lookup by stored number.
		 */
		public static Status valueOf(int value) {
			for (Status status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			// Any number outside 1 to 5 reads back as WAITING rather than failing.
			return WAITING;
		}
	}

	/** 与 NetworkUtils.getNetworkType() 的取值一致：-1 无网络，1 wifi，其余为移动网络 */
	enum NetType {
		NONE(-1), WIFI(1), MOBILE(0);

		private final int value;

		NetType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	enum Priority {
		HIGH, NORMAL, LOW
	}

	interface NotifyJobFinish {
		void notifyJobFinish();
	}

	String getKey();

	Status getStatus();

	void setStatus(Status status);

	void pause();

	void restart();

	void waiting();

	void setFinishNotify(NotifyJobFinish notify);

	boolean checkValidAndSetNetType(NetType newType);

	int getProgress();

	boolean isNetAvalid();

	Priority getPriority();

	void delete();

	void deleteJob();
}
