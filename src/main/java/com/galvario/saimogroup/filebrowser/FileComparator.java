/*
 * Sorts file entries so that directories come before files, and entries of the same kind sort by
 * name.
 */
package com.galvario.saimogroup.filebrowser;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		if (file1.IsDirectory && !file2.IsDirectory) {
			return -1000;
		} else if (!file1.IsDirectory && file2.IsDirectory) {
			return 1000;
		} else {
			return file1.Name.compareTo(file2.Name);
		}
	}
}
