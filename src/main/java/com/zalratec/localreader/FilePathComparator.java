/*
 * Sorts File objects by full path, ignoring letter case; compare casts both raw arguments to File
 * and delegates to compaFilePath.
 */
package com.zalratec.localreader;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

class FilePathComparator implements Comparator {

	final LocalBookFileAdapter adapter;

	FilePathComparator(LocalBookFileAdapter localBookFileAdapter) {
		adapter = localBookFileAdapter;
	}

	@Override
	public int compare(java.lang.Object object, java.lang.Object object1) {
		return compaFilePath((File) object, (File) object1);
	}

	public int compaFilePath(File file, File file1) {
		// Lowercasing first puts "/a/b.txt" before "/a/C.txt", where a raw compare would put 'C'
		// (67) before 'b' (98).
		return file.getPath().toLowerCase(Locale.CHINA).compareTo(file1.getPath().toLowerCase(Locale.CHINA));
	}
}
