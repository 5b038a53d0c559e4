/*
 * String-based file name and path helpers that never touch the file system.
 */
package icu.etl.util;

import java.io.File;

public class Files {

	/**
	 * 把 null 转为空数组
	 */
	public static File[] notnull(File[] files) {
		return files == null ? new File[0] : files;
	}

	/**
	 * 返回文件名的扩展名（最后一个 . 之后的内容），没有时返回 ""
	 */
	public static String getFilenameExt(String filename) {
		int index = filename.lastIndexOf('.');
		// The last dot wins, so "a.tar.gz" gives "gz", and "dir.v1/file" gives "v1/file" because
		// any dot counts.
		return index == -1 ? "" : filename.substring(index + 1);
	}

	/**
	 * 用一个路径分隔符连接各段路径
	 */
	public static String joinFilepath(String... paths) {
		String filepath = paths[0];
		for (int i = 1; i < paths.length; i++) {
			// Trailing slashes of the joined part and leading slashes of the next part are
			// dropped, so "a/" and "/b" give "a", the separator, then "b"; paths must not be
			// empty.
			filepath = filepath.replaceAll("[/\\\\]+$", "") + File.separator + paths[i].replaceAll("^[/\\\\]+", "");
		}
		return filepath;
	}

	/**
	 * 把 / 与 \ 替换为当前系统的路径分隔符
	 */
	public static String replaceFolderSeparator(String path) {
		return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}
}
