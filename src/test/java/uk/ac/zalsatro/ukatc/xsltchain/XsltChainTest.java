/*
 * Checks how XsltChain turns a version table into the shortest list of stylesheets between two
 * versions, keeping a separate graph for each XSD type. Table lines are "xsd from to script", or
 * "from to script" when the XSD is given with the stream. Lines starting with # or missing a
 * script are skipped. No path, an unknown XSD or an unknown version throws XsltChainException,
 * while hasTranslation answers false in those cases.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XsltChainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testXChainTranslatorAppliesTheFewestStepChainSkipsBadLinesAndReportsNoChain() throws Exception {
		File dir = tmp.getRoot();
		String b = write(dir, "b.xsl", wrap("b")).getPath();
		String c = write(dir, "c.xsl", wrap("c")).getPath();
		String direct = write(dir, "direct.xsl", wrap("direct")).getPath();
		// "V1 V3" with no script is skipped, and the direct one-step V1 to V3 line wins over the
		// two steps b then c.
		File table = write(dir, "versions.txt", "V1 V2 " + b + "\nV2 V3 " + c + "\nV1 V3\nV1 V3 " + direct + "\n");
		String xml = write(dir, "in.xml", "<doc/>").getPath();
		assertTrue(stdout(() -> TestXChainTranslator.main(new String[] { table.getPath(), "V1", "V3", xml }))
				.endsWith("<direct><doc/></direct>"));
		// From V2 to V2 no stylesheet runs and the document comes out as it went in.
		assertTrue(stdout(() -> TestXChainTranslator.main(new String[] { table.getPath(), "V2", "V2", xml }))
				.endsWith("<doc/>"));
		// There is no reverse path, so the run ends with status 1 and prints the versions it could
		// not join.
		assertTrue(run(1, new String[0], TestXChainTranslator.class, table.getPath(), "V3", "V1", xml)
				.contains("No chain of transforms from V3 to V1"));
	}

	private static XsltChain chain(String table) {
		XsltChain xc = new XsltChain();
		// Without an XSD argument, each table line must begin with the XSD name.
		xc.addTranslatorsFromStream(new ByteArrayInputStream(table.getBytes(StandardCharsets.UTF_8)));
		return xc;
	}

	@Test
	public void eachXsdHasItsOwnGraphAndTheShortestListIsTaken() {
		// C1 to C4 has p12,p24 in two steps against p12,p23,p34 in three, so the two-step list is
		// chosen.
		XsltChain xc = chain("#SchedBlock C2 C3 comment.xsl\nObsProject C1 C2 p12.xsl\nObsProject C2 C3 p23.xsl\n"
				+ "ObsProject C3 C4 p34.xsl\nObsProject C2 C4 p24.xsl\nSchedBlock C1 C2 s12.xsl\nSchedBlock C2 C3\n");
		assertEquals(Arrays.asList("p12.xsl", "p24.xsl"), xc.getTranslationList("ObsProject", "C1", "C4"));
		assertEquals(Collections.singletonList("s12.xsl"), xc.getTranslationList("SchedBlock", "C1", "C2"));
		assertTrue(xc.getTranslationList("ObsProject", "C2", "C2").isEmpty());
		// "SchedBlock C2 C3" lacks a script and is skipped; the line starting with # is a comment,
		// so "#SchedBlock" is never an XSD either.
		assertFalse(xc.hasTranslation("SchedBlock", "C2", "C3"));
		assertFalse(xc.hasTranslation("#SchedBlock", "C2", "C3"));
		// This overload takes the XSD as an argument, so its lines carry only from, to and script.
		xc.addTranslatorsFromStream("ObsAttachment", new ByteArrayInputStream("A1 A2 a12.xsl\n".getBytes(StandardCharsets.UTF_8)));
		assertEquals(Collections.singletonList("a12.xsl"), xc.getTranslationList("ObsAttachment", "A1", "A2"));
	}

	@Test
	public void unknownXsdAndVersionsWithNoPathHaveNoTranslation() {
		XsltChain xc = chain("ObsProject C1 C2 p12.xsl\n");
		// Throws for an unknown XSD, for a step against the table's direction, and for a version
		// not in the table.
		assertThrows(XsltChainException.class, () -> xc.getTranslationList("SchedBlock", "C1", "C2"));
		assertThrows(XsltChainException.class, () -> xc.getTranslationList("ObsProject", "C2", "C1"));
		assertThrows(XsltChainException.class, () -> xc.getTranslationList("ObsProject", "C0", "C2"));
		// hasTranslation returns false for the same cases instead of throwing.
		assertFalse(xc.hasTranslation("SchedBlock", "C1", "C2"));
		assertFalse(xc.hasTranslation("ObsProject", "C2", "C1"));
		assertTrue(xc.hasTranslation("ObsProject", "C1", "C2"));
	}
}
