/*
 * Exposes one shared java.util.logging logger named "icu.etl".
 */
package icu.etl.util;

import java.util.logging.Logger;

public class IO {

	/** 标准输出日志 */
	public static final Logger out = Logger.getLogger("icu.etl");
}
