/*
 * Checks that the reader turns a config file into one word list per line, dropping comment lines,
 * blank lines and trailing comments, and keeping a double-quoted phrase as a single word without
 * its quotes.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleConfigFileReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void linesOfWordsWithoutCommentsOrBlankLines() throws Exception {
		File f = tmp.newFile("config");
		Files.write(f.toPath(), "# a comment\ninclude /pkg/include\n\nversion 1.2-rc \"two words\" # trailing\n".getBytes("UTF-8"));
		// TokenizeAll returns a raw List, so the check rests on List equality between nested
		// lists.
		List lines = new SimpleConfigFileReader(f).TokenizeAll();
		assertEquals(Arrays.asList(Arrays.asList("include", "/pkg/include"),
				Arrays.asList("version", "1.2-rc", "two words")), lines);
	}
}
