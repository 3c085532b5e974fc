/*
 * Checks that ChainTranslator applies its stylesheets one after another, each taking the previous
 * result as input. Stylesheets can come from file paths, URLs or streams. The tests cover
 * file-to-file and stream-to-stream conversion, reset, and resolution of includes through a
 * factory passed to the constructor.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChainTranslatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void testChainTranslatorAppliesStylesheetsInTheOrderGiven() throws Exception {
		String xml = write(tmp.getRoot(), "in.xml", "<doc/>").getPath();
		String a = write(tmp.getRoot(), "a.xsl", wrap("a")).getPath();
		String b = write(tmp.getRoot(), "b.xsl", wrap("b")).getPath();
		// Each stylesheet wraps the whole document, so a then b yields <b><a><doc/></a></b> and
		// the reverse order nests the other way; endsWith skips any XML declaration written first.
		assertTrue(stdout(() -> TestChainTranslator.main(new String[] { xml, a, b })).endsWith("<b><a><doc/></a></b>"));
		assertTrue(stdout(() -> TestChainTranslator.main(new String[] { xml, b, a })).endsWith("<a><b><doc/></b></a>"));
	}

	@Test
	public void filtersFromUrlsChainFileToFileAndResetEmptiesTheChain() throws Exception {
		ChainTranslator ct = new ChainTranslator();
		// Two filters are added from file URLs in one call, and the count shows both were kept.
		ct.AddFilters(new URL[] { write(tmp.getRoot(), "a.xsl", wrap("a")).toURI().toURL(),
				write(tmp.getRoot(), "b.xsl", wrap("b")).toURI().toURL() });
		assertEquals(2, ct.GetNFilters());
		File out = new File(tmp.getRoot(), "out.xml");
		ct.Convert(write(tmp.getRoot(), "in.xml", "<doc/>"), out);
		assertTrue(read(out).endsWith("<b><a><doc/></a></b>"));
		// After reset the chain is empty, so filters from one conversion do not carry into the
		// next.
		ct.reset();
		assertEquals(0, ct.GetNFilters());
	}

	@Test
	public void usesTheGivenFactoryToResolveIncludes() throws Exception {
		TransformerFactory factory = TransformerFactory.newInstance();
		// The resolver serves an in-memory stylesheet for the href "memory:inc.xsl" and returns
		// null for anything else.
		factory.setURIResolver((href, base) -> "memory:inc.xsl".equals(href)
				? new StreamSource(new StringReader(XSL + "<xsl:template match=\"/\"><included/></xsl:template></xsl:stylesheet>"))
				: null);
		// The include can only be found through this factory's resolver, so the expected
		// <included/> output proves the chain compiles its filters with the factory it was given.
		ChainTranslator ct = new ChainTranslator(factory);
		ct.AddFilter(new ByteArrayInputStream((XSL + "<xsl:include href=\"memory:inc.xsl\"/></xsl:stylesheet>")
				.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Stream-to-stream conversion with a single filter whose only template comes from the
		// included sheet.
		ct.Convert(new ByteArrayInputStream("<doc/>".getBytes(StandardCharsets.UTF_8)), out);
		assertTrue(out.toString("UTF-8").endsWith("<included/>"));
	}
}
