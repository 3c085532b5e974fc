package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * 
 * Class that represents a string of XML input filters. This is designed to
 * operate an XSLT 1.0 transform on an XML 1.0 input and
 * output it to a given file. The filters are chained together using the setParent method of
 * each filter.
 */

public class ChainTranslator {

	/**
	 * List order is application order: element 0's parent is reader, and each later element's
	 * parent is the one before it.
	 */
	public List<XMLFilter> FilterChain;

	XMLReader reader; // Main XML 1.0 reader
	
	SAXTransformerFactory stf;

	SAXParser parser;

	/**
	 * Constructor for no particular system property.
	 * @param tfactory the factory that compiles the stylesheets and serializes the result
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public ChainTranslator(TransformerFactory tfactory) throws ParserConfigurationException, SAXException {
		// XSLT matches elements by namespace URI, which the SAX events only carry when the parser
		// is namespace aware.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// do not resolve external entities from the input documents
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = spf.newSAXParser();
		reader = parser.getXMLReader();
		// The cast throws ClassCastException if the given TransformerFactory does not support SAX.
		stf = (SAXTransformerFactory) tfactory;
		FilterChain = new ArrayList<XMLFilter>();
	}

	/**
	 * Constructor for system property (e.g. xalan transform).
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public ChainTranslator() throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// do not resolve external entities from the input documents
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser = spf.newSAXParser();
		reader = parser.getXMLReader();
		// SAXTransformerFactory inherits newInstance from TransformerFactory, so this gets the
		// default factory.
		stf =  (SAXTransformerFactory) SAXTransformerFactory.newInstance();
		FilterChain = new ArrayList<XMLFilter>();
	}	
		

	/**
	 * Add a filter from a URL to the end of the chain.
	 * @param url URL of a filter (URL to a XSLT)
	 * @throws IOException 
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilter(URL url) throws TransformerConfigurationException, IOException {
		XMLFilter xf;	
		// The stylesheet is read from this stream while the filter is compiled, then closed.
		InputStream is = url.openStream();
		try {
			xf = stf.newXMLFilter(new StreamSource(is));
		} finally {
			is.close();
		}
		if (xf == null)	{
			throw new ChainTranslatorException( "Non valid XML filter input");
		}
		// Linking to the current last filter runs this stylesheet after all earlier ones; the
		// first filter reads straight from the XML reader.
		if (FilterChain.size() > 0) {
			xf.setParent(FilterChain.get(FilterChain.size() - 1));
		} else xf.setParent(reader);
		FilterChain.add(xf);		
	}
		
	/**
	 * Add a list of filter from an array of  URL()s.
	 * Note: first filter in the array is the first applied to the documents!
	 * @param urls URL array of filters
	 * @throws IOException 
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilters(URL[] urls) throws TransformerConfigurationException, IOException {
		// Array order becomes application order. If one element fails, the elements before it stay
		// in the chain.
		for (int i = 0; i < urls.length; i++) {
			AddFilter(urls[i]);
		}
	}

	/**
	 * Add a filter from an InputStream to the end of the chain.
	 * @param is InputStream of a filter string (InputStream to a XSLT)
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilter(InputStream is) throws TransformerConfigurationException {
		XMLFilter xf = stf.newXMLFilter(new StreamSource(is));
		if (xf == null) {
			throw new ChainTranslatorException("Non valid XML filter input");
		}
		if (FilterChain.size() > 0) {
			xf.setParent(FilterChain.get(FilterChain.size() - 1));
		} else xf.setParent(reader);
		FilterChain.add(xf);
	}
		
	/**
	 * Add a list of filter from an array of InputStream()s.
	 * Note: first filter in the array is the first applied to the documents!
	 * @param is InputStream array of filters
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilters(InputStream[] is) throws TransformerConfigurationException {
		for (int i = 0; i < is.length; i++) {
			AddFilter(is[i]);
		}
	}
	
	/**
	 * Add a filter from a File object to the end of the chain.
	 * @param Xslt File from of an XSLT 
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilter(File Xslt) throws TransformerConfigurationException {
		XMLFilter xf = stf.newXMLFilter(new StreamSource(Xslt));
		if (FilterChain.size() > 0) {
			xf.setParent(FilterChain.get(FilterChain.size() - 1));
		} else xf.setParent(reader);
		FilterChain.add(xf);
	}
	
	/**
	 * Add a list of filter from a list of File objects.
	 * Note: first filter in the array is the first applied to the documents!
	 * @param Xslt File() array of XSLT 
	 * @throws TransformerConfigurationException 
	 */
	public void AddFilters(File[] Xslt) throws TransformerConfigurationException {
		for (int i = 0; i < Xslt.length; i++) {
			AddFilter(Xslt[i]);
		}
	}
	
