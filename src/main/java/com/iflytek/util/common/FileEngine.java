/*
 * Deletes a file or a whole directory tree depth first, emptying each directory before deleting
 * it.
 */
package com.iflytek.util.common;

import java.io.File;

/**
 * 文件操作
 */
public class FileEngine {

	/**
	 * 删除目录及其中所有文件和子目录；也可删除单个文件。全部删除成功返回true
	 */
	public static boolean delDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		boolean result = true;
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!delDir(file)) {
						result = false;
					}
				}
			}
		}
		// This runs even after a child failed, so as much as possible is removed; a directory left
		// non-empty then fails here too.
		if (!dir.delete()) {
			result = false;
		}
		return result;
	}
}
