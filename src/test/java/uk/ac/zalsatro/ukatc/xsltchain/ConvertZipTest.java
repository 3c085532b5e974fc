/*
 * Tests ConvertZip from main down to its helpers, over a zip package whose scripts folder is given
 * as the base URL. Converter looks up each XML entry's version in map.txt and runs the chain from
 * table.txt up to the target version. Entries already at that version and binary entries are
 * copied byte for byte. Failures show as TransformerException when Converter is called directly,
 * and as exit status 1 when main runs in a separate JVM.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipFile;

import javax.xml.transform.TransformerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertZipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File scripts;

	@Before
	public void setUp() throws Exception {
		scripts = scripts(tmp.newFolder("scripts"));
		// The base URL is static state, so it is set before every test.
		ConvertZip.setBaseURL(scripts.toURI().toString());
	}

	@After
	public void tearDown() {
		// Removes the BASE_URL system property after each test so no value carries into later
		// tests.
		System.clearProperty("BASE_URL");
	}

	/**
	 * Puts the fixed options first and then the extras; for example args(in, "--debug") gives 11
	 * strings.
	 */
	private String[] args(File in, String... more) {
		String[] base = { "--input", in.getPath(), "--version", "Cycle3", "--table", "table.txt", "--map", "map.txt" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	@Test
	public void mainUpgradesPackageAndDebugListsStylesheetsInOrder() throws Exception {
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("10"));
		File out = new File(tmp.getRoot(), "out.zip");
		String printed = stdout(() -> ConvertZip.main(args(in, "--output", out.getPath(), "--debug")));
		// (?s) lets dot match newlines, so the listing may span lines but s12.xsl must come before
		// s23.xsl.
		assertTrue(printed, printed.matches("(?s).*Translations to be applied.*s12\\.xsl\\s+s23\\.xsl.*"));
		// Revision 10 maps to Cycle1, and two steps bring it to revision 14, which is Cycle3.
		assertEquals("14", new AlmaPckg(out.getPath()).getVersion("ObsProject.xml"));
	}

	@Test
	public void mainWithoutOutputPrintsTranslatedAndCopiedFiles() throws Exception {
		// The SchedBlock copy is already at revision 14, which is Cycle3, so it must appear in the
		// output unchanged.
		String copied = obsProject("14").replace("ObsProject", "SchedBlock");
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("10"), "SchedBlock.xml", copied);
		String printed = stdout(() -> ConvertZip.main(args(in)));
		// Without --output the translated and copied contents go to standard output.
		assertTrue(printed, printed.contains("schemaVersion=\"14\"/>"));
		assertTrue(printed, printed.contains(copied));
	}

	@Test
	public void helpMissingOptionsAndFailedConversionsExitWithStatusOne() throws Exception {
		File rc = write(tmp.getRoot(), "convertrc", "BASE_URL=" + scripts.toURI());
		// Both the rc file and -DBASE_URL are given to the child JVM, since the base URL set in
		// this JVM does not reach it.
		String[] options = { "-Dconvertrc=" + rc.getPath(), "-DBASE_URL=" + scripts.toURI() };
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("10"));
		// The three runs are --help, a missing --version, and Cycle9, which has no path in the
		// table.
		String[][] runs = { { "--help" }, { "--input", "in.zip" }, { "--input", in.getPath(), "--version", "Cycle9", "--table", "table.txt", "--map", "map.txt" } };
		// Each expected string is paired by index with one of the runs.
		String[] expected = { "->Loaded properties from " + rc.getPath() + " supplied by system property convertrc",
				"Error: version (Output version name) not set.", "Problem trying to convert project" };
		for (int i = 0; i < runs.length; i++) {
			String printed = run(1, options, ConvertZip.class, runs[i]);
			assertTrue(printed, printed.contains(expected[i]));
		}
	}

	@Test
	public void converterTranslatesCopiesAtVersionAndKeepsBinaries() throws Exception {
		// The SchedBlock is padded past 9000 characters, and the pdf holds the bytes 0..127, then
		// -128..-1, then 0..43 (300 in all), so a byte-for-byte comparison catches any truncation
		// or any text decoding of binary data.
		StringBuilder big = new StringBuilder("<?xml version=\"1.0\"?><SchedBlock xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:type=\"sbl:SchedBlock\" schemaVersion=\"14\">");
		while (big.length() < 9000)
			big.append("<name>block</name>\n");
		byte[] sched = big.append("</SchedBlock>").toString().getBytes(StandardCharsets.UTF_8);
		byte[] pdf = new byte[300];
		for (int i = 0; i < pdf.length; i++)
			pdf[i] = (byte) i;
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("10"), "SchedBlock.xml", sched, "a.pdf", pdf);
		File out = new File(tmp.getRoot(), "out.zip");
		// Called directly, so errors surface as exceptions instead of an exit status.
		stdout(() -> ConvertZip.Converter(in.getPath(), "map.txt", "table.txt", "Cycle3", out.getPath()));
		assertEquals("14", new AlmaPckg(out.getPath()).getVersion("ObsProject.xml"));
		try (ZipFile z = new ZipFile(out)) {
			// Exactly three entries, so nothing is dropped or added.
			assertEquals(3, z.size());
			assertArrayEquals(sched, bytes(z.getInputStream(z.getEntry("SchedBlock.xml"))));
			assertArrayEquals(pdf, bytes(z.getInputStream(z.getEntry("a.pdf"))));
		}
	}

	@Test
	public void converterThrowsForAFileWithNoPathToTheVersion() throws Exception {
		// The project is already at revision 14 (Cycle3), and the table only steps forward, so
		// going to Cycle1 has no path.
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("14"));
		String out = new File(tmp.getRoot(), "out.zip").getPath();
		assertThrows(TransformerException.class,
				() -> stdout(() -> ConvertZip.Converter(in.getPath(), "map.txt", "table.txt", "Cycle1", out)));
	}

	@Test
	public void converterThrowsWhenTheMapOrTableCannotBeRead() throws Exception {
		File in = zip(tmp.newFile("in.zip"), "ObsProject.xml", obsProject("10"));
		String out = new File(tmp.getRoot(), "out.zip").getPath();
		// Either file being unreadable is reported as a TransformerException whose cause is
		// FileNotFoundException.
		String[][] mapAndTable = { { "nomap.txt", "table.txt" }, { "map.txt", "notable.txt" } };
		for (String[] names : mapAndTable) {
			TransformerException e = assertThrows(TransformerException.class,
					() -> stdout(() -> ConvertZip.Converter(in.getPath(), names[0], names[1], "Cycle3", out)));
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void versionFromMapMatchesWholeRevisionsInTheList() {
		// versionMap is a static field filled here by hand, so getVersionFromMap can be tested
		// without reading map.txt.
		ConvertZip.versionMap = new HashMap<String, String>();
		ConvertZip.versionMap.put("Cycle1", "9,10");
		ConvertZip.versionMap.put("Cycle2", "12");
		assertEquals("Cycle1", ConvertZip.getVersionFromMap("10"));
		assertEquals("Cycle2", ConvertZip.getVersionFromMap("12"));
		// "1" is not a whole item of any list even though "10" contains it, so the lookup returns
		// "0".
		assertEquals("0", ConvertZip.getVersionFromMap("1"));
	}
}
