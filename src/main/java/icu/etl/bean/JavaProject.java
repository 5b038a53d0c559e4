/*
 * Finds a Java project's root directory and reads its .project, .classpath and .iml descriptors.
 * From them it collects source, test-source, class-output, test-output and library directories,
 * plus any built war, jar and source jar. The constructor either uses a given directory or climbs
 * upward from where this class was loaded. It then runs the three readers in a fixed order. The
 * readers append to the same lists, so entries from .classpath and .iml add up, while the name and
 * file fields keep whichever value is written last. Getters expose the results; only
 * getSourceDirectory returns a copy.
 */
package icu.etl.bean;

import icu.etl.iox.XMLReader;
import icu.etl.util.Arrays;
import icu.etl.util.ClassUtils;
import icu.etl.util.Files;
import icu.etl.util.IO;
import icu.etl.util.Objects;
import icu.etl.util.ResourcesUtils;
import icu.etl.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 解析项目的配置文件 .project .classpath .iml
 */
public class JavaProject {

	private String name; // 项目名称
	private File dir; // 项目的根目录
	/**
	 * These lists are filled in place by readClasspathXml and readIml; both may add to the same
	 * list, so a project with both descriptors gets entries from each, duplicates included.
	 */
	private List<File> classes = new ArrayList<File>(); // classpath 目录
	private List<File> libs = new ArrayList<File>(); // lib 目录
	private List<File> srcs = new ArrayList<File>(); // 主代码目录
	private List<File> testSrcs = new ArrayList<File>(); // 测试代码目录
	private List<File> testClasses = new ArrayList<File>(); // 测试 classes 目录

	/**
	 * Set only when .classpath has an output entry, and left null when findWarfile finds nothing.
	 */
	private File warfile; // 可以为 null
	/**
	 * Written by readClasspathXml through findJarfile, both by its return value and inside it, and
	 * again by readIml when an exclude folder holds exactly one non-source jar.
	 */
	private File jarfile; // 可以为 null
	private File jarSourcefile; // 可以为 null

	/**
	 * Builds a project located from this class's own classpath and logs a message built with it.
	 */
	public static void main(String[] args) {
		JavaProject p = new JavaProject();
		IO.out.info(ResourcesUtils.getCommonMessage(2, p));
	}

	/**
	 * Passing null makes the root be searched upward from where this class was loaded.
	 */
	public JavaProject() {
		this(null);
	}

	public JavaProject(File dir) {
		if (dir == null) {
			// Starts at this class's classpath location; requireTrue fails with that classpath
			// text as its message when no directory up to the filesystem root holds a descriptor.
			String classpath = ClassUtils.getClasspath(this.getClass());
			File file = new File(classpath);
			boolean ret = this.findRootDir(file);
			Objects.requireTrue(ret, classpath);
		} else {
			// A given directory is used as is, with no check that it holds any descriptor; missing
			// descriptors just leave the lists empty.
			Objects.requireTrue(dir.exists() && dir.isDirectory(), "Project directory " + dir + " not exists!");
			this.dir = dir;
		}
		// Order matters: findJarfile in readClasspathXml matches against the name from .project,
		// and readIml runs last: a .iml overwrites name and possibly jarfile and jarSourcefile.
		this.readProjectXml();
		this.readClasspathXml();
		this.readIml();
	}

