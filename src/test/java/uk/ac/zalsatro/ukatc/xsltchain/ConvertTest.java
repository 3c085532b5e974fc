/*
 * Runs Convert.main against a scripts folder in a temporary directory and checks the converted
 * output. The rc file named by the convertrc system property sets BASE_URL to that folder, and
 * relative table, script and input names resolve against it. Failure cases run in a separate JVM
 * so the exit status can be checked.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File out;

	/** A convertrc whose BASE_URL holds a table with relative script names and the input. */
	@Before
	public void setUp() throws Exception {
		// The folder holds table.txt, map.txt and the two stylesheets s12.xsl and s23.xsl.
		File scripts = scripts(tmp.newFolder("scripts"));
		write(scripts, "in.xml", obsProject("10"));
		// BASE_URL is the folder's file URI, so "table.txt" and "in.xml" in the arguments resolve
		// inside it.
		File rc = write(tmp.getRoot(), "convertrc", "BASE_URL=" + scripts.toURI());
		// Set for each test and cleared in tearDown.
		System.setProperty("convertrc", rc.getPath());
		out = new File(tmp.getRoot(), "out.xml");
	}

	@After
	public void tearDown() {
		System.clearProperty("convertrc");
	}

	private void convert(String outVer) throws Exception {
		stdout(() -> Convert.main(new String[] { "--xsd", "ObsProject", "--in_ver", "Cycle1", "--out_ver", outVer,
				"--versiontable", "table.txt", "--input", "in.xml", "--output", out.getPath() }));
	}

	@Test
	public void mainResolvesScriptsAgainstBaseUrlAndRunsBothSteps() throws Exception {
		// Cycle1 to Cycle3 runs s12.xsl and then s23.xsl, which set schemaVersion to 12 and then
		// 14, so the output equals obsProject("14") character for character.
		convert("Cycle3");
		assertEquals(obsProject("14"), read(out));
	}

	@Test
	public void aMissingRcFileTableOrScriptEndsTheRunWithStatusOne() throws Exception {
		// A table whose only step names a script that does not exist.
		write(new File(tmp.getRoot(), "scripts"), "broken.txt", "ObsProject Cycle1 Cycle2 nosuch.xsl\n");
		String rc = System.getProperty("convertrc");
		// The three cases are a missing rc file, a missing table and a missing script; each must
		// end with status 1.
		String[][] rcAndTable = { { "missingrc", "broken.txt" }, { rc, "notable.txt" }, { rc, "broken.txt" } };
		for (String[] names : rcAndTable) {
			// A separate JVM is needed because the failure ends the process; -Dconvertrc chooses
			// the rc file for that run.
			String printed = run(1, new String[] { "-Dconvertrc=" + names[0] }, Convert.class, "--xsd", "ObsProject",
					"--in_ver", "Cycle1", "--out_ver", "Cycle2", "--versiontable", names[1], "--input", "in.xml");
			assertTrue(printed, printed.contains("FileNotFoundException"));
			// The exception is printed by name, and no uncaught-exception trace reaches the
			// output.
			assertFalse(printed, printed.contains("Exception in thread"));
		}
	}

	@Test
	public void sameVersionLeavesTheDocumentUnchanged() throws Exception {
		// With equal input and output versions the chain has no steps, and the document is written
		// back unchanged.
		convert("Cycle1");
		assertEquals(obsProject("10"), read(out));
	}
}
