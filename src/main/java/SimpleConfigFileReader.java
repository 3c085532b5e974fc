import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class SimpleConfigFileReader {
	StreamTokenizer st;
	List tokens;
	List tok_line;
	
	SimpleConfigFileReader(File f) throws FileNotFoundException {
		Reader r = new BufferedReader(new FileReader(f));
		st = new StreamTokenizer(r);
		basicSetup();
	}
			
	SimpleConfigFileReader(URL u) throws IOException {
		InputStream is = u.openStream();
		Reader r = new BufferedReader(new InputStreamReader(is));
		st = new StreamTokenizer(r);
		basicSetup();
	}

	 /**
	  * '#' starts a comment to end of line. Digits, '-' and '.' are made ordinary before being
	  * made word characters, which turns off number parsing for them, so "1.2-rc" comes back as
	  * one word.
	  */
	 void basicSetup() {
		// ordinary char = not parsed in any particular way.
		st.commentChar('#');
		st.ordinaryChar('/');
		st.eolIsSignificant(true);
		// take numeric chars as normal chars, otherwise they interfere with the wordChars definitiomn.
		st.ordinaryChars('0','9');
		st.ordinaryChar('-');
		st.ordinaryChar('.');
		// wordchars take all alphanumerical chars, plus / - _ and .
		st.wordChars('0','9');
		st.wordChars('-','-');
		st.wordChars('.','.');
		// StreamTokenizer treats '/' as a comment character by default; clearing it lets a path
		// like "/pkg/include" read as one word.
		st.ordinaryChar('/');
		st.wordChars('/','/');
		st.ordinaryChar('_');
		st.wordChars('_','_');
		st.ordinaryChar('-');
		st.wordChars('-','-');		
	}
	 
	 List TokenizeAll() {
		List<List<String>> lines =new LinkedList<List<String>>();
		try {
			// ttype starts as TT_NOTHING, so the loop runs before the first read; the empty list
			// read at the end of the file is not added.
			while (st.ttype!=StreamTokenizer.TT_EOF) {
				List<String> l = TokenizeLine();
				if (!l.isEmpty()) lines.add(l);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	 }

	/**
	 * Returns word and quoted tokens up to an end of line. An end of line with nothing gathered
	 * yet is passed over, so blank lines are skipped.
	 */
	List<String> TokenizeLine() throws IOException {
		List<String> ret = new LinkedList<String>();
		while (st.nextToken()!=StreamTokenizer.TT_EOF) {
			if (st.ttype ==StreamTokenizer.TT_EOL && ret.size()>0) break;
			if (st.ttype == StreamTokenizer.TT_WORD || st.ttype=='"' || st.ttype=='\'')
				ret.add(st.sval);			
		}
		return ret;		
	}

}