	/**
	 * Reads the root's single .iml. Each sourceFolder with a blank type goes to srcs or testSrcs
	 * by isTestSource. Each excludeFolder yields classes and test-classes paths beneath it, plus a
	 * lone jar and source jar found directly inside it.
	 */
	protected void readIml() {
		File[] files = this.dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".iml");
			}
		});
		// A directory without a .iml file keeps what .project and .classpath gave; several throw.
		// The one file's name, less ".iml", replaces any name read from .project.
		if (files != null && files.length == 1) { // 如果只有一个 iml文件
			// Example: for demo.iml, the length 8 minus 4 keeps "demo".
			this.name = files[0].getName().substring(0, files[0].getName().length() - ".iml".length());
		} else if (files != null && files.length == 0) { // 没有 iml 文件
			return;
		} else {
			throw new UnsupportedOperationException(this.dir.getAbsolutePath());
		}

		XMLReader reader = new XMLReader();
		try {
			Element xml = reader.getRootNode(files[0]);
			NodeList nodes = xml.getChildNodes();
			// Only grandchildren of the root element are checked for content, so content must sit
			// one level below the root, as in module/component/content.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				NodeList ns = node.getChildNodes();
				for (int j = 0; j < ns.getLength(); j++) {
					Node n = ns.item(j);
					if ("content".equalsIgnoreCase(n.getNodeName())) {
						NodeList ss = n.getChildNodes();
						for (int z = 0; z < ss.getLength(); z++) {
							Node fnode = ss.item(z); // 情况1：<sourceFolder url="file://$MODULE_DIR$/src" isTestSource="false" />
																			 // 情况2：<excludeFolder url="file://$MODULE_DIR$/out" />
							if ("sourceFolder".equalsIgnoreCase(fnode.getNodeName())) {
								String url = reader.getAttribute(fnode, "url");
								boolean isTestSource = reader.getAttributeAsBoolean(fnode, "isTestSource", "false"); // 默认值为false，测试类的时候为 true
								String type = reader.getAttribute(fnode, "type", ""); // 默认值为 “”，resource-java-translated resource-root resource-translated
								
								/**
								 * type 属性与 isTestSource 属性的对应关系:
								 * 
										SourceFolder Type  	  		Value of type= 		Value of isTestSource=
										Source					<blank> =""			false
										Test					<blank> =""			true
										Resource 				resource-root		None
										Test Resource 			test-resource 		None

								    只保留 type 为空的代码目录，过滤掉资源目录（type="resource-root"）和测试资源目录（type="test-resource"）。
								 */
								
								/**
								 * 测试的代码目录.
								 */
								if(StringUtils.isBlank(type) && isTestSource) {
									testSrcs.add(new File(StringUtils.replaceAll(url, "file://$MODULE_DIR$", this.dir.getAbsolutePath())));
								}
								
								/**
								 * 非测试的代码目录.
								 */
								if(StringUtils.isBlank(type) && !isTestSource) {
									srcs.add(new File(StringUtils.replaceAll(url, "file://$MODULE_DIR$", this.dir.getAbsolutePath())));
								}
							}
							
							if ("excludeFolder".equalsIgnoreCase(fnode.getNodeName())) {
								String url = reader.getAttribute(fnode, "url");
								File target = new File(StringUtils.replaceAll(url, "file://$MODULE_DIR$", this.dir.getAbsolutePath()));

								/**
								 * 排除目录下的 classes 作为输出目录
								 * 排除目录下的 test-classes 作为测试的输出目录
								 */
								this.classes.add(new File(target, "classes"));
								this.testClasses.add(new File(target, "test-classes"));

								File[] jarfiles = target.listFiles(new FilenameFilter() {
									@Override
									public boolean accept(File dir, String name) {
										return name.endsWith("-sources.jar");
									}
								});
								// With zero or several matches, jarSourcefile keeps any earlier
								// value, for example one set by findJarfile; listFiles gives null
								// when target is not a directory, which also leaves it unchanged.
								if (jarfiles != null && jarfiles.length == 1) {
									this.jarSourcefile = jarfiles[0];
								}
								
								File[] jars = target.listFiles(new FilenameFilter() {
									@Override
									public boolean accept(File dir, String name) {
										return name.endsWith(".jar") && !name.endsWith("-sources.jar");
									}
								});
								// The same rule holds for the binary jar: only exactly one match
								// replaces jarfile.
								if (jars != null && jars.length == 1) {
									this.jarfile = jars[0];
								}
							}
						}
					}
				}
			}
		} finally {
			reader.close();
		}
	}
	

	/**
	 * 读取 .project 文件中的项目名称
	<?xml version="1.0" encoding="UTF-8"?>
	<projectDescription>
		<name>name</name>
	</projectDescription>

	 * @return 文件不存在或读取到项目名称时返回 true
	 */
	protected boolean readProjectXml() {
		// Only direct children of the root element named name count, compared case-insensitively;
		// the first one wins and its text is trimmed.
		File project = new File(this.dir, ".project");
		// A missing file counts as success and leaves name null unless a .iml sets it later.
		if(!project.exists()) {
			return true;
		}
		
		Objects.requireTrue(project.exists() && project.isFile(), "Project config " + project + " not exists!");
		XMLReader reader = new XMLReader();
		try {
			Element xml = reader.getRootNode(project);
			NodeList nodes = xml.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if ("name".equalsIgnoreCase(node.getNodeName())) {
					this.name = StringUtils.trimBlank(node.getTextContent());
					return true;
				}
			}
		} finally {
			reader.close();
		}
		// Reached when .project has no name element; name keeps its earlier value.
		return false;
	}

	/**
		<?xml version="1.0" encoding="UTF-8"?>
		<classpath>
			<!-- 源代码目录 -->
			<classpathentry kind="src" path="src" output="out/production/classes" />
			
			<!-- 测试代码目录 -->
			<classpathentry kind="src" path="test" output="out/test/classes">
				<attributes>
					<attribute name="test" value="true"/>
				</attributes>
			</classpathentry>
			
			<!-- 输出目录，在其第一级目录下查找 war 与 jar 文件 -->
			<classpathentry kind="output" path="out/production/classes"/>
			
			<!-- lib 目录 -->
			<classpathentry kind="lib" path="lib" />
		</classpath>

	 */
	protected void readClasspathXml() {
		File classpath = new File(this.dir, ".classpath");
		if(!classpath.exists()) {
			return;
		}
		
		Objects.requireTrue(classpath.exists() && classpath.isFile(), classpath);
		XMLReader reader = new XMLReader();
		try {
			Element xml = reader.getRootNode(classpath);
			NodeList nodes = xml.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if ("classpathentry".equalsIgnoreCase(node.getNodeName())) {
					String kind = reader.getAttribute(node, "kind"); // src output lib
					String output = reader.getAttribute(node, "output", ""); // out\production\classes  out\test\classes
					String path = reader.getAttribute(node, "path", ""); // 分隔符 \ 或 /
					// Nested attribute name/value pairs of this entry; only the test key is used
					// below.
					Properties attrs = this.readAttributes(reader, node);
					
					if ("src".equalsIgnoreCase(kind)) {
						// test=true sends path and output to testSrcs and testClasses; any other
						// value, or no attributes at all, sends them to srcs and classes. Both are
						// joined to the root's absolute path, so src becomes <root>/src.
						if ("true".equalsIgnoreCase(attrs.getProperty("test"))) {
							testSrcs.add(new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), path))));
							testClasses.add(new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), output))));
						} else {
							srcs.add(new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), path))));
							classes.add(new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), output))));
						}
					}
					if ("lib".equalsIgnoreCase(kind)) {
						File libfile = new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), path)));
						// A directory entry is kept as is. A jar entry contributes its parent
						// directory once, so lib/a.jar and lib/b.jar add lib a single time.
						// Entries that are neither, including missing paths, add nothing.
						if (libfile.isDirectory()) { // 如果是 lib 目录
							libs.add(libfile);
						} else if (libfile.isFile() && "jar".equalsIgnoreCase(Files.getFilenameExt(libfile.getName()))) { // 如果是 lib 里面的 jar 文件， 只添加文件的根目录
							File parent = libfile.getParentFile(); // 父目录
							if (!libs.contains(parent)) { // 新父目录则添加到数组
								libs.add(parent);
							}
						}
					}
					if ("output".equalsIgnoreCase(kind)) { // 以便查找 war 文件
						// Only the first path segment is used. For out/production/classes, leading
						// and trailing separators are trimmed, the text is split on / or \, and
						// "out" is kept, so the war and jar search starts at <root>/out.
						String[] array = StringUtils.split(StringUtils.trimBlank(path, '\\', '/'), Arrays.asList("/", "\\"), false);
						File target = new File(Files.replaceFolderSeparator(Files.joinFilepath(this.dir.getAbsolutePath(), array[0])));
						// The directory must exist, so a project whose output folder has not been
						// created yet fails here.
						Objects.requireTrue(target.exists() && target.isDirectory(), "Project target directory " + target + " not exists!");
						this.warfile = this.findWarfile(target);
						// findJarfile may set jarfile and jarSourcefile itself; its return value
						// then overwrites jarfile.
						this.jarfile = this.findJarfile(target);
					}
				}
			}
		} finally {
			reader.close();
		}
	}

	/**
	 * Searches depth-first: wars directly in dir are preferred, and only when there are none are
	 * subdirectories searched in listFiles order, returning the first hit. Among several wars in
	 * one directory, the first whose name contains the project name is chosen, otherwise the first
	 * listed.
	 */
	protected File findWarfile(File dir) { //在目录及其子目录中查找 war 文件
		File[] list = Files.notnull(dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String ext = Files.getFilenameExt(name);
				return "war".equalsIgnoreCase(ext);
			}
		}));
		if (list.length == 0) {
			list = Files.notnull(dir.listFiles());
			for (File file : list) {
				if (!file.isDirectory()) continue;
				File war = this.findWarfile(file);
				if (war != null) {
					return war;
				}
			}
			return null;
		}
		if (list.length == 1) return list[0];
		for (File file : list) { // 如果多个，取第一个名字里面包含项目名称的文件
			// With name null, nothing matches and list[0] is returned.
			if (name != null && file.getName().indexOf(name) != -1) {
				return file;
			}
		}
		return list[0];
	}

	/**
	 * Descends like findWarfile. When one directory holds several jars, each jar whose name
	 * contains the project name, ignoring case, is examined. One with "sources" in its name goes
	 * to jarSourcefile; any other becomes jarfile and the return value, with the last such match
	 * winning. With no match, the first listed jar is returned.
	 */
	protected File findJarfile(File dir) { //在目录及其子目录中查找 jar 文件，如果有多个，则选择名字里包含项目名称的非源码文件
		File[] list = Files.notnull(dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				String ext = Files.getFilenameExt(name);
				return "jar".equalsIgnoreCase(ext);
			}
		}));
		if (list.length == 0) {
			list = Files.notnull(dir.listFiles());
			for (File file : list) {
				if (!file.isDirectory()) continue;
				File jar = this.findJarfile(file);
				if (jar != null) {
					return jar;
				}
			}
			return null;
		}
		// A lone jar is returned without any name check, even if it is a sources jar.
		if (list.length == 1) return list[0];
		File first = list[0]; // 第一个文件
		for (File jarfile : list) { // 如果多个，取名字里面包含项目名称的文件，含 sources 的作为源码包
			String jarfilename = jarfile.getName();
			// Example: for name demo and files demo-1.0.jar and demo-1.0-sources.jar, the first is
			// returned and the second is stored as jarSourcefile.
			if (StringUtils.indexOfStr(jarfilename, this.name, 0, true) != -1) {
				if (StringUtils.indexOfStr(jarfilename, "sources", 0, true) == -1) {
					this.jarfile = jarfile;
					first = jarfile;
				} else {
					this.jarSourcefile = jarfile;
				}
			}
		}
		return first;
	}

	/**
	 * Collects name/value pairs from attribute elements under any attributes child of the entry; a
	 * repeated name keeps the last value. An entry without attributes gives an empty Properties,
	 * so getProperty returns null.
	 */
	protected Properties readAttributes(XMLReader reader, Node clsNode) {
		Properties attributes = new Properties();
		NodeList attributesNodeList = clsNode.getChildNodes();
		for (int i = 0; i < attributesNodeList.getLength(); i++) {
			Node attributesNode = attributesNodeList.item(i);
			if ("attributes".equalsIgnoreCase(attributesNode.getNodeName())) {
				NodeList attributeNodeList = attributesNode.getChildNodes();
				for (int j = 0; j < attributeNodeList.getLength(); j++) {
					Node attributeNode = attributeNodeList.item(j);
					if ("attribute".equalsIgnoreCase(attributeNode.getNodeName())) {
						String key = reader.getAttribute(attributeNode, "name"); // name
						String val = reader.getAttribute(attributeNode, "value"); // value
						attributes.setProperty(key, val);
					}
				}
			}
		}
		return attributes;
	}

	// 利用项目里面的项目配置文件逐层向上找项目的根目录
	protected boolean findRootDir(File dir) {
		if (dir == null) {
			return false;
		}
		// Any .iml counts, so a directory with several .iml files is still taken as the root, and
		// readIml then throws for it.
		File[] list = Files.notnull(dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return ".classpath".equals(name) ||
										".project".equals(name) ||
										name.endsWith(".iml");
			}
		}));
		// A directory holding any of these files is taken as root; else the search moves on to the
		// parent and returns false once past the filesystem root.
		if (list.length > 0) {
			this.dir = dir;
			return true;
		}
		return this.findRootDir(dir.getParentFile());
	}

	public String getName() {
		return this.name;
	}

	public File getFile() {
		return this.dir;
	}

	/**
	 * Returns the live list, so changes made by the caller also change this project.
	 */
	public List<File> getLibDirectory() {
		return this.libs;
	}

	/**
	 * 1. 非测试的 代码全路径目录.
	 * @see #getTestSourceDirectory()
	 */
	public List<File> getSourceDirectory() {
		// A copy, so changes made by the caller do not reach srcs.
		return new ArrayList<File>(srcs);
	}

	/**
	 * 2. 非测试的 classes 全路径输出目录.
	 * @see #getTestClassesDirectory() 
	 */
	public List<File> getClassesDirectory() {
		return this.classes;
	}

	/**
	 * 3. 测试的 代码的全路径目录
	 * 
	 * @see #getSourceDirectory() 
	 */
	public List<File> getTestSourceDirectory() {
		return this.testSrcs;
	}

	/**
	 * 4. 测试的 classes 的测试输出目录.
	 * @see #getClassesDirectory() 
	 */
	public List<File> getTestClassesDirectory() {
		return this.testClasses;
	}

	public File getJar() {
		return this.jarfile;
	}

	public File getSourceJar() {
		return this.jarSourcefile;
	}

	public File getWar() {
		return this.warfile;
	}

	@Override
	public String toString() {
		// The message is split on commas: indices 0 to 9 label the fields and index 10 heads the
		// output, so the message needs at least eleven parts.
		String[] array = StringUtils.split(ResourcesUtils.getCommonMessage(3), ',');
		Chars buf = new Chars(array[10]).appendLS();
		// Each label goes through StringUtils.right with width 20 and a space filler so that the
		// values line up in one column.
		buf.append(StringUtils.right(array[0], 20, Charset.NAME, ' ')).append(name).appendLS();
		buf.append(StringUtils.right(array[1], 20, Charset.NAME, ' ')).append(dir).appendLS();

		buf.append(StringUtils.right(array[2], 20, Charset.NAME, ' ')).append(StringUtils.toString(srcs)).appendLS();
		buf.append(StringUtils.right(array[3], 20, Charset.NAME, ' ')).append(StringUtils.toString(classes)).appendLS();

		buf.append(StringUtils.right(array[4], 20, Charset.NAME, ' ')).append(StringUtils.toString(testSrcs)).appendLS();
		buf.append(StringUtils.right(array[5], 20, Charset.NAME, ' ')).append(StringUtils.toString(testClasses)).appendLS();

		buf.append(StringUtils.right(array[6], 20, Charset.NAME, ' ')).append(StringUtils.toString(libs)).appendLS();

		buf.append(StringUtils.right(array[7], 20, Charset.NAME, ' ')).append(warfile).appendLS();
		buf.append(StringUtils.right(array[8], 20, Charset.NAME, ' ')).append(jarfile).appendLS();
		buf.append(StringUtils.right(array[9], 20, Charset.NAME, ' ')).append(jarSourcefile).appendLS();
		buf.append("]");
		return buf.toString();
	}
}
