/*
 * Argument check helper; the message goes through String.valueOf, so a null message becomes
 * "null".
 */
package icu.etl.util;

public class Objects {

	/**
	 * 参数为 false 时抛出异常，异常信息为 message
	 */
	public static void requireTrue(boolean value, Object message) {
		if (!value) {
			throw new IllegalArgumentException(String.valueOf(message));
		}
	}
}
