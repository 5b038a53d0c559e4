/*
 * Parses an XML file with the JDK DOM parser and reads attribute values from its nodes.
 * getRootNode keeps the stream it opens in a field, so close should be called once the document is
 * no longer needed.
 */
package icu.etl.iox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 用 JDK 的 DOM 解析器读取 XML 文件
 */
public class XMLReader {

	private InputStream in; // getRootNode 打开的输入流

	/**
	 * 解析文件，返回根节点
	 */
	public Element getRootNode(File file) {
		try {
			this.in = new FileInputStream(file);
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(this.in).getDocumentElement();
		} catch (Exception e) {
			// Any failure to open or parse becomes unchecked, with the file's absolute path as the
			// message.
			throw new RuntimeException(file.getAbsolutePath(), e);
		}
	}

	public String getAttribute(Node node, String name) {
		Node attr = node.getAttributes().getNamedItem(name);
		// An absent attribute gives null, which the overloads below replace with a default.
		return attr == null ? null : attr.getNodeValue();
	}

	public String getAttribute(Node node, String name, String defaultValue) {
		String value = this.getAttribute(node, name);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing attribute falls back to defaultValue; only "true" in any letter case gives true,
	 * so "yes" gives false.
	 */
	public boolean getAttributeAsBoolean(Node node, String name, String defaultValue) {
		return Boolean.parseBoolean(this.getAttribute(node, name, defaultValue));
	}

	public void close() {
		if (this.in != null) {
			try {
				this.in.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// Clearing the field makes a repeated close do nothing.
			this.in = null;
		}
	}
}
