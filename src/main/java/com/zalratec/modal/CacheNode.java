/*
 * Holds text or bytes; getCacheType is 2 only when bytes are non-null, so every other node reports
 * 1.
 */
package com.zalratec.modal;

/**
 * 内存缓存中的一条网络数据：文本（类型1）或字节（类型2），记录取得的时间
 */
public class CacheNode extends ModelBase {
	public String data;
	public byte[] byteData;

	public CacheNode(String data) {
		this.data = data;
	}

	public CacheNode(byte[] byteData) {
		this.byteData = byteData;
	}

	public int getCacheType() {
		return byteData != null ? 2 : 1;
	}
}
