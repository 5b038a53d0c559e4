/*
 * Tests JavaProject against IntelliJ and Eclipse layouts built in fresh temporary folders. They
 * check the reported name, source, classes and lib directories, jar, source jar and war files, the
 * toString layout, the root lookup and the exceptions thrown for bad layouts.
 */
package icu.etl.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JavaProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 写文件，先建父目录 */
	private File write(File dir, String path, String text) throws IOException {
		File file = new File(dir, path);
		// Parent directories are created so that nested paths like "out/demo.jar" can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** IntelliJ 模块 demo.iml */
	private File intellij() throws IOException {
		File dir = tmp.newFolder("demo");
		// Folder URLs use $MODULE_DIR$; the test source is marked by isTestSource, and out is
		// declared as excluded.
		write(dir, "demo.iml", "<module><component><content url=\"file://$MODULE_DIR$\">" //
				+ "<sourceFolder url=\"file://$MODULE_DIR$/src\" isTestSource=\"false\"/>" //
				+ "<sourceFolder url=\"file://$MODULE_DIR$/test\" isTestSource=\"true\"/>" //
				+ "<sourceFolder url=\"file://$MODULE_DIR$/res\" type=\"java-resource\"/>" //
				+ "<excludeFolder url=\"file://$MODULE_DIR$/out\"/>" //
				+ "</content></component></module>");
		// Empty files are enough, because only their names and locations are checked.
		write(dir, "out/demo.jar", "");
		write(dir, "out/demo-sources.jar", "");
		return dir;
	}

	/** 同时含有 .project .classpath 与 module.iml 的 Eclipse 项目 */
	private File eclipse() throws IOException {
		File dir = tmp.newFolder("eclipse");
		// The name carries spaces, which readsEclipseProject expects trimmed to "app".
		write(dir, ".project", "<projectDescription><name> app </name></projectDescription>");
		// The test entry's output uses backslashes, yet it is expected back as out/test/classes.
		write(dir, ".classpath", "<classpath>" //
				+ "<classpathentry kind=\"src\" path=\"src\" output=\"out/production/classes\"/>" //
				+ "<classpathentry kind=\"src\" path=\"test\" output=\"out\\test\\classes\">" //
				+ "<attributes><attribute name=\"test\" value=\"true\"/></attributes></classpathentry>" //
				+ "<classpathentry kind=\"lib\" path=\"lib\"/>" //
				+ "<classpathentry kind=\"lib\" path=\"ext/a.jar\"/>" //
				+ "<classpathentry kind=\"output\" path=\"/out/production/classes\"/>" //
				+ "</classpath>");
		write(dir, "module.iml", "<module/>");
		new File(dir, "lib").mkdirs();
		write(dir, "ext/a.jar", "");
		write(dir, "out/dist/app.war", "");
		// zlib.jar sits beside app-1.0.jar, so the jar lookup must pick app-1.0.jar, as
		// readsEclipseProject asserts.
		write(dir, "out/zlib.jar", "");
		write(dir, "out/app-1.0.jar", "");
		write(dir, "out/app-1.0-sources.jar", "");
		return dir;
	}

	private static void assertFiles(File dir, Object actual, String... paths) {
		File[] files = new File[paths.length];
		for (int i = 0; i < paths.length; i++) {
			files[i] = new File(dir, paths[i]);
		}
		// Expects exactly the given paths under dir, in the given order.
		assertEquals(Arrays.asList(files), actual);
	}

	@Test
	public void readsIntellijModule() throws IOException {
		File dir = intellij();
		JavaProject p = new JavaProject(dir);
		assertEquals("demo", p.getName());
		assertFiles(dir, p.getSourceDirectory(), "src");
		assertFiles(dir, p.getTestSourceDirectory(), "test");
		// Neither classes folder is named in demo.iml; both are expected under the excluded out
		// folder.
		assertFiles(dir, p.getClassesDirectory(), "out/classes");
		assertFiles(dir, p.getTestClassesDirectory(), "out/test-classes");
		assertEquals(new File(dir, "out/demo.jar"), p.getJar());
		assertEquals(new File(dir, "out/demo-sources.jar"), p.getSourceJar());
		assertNull(p.getWar());
	}

	@Test
	public void readsEclipseProject() throws IOException {
		File dir = eclipse();
		JavaProject p = new JavaProject(dir);
		// While module.iml is present, the name comes from it rather than from .project.
		assertEquals("module", p.getName());
		assertFiles(dir, p.getSourceDirectory(), "src");
		assertFiles(dir, p.getClassesDirectory(), "out/production/classes");
		assertFiles(dir, p.getTestSourceDirectory(), "test");
		assertFiles(dir, p.getTestClassesDirectory(), "out/test/classes");
		// Both lib entries become directories: lib itself and ext, the folder holding a.jar.
		assertFiles(dir, p.getLibDirectory(), "lib", "ext");
		assertEquals(new File(dir, "out/dist/app.war"), p.getWar());
		assertEquals(new File(dir, "out/app-1.0.jar"), p.getJar());
		assertEquals(new File(dir, "out/app-1.0-sources.jar"), p.getSourceJar());
		assertTrue(new File(dir, "module.iml").delete());
		// With module.iml deleted, the name falls back to the trimmed .project name.
		assertEquals("app", new JavaProject(dir).getName());
	}

	@Test
	public void describes() throws IOException {
		File dir = intellij();
		String text = new JavaProject(dir).toString();
		String ls = System.getProperty("line.separator");
		// Every label is right-aligned to 18 characters, so Name gets 14 leading spaces, and every
		// line ends with the platform separator.
		assertTrue(text, text.startsWith("JavaProject [" + ls + "              Name: demo" + ls));
		assertTrue(text, text.contains("            Source: [" + new File(dir, "src") + "]" + ls));
		assertTrue(text, text.contains("               War: null" + ls));
		assertTrue(text, text.endsWith("        Source jar: " + new File(dir, "out/demo-sources.jar") + ls + "]"));
	}

	@Test
	public void findsOwnProject() {
		JavaProject p = new JavaProject();
		// The no-arg constructor uses the working directory, so this test must run from a project
		// root that has src/main/java.
		assertEquals(new File("").getAbsoluteFile(), p.getFile());
		assertEquals(new File("src/main/java").getAbsoluteFile(), p.getSourceDirectory().get(0));
	}

	@Test
	public void findsRootHoldingAllConfigFiles() throws IOException {
		File dir = eclipse();
		JavaProject p = new JavaProject(intellij());
		// Starting inside out/dist, the lookup climbs to the folder holding the config files and
		// makes it the project's file, replacing the intellij folder the project was built with.
		assertTrue(p.findRootDir(new File(dir, "out/dist")));
		assertEquals(dir, p.getFile());
	}

	@Test
	public void rejectsBadProjects() throws IOException {
		File dir = tmp.newFolder("bad");
		assertFails(IllegalArgumentException.class, new File(dir, "none"), "none");
		write(dir, "a.iml", "<module/>");
		write(dir, "b.iml", "<module/>");
		// Two .iml files in one folder must fail with UnsupportedOperationException naming the
		// folder.
		assertFails(UnsupportedOperationException.class, dir, dir.getAbsolutePath());
		write(dir, ".classpath", "<classpath><classpathentry kind=\"output\" path=\"bin/classes\"/></classpath>");
		// The declared output folder does not exist, and the message must contain the path of bin.
		assertFails(IllegalArgumentException.class, dir, new File(dir, "bin").getPath());
		write(dir, ".classpath", "<classpath>");
		// Truncated XML must fail with a plain RuntimeException that mentions .classpath.
		assertFails(RuntimeException.class, dir, ".classpath");
	}

	private static void assertFails(Class<? extends Exception> type, File dir, String message) {
		try {
			new JavaProject(dir);
			fail(dir.getPath());
		} catch (RuntimeException e) {
			assertEquals(type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
