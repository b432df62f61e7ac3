package com.brivovio.mainmodule.android.utils;

import java.io.File;
import java.io.IOException;

/**
 * Folder and file creation.
 */
public class FileUtilsSD {

	/**
	 * @return whether the folder exists afterwards
	 */
	public static boolean createDire(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir.isDirectory();
	}

	/**
	 * @return whether the file exists afterwards
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		try {
			file.createNewFile();
		} catch (IOException e) {
			return false;
		}
		return file.isFile();
	}
}
