package com.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Folder lookups by name for the readers of the app's folders.
 */
public class GetDirectoryList {

	/**
	 * Path of the named folder, e.g. "/split_temp". It resolves the folder the same way the
	 * writers do (SaveImage.getDirectoryPath: external storage, else the app-private folder), so
	 * readers and writers always meet in one place.
	 */
	public static String getDirectory(Context context, String folderName) {
		String name = folderName;
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return SaveImage.getDirectoryPath(context, name);
	}

	/**
	 * Bare names of the files in dirPath ending in "." + extension (extension without the dot),
	 * in the order they were written. Never null: a missing folder gives an empty array.
	 */
	public static String[] getJPGFileList(String dirPath, String extension) {
		ArrayList<String> names = new ArrayList<String>();
		for (File f : GetUriPath.ListDir(new File(dirPath))) {
			if (f.getName().endsWith("." + extension)) {
				names.add(f.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
