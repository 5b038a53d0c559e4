/*
 * Finds where a class was loaded from through its protection domain's code source, turning the
 * location URL into an absolute file path.
 */
package icu.etl.util;

import java.io.File;
import java.net.URISyntaxException;

public class ClassUtils {

	/**
	 * 返回加载类的 classpath 目录或 jar 文件的绝对路径
	 */
	public static String getClasspath(Class<?> cls) {
		try {
			return new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(cls.getName(), e);
		}
	}
}
