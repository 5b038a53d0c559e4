/*
 * Wraps a StringBuilder so calls can be chained, since every append returns this same instance.
 */
package icu.etl.bean;

/**
 * 字符串缓冲区
 */
public class Chars {

	private StringBuilder buf;

	public Chars(String str) {
		this.buf = new StringBuilder(str);
	}

	public Chars append(Object obj) {
		this.buf.append(obj);
		return this;
	}

	/**
	 * 添加换行符
	 */
	public Chars appendLS() {
		// Uses the platform line separator rather than a fixed newline, so output matches the host
		// system.
		return this.append(System.getProperty("line.separator"));
	}

	@Override
	public String toString() {
		return this.buf.toString();
	}
}
