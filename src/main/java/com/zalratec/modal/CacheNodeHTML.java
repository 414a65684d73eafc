/*
 * A text cache node that also carries two chapter address fields.
 */
package com.zalratec.modal;

/**
 * 缓存的网页：chapterurl 为页面所在的章节地址，fromcurl 为转码时的来源章节地址
 */
public class CacheNodeHTML extends CacheNode {
	public String chapterurl;
	public String fromcurl;

	public CacheNodeHTML(String data) {
		super(data);
	}
}
