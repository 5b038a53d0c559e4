/*
 * Holds the JVM default charset name, read once when the class is loaded.
 */
package icu.etl.bean;

public class Charset {

	/** 默认字符集的名字 */
	public static final String NAME = java.nio.charset.Charset.defaultCharset().name();
}
