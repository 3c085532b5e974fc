/*
 * Checks where ApplicationProperties loads defaults from for a tool name. A file in the home
 * folder overrides the same key from the working folder, keys found only in the working folder
 * survive, and a file named by the system property "<name>rc" must exist.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.write;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The snapshot is taken when each test instance is built, so restore undoes the user.dir,
	 * user.home and rc properties a test sets.
	 */
	private final Properties saved = (Properties) System.getProperties().clone();

	@After
	public void restore() {
		System.setProperties(saved);
	}

	@Test
	public void homeFileWinsOverWorkingDirectoryFile() throws Exception {
		File cwd = tmp.newFolder("cwd");
		File home = tmp.newFolder("home");
		write(cwd, "xsltcl_toolrc", "include = /pkg/cwd\nonly_cwd = kept\n");
		write(home, ".xsltcl_toolrc", "include = /pkg/home\n");
		System.setProperty("user.dir", cwd.getPath());
		System.setProperty("user.home", home.getPath());
		// The working-folder file is "xsltcl_toolrc" and the home file is ".xsltcl_toolrc"; both
		// define include, and only the home value is expected back.
		ApplicationProperties ap = new ApplicationProperties("xsltcl_tool");
		ap.load_defaults();
		assertEquals("/pkg/home", ap.getProperty("include"));
		assertEquals("kept", ap.getProperty("only_cwd"));
	}

	@Test
	public void missingFileNamedBySystemPropertyThrows() {
		// When the system property points at a file that does not exist, load_defaults throws
		// FileNotFoundException and does not fall back to other locations.
		System.setProperty("xsltcl_toolrc", new File(tmp.getRoot(), "missing").getPath());
		assertThrows(FileNotFoundException.class, () -> new ApplicationProperties("xsltcl_tool").load_defaults());
	}
}
