/*
 * Forwards varargs to java.util.Arrays.asList, giving a fixed-size list backed by the array.
 */
package icu.etl.util;

import java.util.List;

public class Arrays {

	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
