/*
 * Builds small zip packages in a temporary folder and checks how the package reader reports their
 * entries. The checks go through the printed listing of TestAlmaPckg.main and through direct
 * AlmaPckg lookups by entry name.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlmaPckgTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testAlmaPckgPrintsTypeAndVersionOfEachEntry() throws Exception {
		// Here the version sits on datamodelVersion of a child entity rather than on a root
		// schemaVersion, and the expected "[12]" shows the reader finds it there.
		String sched = "<SchedBlock xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"sbl:SchedBlock\">"
				+ "<SchedBlockEntity datamodelVersion=\"12\"/></SchedBlock>";
		File zip = zip(tmp.newFile("p.zip"), "ObsProject.xml", obsProject("10"), "dir/SchedBlock.xml", sched,
				"a.pdf", new byte[] { 1, 2, 3 });
		String printed = stdout(() -> TestAlmaPckg.main(new String[] { zip.getPath() }));
		assertTrue(printed, printed.contains("ObsProject.xml (ObsProject) [10]"));
		assertTrue(printed, printed.contains("dir/SchedBlock.xml (SchedBlock) [12]"));
		// Entries that are not XML are listed as binary with version 0.
		assertTrue(printed, printed.contains("a.pdf (binary) [0]"));
	}

	@Test
	public void anEntryThatIsNotXmlIsKeptWithoutTypeOrVersion() throws Exception {
		File zip = zip(tmp.newFile("p.zip"), "notes.txt", "plain notes", "ObsProject.xml", obsProject("10"));
		AlmaPckg alma = new AlmaPckg(zip.getPath());
		// A text entry that does not parse as XML has no XSD type, and the XML entry beside it is
		// still read normally.
		assertNull(alma.getXSD("notes.txt"));
		assertEquals("10", alma.getVersion("ObsProject.xml"));
	}
}
