package com.zalratec.modal;

import java.io.Serializable;

/**
 * Base of the cached models: remembers when the object was made (or, for a stored copy, when it
 * was first stored) so callers can tell stale data apart.
 */
public class ModelBase implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable after compatible class changes.
	 */
	private static final long serialVersionUID = -4416203749101282745L;

	/**
	 * Creation time in milliseconds.
	 */
	private long mCreateTime = System.currentTimeMillis();

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}

	/**
	 * A validity period of 0 (or less) means the object never expires; otherwise it expires once
	 * it is older than that many seconds.
	 */
	public boolean isExpired(int validityPeriod) {
		if (validityPeriod <= 0) {
			return false;
		}
		// The period is in seconds. With 60 the object expires after 60000 ms. The 1000L makes the
		// product a long so large periods don't overflow int.
		return System.currentTimeMillis() - mCreateTime > validityPeriod * 1000L;
	}
}
