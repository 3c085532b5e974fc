package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Documents, stylesheets, files and captured output shared by the tests. */
class Fixtures {

	interface Call {
		void run() throws Exception;
	}

	static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">";

	/** A stylesheet that wraps the whole document in an element of the given name. */
	static String wrap(String name) {
		return XSL + "<xsl:template match=\"/\"><" + name + "><xsl:copy-of select=\".\"/></" + name
				+ "></xsl:template></xsl:stylesheet>";
	}

	/** A stylesheet that copies the document and sets its schemaVersion to rev. */
	static String setVersion(String rev) {
		return XSL + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/>"
				+ "</xsl:copy></xsl:template><xsl:template match=\"@schemaVersion\">"
				+ "<xsl:attribute name=\"schemaVersion\">" + rev + "</xsl:attribute></xsl:template></xsl:stylesheet>";
	}

	/** An ObsProject document at the given schemaVersion, written as the serializer writes it. */
	static String obsProject(String rev) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ObsProject xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:type=\"prj:ObsProject\" schemaVersion=\"" + rev + "\"/>";
	}

	/** A scripts folder as the server holds it: table, map and two steps from Cycle1 to Cycle3. */
	static File scripts(File dir) throws IOException {
		write(dir, "table.txt", "# xsd from to script\nObsProject Cycle1 Cycle2 s12.xsl\nObsProject Cycle2 Cycle3 s23.xsl\n");
		write(dir, "map.txt", "# version revisions\nCycle1 9,10\nCycle2 12\nCycle3 14\n");
		write(dir, "s12.xsl", setVersion("12"));
		write(dir, "s23.xsl", setVersion("14"));
		return dir;
	}

	static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static byte[] bytes(InputStream is) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		for (int b; (b = is.read()) != -1;)
			buf.write(b);
		return buf.toByteArray();
	}

	/** Writes a zip of the given entries, a name followed by its bytes. */
	static File zip(File f, Object... namesAndData) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < namesAndData.length; i += 2) {
				zos.putNextEntry(new ZipEntry((String) namesAndData[i]));
				Object data = namesAndData[i + 1];
				zos.write(data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data);
				zos.closeEntry();
			}
		}
		return f;
	}

	/** Runs main of cls in a new JVM with the given options, asserts its exit status and returns all it printed. */
	static String run(int status, String[] options, Class<?> cls, String... args) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		pb.command().addAll(Arrays.asList(options));
		pb.command().add("-cp");
		pb.command().add(new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		pb.command().add(cls.getName());
		pb.command().addAll(Arrays.asList(args));
		Process p = pb.redirectErrorStream(true).start();
		String printed;
		try (InputStream is = p.getInputStream()) {
			printed = new String(bytes(is), StandardCharsets.UTF_8);
		}
		assertEquals(printed, status, p.waitFor());
		return printed;
	}

	/** What call prints to System.out. */
	static String stdout(Call call) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			call.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}
}
