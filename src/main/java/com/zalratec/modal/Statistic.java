/*
 * Keeps a process-wide log of network requests and connectivity changes, newest first. add()
 * prepends an entry and trims the oldest ones past MAX_COUNT. toArray() hands out a copy, so
 * readers can iterate while other threads add.
 */
package com.zalratec.modal;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 最近100条网络请求及网络状态变更的记录（NetInfoActivity 显示）
 */
public class Statistic {
	private static final int MAX_COUNT = 100;
	private static Statistic instance;

	public static class NetRequestInfo {
		public String requestUrl;
		public int statuCode;
		public long time;
	}

	private final LinkedList<NetRequestInfo> requests = new LinkedList<NetRequestInfo>();

	public static synchronized Statistic getInstance() {
		if (instance == null) {
			instance = new Statistic();
		}
		return instance;
	}

	/**
	 * @param requestUrl 请求地址，网络状态变更时为"NETSTATUS"
	 * @param statuCode HTTP状态码，网络状态变更时为 CacheJob.NetType 的值
	 */
	public synchronized void add(String requestUrl, int statuCode) {
		NetRequestInfo info = new NetRequestInfo();
		info.requestUrl = requestUrl;
		info.statuCode = statuCode;
		// Stored in seconds, not milliseconds.
		info.time = System.currentTimeMillis() / 1000;
		requests.addFirst(info);
		// For example, the 101st entry pushes out the oldest one.
		while (requests.size() > MAX_COUNT) {
			requests.removeLast();
		}
	}

	public synchronized List<NetRequestInfo> toArray() {
		return new ArrayList<NetRequestInfo>(requests);
	}
}
