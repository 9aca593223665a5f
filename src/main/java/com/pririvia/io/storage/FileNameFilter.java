/*
 * Accepts a directory entry when its name contains the pattern anywhere as a plain, case-sensitive
 * substring; StorageManager.listFiles uses it for non-empty patterns.
 */
package com.pririvia.io.storage;

import java.io.File;
import java.io.FilenameFilter;

class FileNameFilter implements FilenameFilter {
	final StorageManager storage;
	final String pattern;
	
	FileNameFilter(StorageManager storage, String pattern) {
		this.storage = storage;
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains(pattern);
	}
}
