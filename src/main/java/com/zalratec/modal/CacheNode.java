package com.zalratec.modal;

/**
 * 内存缓存中的一条网络数据：文本（类型1）或字节（类型2），记录取得的时间
 */
public class CacheNode {
	public String data;
	public byte[] byteData;
	private final long createTime = System.currentTimeMillis();

	public CacheNode(String data) {
		this.data = data;
	}

	public CacheNode(byte[] byteData) {
		this.byteData = byteData;
	}

	public int getCacheType() {
		return byteData != null ? 2 : 1;
	}

	/**
	 * @param seconds 有效秒数，0表示永不过期
	 */
	public boolean isExpired(int seconds) {
		return seconds > 0 && System.currentTimeMillis() - createTime > seconds * 1000L;
	}
}
