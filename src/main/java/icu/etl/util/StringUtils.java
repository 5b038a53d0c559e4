/*
 * Stateless string helpers. Splitting and searching compare regions with regionMatches so that
 * case can optionally be ignored, and padding measures width in encoded bytes rather than chars.
 */
package icu.etl.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtils {

	/**
	 * 判断字符串是否为 null 或只含空白字符
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 按字面替换所有 oldStr（不是正则表达式）
	 */
	public static String replaceAll(String str, String oldStr, String newStr) {
		return str.replace(oldStr, newStr);
	}

	/**
	 * 删除字符串两端的空白字符与参数 chars 中的字符
	 */
	public static String trimBlank(String str, char... chars) {
		int begin = 0, end = str.length();
		// The left end is stripped first, then the right end without passing begin, so an
		// all-blank string gives "".
		while (begin < end && isTrim(str.charAt(begin), chars)) {
			begin++;
		}
		while (end > begin && isTrim(str.charAt(end - 1), chars)) {
			end--;
		}
		return str.substring(begin, end);
	}

	private static boolean isTrim(char c, char... chars) {
		for (char ch : chars) {
			if (c == ch) {
				return true;
			}
		}
		return Character.isWhitespace(c);
	}

	public static String[] split(String str, char delimiter) {
		return split(str, Arrays.asList(String.valueOf(delimiter)), false);
	}

	/**
	 * 在任一分隔符处分割字符串
	 */
	public static String[] split(String str, Collection<String> delimiters, boolean ignoreCase) {
		List<String> list = new ArrayList<String>();
		int begin = 0;
		for (int i = 0; i < str.length(); i++) {
			for (String delimiter : delimiters) {
				// At each position the delimiters are tried in collection order and the first
				// match wins.
				if (str.regionMatches(ignoreCase, i, delimiter, 0, delimiter.length())) {
					list.add(str.substring(begin, i));
					begin = i + delimiter.length();
					// Setting i to begin minus one lets the loop's increment resume right after
					// the delimiter.
					i = begin - 1;
					break;
				}
			}
		}
		// The text after the last delimiter is always added, so "a,b," gives "a", "b", "" and an
		// empty string gives one "".
		list.add(str.substring(begin));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 从 from 位置开始查找 dest，未找到或 dest 为 null 时返回 -1
	 */
	public static int indexOfStr(String str, String dest, int from, boolean ignoreCase) {
		if (str == null || dest == null) {
			return -1;
		}
		// The loop stops once dest can no longer fit; an empty dest matches at from.
		for (int i = from; i + dest.length() <= str.length(); i++) {
			if (str.regionMatches(ignoreCase, i, dest, 0, dest.length())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 在字符集 charsetName 下按 length 个字节右对齐，左侧用字符 c 补齐
	 */
	public static String right(String str, int length, String charsetName, char c) {
		StringBuilder buf = new StringBuilder();
		// Pads only while the byte count is below length, so "ab" with length 5 gets three c in
		// front, and a longer string is returned unchanged.
		for (int i = str.getBytes(java.nio.charset.Charset.forName(charsetName)).length; i < length; i++) {
			buf.append(c);
		}
		return buf.append(str).toString();
	}

	public static String toString(Collection<?> collection) {
		return String.valueOf(collection);
	}
}
