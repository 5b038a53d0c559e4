/*
 * Looks up numbered messages in Messages.properties beside this class and formats them with
 * MessageFormat. The file is loaded on the first call and cached in a static field, so later calls
 * skip the reading.
 */
package icu.etl.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class ResourcesUtils {

	private static Properties messages; // Messages.properties 中的信息

	/**
	 * 返回编号对应的信息，用参数替换其中的 {0} {1} ..
	 */
	public static String getCommonMessage(int number, Object... args) {
		if (messages == null) {
			Properties properties = new Properties();
			InputStream in = ResourcesUtils.class.getResourceAsStream("Messages.properties");
			try {
				properties.load(in);
				// The stream is closed only after a successful load.
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("Messages.properties", e);
			}
			messages = properties;
		}
		// The key is "common.message." plus the number, so 3 reads "common.message.3".
		return MessageFormat.format(messages.getProperty("common.message." + number), args);
	}
}
