/*
 * A cache job whose subclasses supply the chapters to download, the batch and success-threshold
 * checks, the download counter and the finish step; prepare returning false means the job has
 * nothing to run.
 */
package com.zalratec.modal;

import java.util.LinkedList;

import com.zalratec.modal.Book.ChapterMeta;

/**
 * 章节缓存下载任务：准备章节列表后分批下载，直到全部完成或达到成功阈值
 */
public abstract class CacheDownloadJob implements CacheJob {

	public CacheDownloadJob() {
	}

	/** 准备要下载的章节，失败返回false */
	public abstract boolean prepare();

	/** 待下载的章节 */
	public abstract LinkedList<ChapterMeta> getCmetas();

	/** 是否继续下载下一批 */
	public abstract boolean isContinue();

	/** 成功下载的章节数是否达到阈值 */
	public abstract boolean isSucThreshold();

	/** 已下载章节数加一 */
	public abstract void downloadJobPlus();

	/** 任务结束 */
	public abstract void finish();

	public abstract String getSrcInfo();
}
