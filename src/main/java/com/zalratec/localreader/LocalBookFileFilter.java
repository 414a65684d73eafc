/*
 * Accepts entries whose name ends in .txt in any letter case, and every directory, whatever its
 * name.
 */
package com.zalratec.localreader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

class LocalBookFileFilter implements FilenameFilter {

	final LocalBookFileAdapter adapter;

	LocalBookFileFilter(LocalBookFileAdapter localBookFileAdapter) {
		adapter = localBookFileAdapter;
	}

	@Override
	public boolean accept(File dir, String filename) {
		// The child File is built from the directory and name so that isDirectory can be checked.
		String path = dir.getAbsolutePath() + "/" + filename;
		File childfile = new File(path);
		return (filename.toLowerCase(Locale.CHINA).endsWith(".txt") || childfile.isDirectory());

	}

}
