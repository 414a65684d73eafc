/*
 * Turns a downloaded e-book file name into a display name.
 */
package com.zalratec.modal;

/**
 * 下载的电子书（.ebook）文件信息
 */
public class EBookInfo {

	/**
	 * 显示用的书名：去掉 .ebook 扩展名
	 */
	public static String getReadableName(String fileName) {
		if (fileName == null) {
			return "";
		}
		// Case-insensitive: "Novel.EBOOK" becomes "Novel".
		return fileName.toLowerCase().endsWith(".ebook") ? fileName.substring(0, fileName.length() - ".ebook".length()) : fileName;
	}
}
