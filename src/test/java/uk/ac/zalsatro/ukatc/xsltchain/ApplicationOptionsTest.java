/*
 * Checks command-line parsing against a fixed option set: short and long forms, attached and
 * separate values, flags without values, and plain words collected as arguments. It also covers
 * the exceptions for bad input and the message VerifyOpt prints for a required option that was not
 * given.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static uk.ac.zalsatro.ukatc.xsltchain.Fixtures.stdout;

import java.util.Arrays;

import org.junit.Test;

public class ApplicationOptionsTest {

	/**
	 * Options i, o, v and t take a value and d is a flag; only input has a description, which is
	 * what VerifyOpt quotes in its error message.
	 */
	private static ApplicationOptions options() {
		ApplicationOptions ao = new ApplicationOptions();
		ao.AddOption("i", "input", true, "Input filename");
		ao.AddOption("o", "output", true);
		ao.AddOption("v", "version", true);
		ao.AddOption("t", "table", true);
		ao.AddOption("d", "debug", false);
		return ao;
	}

	@Test
	public void shortAttachedLongAndFlagOptionsAndArguments() {
		ApplicationOptions ao = options();
		// Covers every value form: "-i in.zip" separate, "-oout.zip" attached, "--version=Cycle3"
		// with equals, "--table t.txt" separate, and "first" and "second" as plain words between
		// options.
		ao.ParseArgs(new String[] { "-i", "in.zip", "first", "-oout.zip", "--version=Cycle3", "--table", "t.txt",
				"-d", "second" });
		assertEquals("in.zip", ao.getOpt("input"));
		assertEquals("out.zip", ao.getOpt("output"));
		assertEquals("Cycle3", ao.getOpt("version"));
		assertEquals("t.txt", ao.getOpt("table"));
		assertTrue(ao.hasOpt("debug"));
		// A flag is present but has no value, so hasOpt is true while getOpt gives null.
		assertNull(ao.getOpt("debug"));
		// Words that are not options keep their order in the arguments list.
		assertEquals(Arrays.asList("first", "second"), ao.arguments);
	}

	@Test
	public void unknownOptionsAndMissingValuesThrow() {
		assertThrows(ApplicationOptionsException.class, () -> options().ParseArgs(new String[] { "-x" }));
		assertThrows(ApplicationOptionsException.class, () -> options().ParseArgs(new String[] { "--unknown=1" }));
		assertThrows(ApplicationOptionsException.class, () -> options().ParseArgs(new String[] { "--input" }));
		// "-d" is not taken as the value of "-i", so "-i" counts as missing its value and parsing
		// throws.
		assertThrows(ApplicationOptionsException.class, () -> options().ParseArgs(new String[] { "-i", "-d" }));
	}

	@Test
	public void verifyOptReportsAMissingOption() throws Exception {
		ApplicationOptions ao = options();
		ao.ParseArgs(new String[] { "--output", "o" });
		assertTrue(ao.VerifyOpt("output"));
		// The message names the long option and its description and ends in a newline; VerifyOpt
		// returns false instead of throwing.
		assertEquals("Error: input (Input filename) not set.\n", stdout(() -> assertFalse(ao.VerifyOpt("input"))));
	}
}