	// Return the last filter in chain.
	public XMLFilter GetLastFilter() {
		// An empty chain passes the document through unchanged.
		if (FilterChain.isEmpty()) return new XMLFilterImpl(reader);
		return FilterChain.get(FilterChain.size() - 1);
	}
	
	public String GetFilterInfo(int i) {
		return FilterChain.get(i).toString();
	}
	
	// Return number of filters in chain.
	public int GetNFilters() {
		return FilterChain.size();
	}

	// reset
	public void reset() {
		// Filters added after a reset start again from reader, which is reused.
		FilterChain.clear();
	}

	/**
	 * Do the conversion from InputStream to File
	 * 
	 * @param in
	 *            Input XML stream
	 * @param out
	 *            Output file.
	 * @throws FileNotFoundException 
	 * @throws TransformerException 
	 */
	public void Convert(InputStream in, File out) throws FileNotFoundException, TransformerException {
		StreamResult result = new StreamResult(out);
		InputSource input = new InputSource(new BufferedInputStream(in));
		// With no stylesheet this is an identity transform: it only serializes what the last
		// filter emits, as the stylesheets already run inside the chain.
		Transformer transformer = stf.newTransformer();
		// Parsing through the last filter makes each filter pull events from its parent, down to
		// reader, so one parse drives the whole chain.
		SAXSource transformSource = new SAXSource(GetLastFilter(), input);
		transformer.transform(transformSource, result);
	}
	
	/**
	 * Do the conversion from InputStream to OutputStream
	 * 
	 */
	public void Convert(InputStream in, OutputStream out) throws FileNotFoundException, TransformerException {
		InputSource input = new InputSource(new BufferedInputStream(in));
		StreamResult result = new StreamResult(out);		
		Transformer transformer = stf.newTransformer();
		SAXSource transformSource = new SAXSource(GetLastFilter(), input);
		transformer.transform(transformSource, result);
	}
	
	/**
	 * Do the conversion from InputSource to StreamResult
	 * 
	 */
	public void Convert(InputSource in, StreamResult out) throws FileNotFoundException, TransformerException {
		// Same as the other Convert forms, but the InputSource and result are used as given.
		Transformer transformer = stf.newTransformer();
		SAXSource transformSource = new SAXSource(GetLastFilter(), in);
		transformer.transform(transformSource, out);
	}

	/**
	 * 
	 * Do the conversion from FileInput to FileOutput
	 * 
	 * @param FileInput Input XML file
	 * @param FileOutput Output file.
	 * @throws FileNotFoundException 
	 * @throws TransformerException 
	 */
	public void Convert(File FileInput, File FileOutput) throws FileNotFoundException, TransformerException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(FileInput));
		InputSource input = new InputSource(bis);	
		StreamResult result = new StreamResult(FileOutput);
		Transformer transformer = stf.newTransformer();
		SAXSource transformSource = new SAXSource(GetLastFilter(), input);
		try {
			transformer.transform(transformSource, result);
		} finally {
			try { bis.close(); } catch (IOException e) { }
		}
	}

	
	public void Convert(File FileInput) throws FileNotFoundException, TransformerException {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(FileInput));
		InputSource input = new InputSource(bis);	
		// Output goes to System.out.
		StreamResult result = new StreamResult(System.out);
		Transformer transformer = stf.newTransformer();
		SAXSource transformSource = new SAXSource(GetLastFilter(), input);
		try {
			transformer.transform(transformSource, result);
		} finally {
			try { bis.close(); } catch (IOException e) { }
		}
	}

}
