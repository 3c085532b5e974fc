package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/*
 * 
 * This class represents a ZIP directory of Alma XML files.
 *
 * For each file in the ZIP the XSD type and version from the 
 * XML file are stored for future reference.

 * The method getStream() and getSize() may be used to reference files inside the ZIP. 
 */

public class AlmaPckg {

	private Map<String, AlmaFile> dir;

	private Map<String, String> verLocations;

	private Map<String, String> backupverLocations;

	private DocumentBuilder builder;

	private XPath xpath;

	/**
	 * Indexes every non-directory entry by its full name inside the zip. Entries ending in ".pdf"
	 * get XSD "binary" and version "0" without parsing; all others are parsed as XML for type and
	 * version.
	 */
	AlmaPckg(String zipfilename) throws IOException {
		dir = new HashMap<String, AlmaFile>();
		verLocations = loadVersionLocations();
		backupverLocations = loadBackupVersionLocations();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		builder = null;
		try {
			// do not resolve external entities from the parsed files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		XPathFactory xfactory = XPathFactory.newInstance();
		xpath = xfactory.newXPath();

		// The ZipFile stays open, since each AlmaFile reads its entry from it later through
		// getStream.
		ZipFile zfile = new ZipFile(zipfilename);
		for (Enumeration z = zfile.entries(); z.hasMoreElements();) {
			ZipEntry ze = (ZipEntry) z.nextElement();
			if (!ze.isDirectory()) {
				AlmaFile af = new AlmaFile(zfile, ze);
				if (ze.getName().endsWith(".pdf")) {
					af.setXSD("binary");
					af.setVer("0");
				} else {
					parse(af);
				}
				dir.put(ze.getName(), af);
			}
		}
	}


	/**
	 * Primary version source: the schemaVersion attribute of the element named after the root
	 * type.
	 */
	private Map<String, String> loadVersionLocations() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ObsProject", "//ObsProject/@schemaVersion");
		m.put("ObsProposal", "//ObsProposal/@schemaVersion");
		m.put("SchedBlock", "//SchedBlock/@schemaVersion");
		m.put("ObsAttachment", "//ObsAttachment/@schemaVersion");
		return m;
	}


	/**
	 * Fallback source, keyed the same way: datamodelVersion on the matching "Entity" element.
	 */
	private Map<String, String> loadBackupVersionLocations() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("ObsProject", "//ObsProjectEntity/@datamodelVersion");
		m.put("ObsProposal", "//ObsProposalEntity/@datamodelVersion");
		m.put("SchedBlock", "//SchedBlockEntity/@datamodelVersion");
		m.put("ObsAttachment", "//ObsAttachmentEntity/@datamodelVersion");
		return m;
	}


	/**
	 * Returns null for a type with no table entry. A string XPath result is "" when the attribute
	 * is absent, which triggers the fallback; the fallback can also give "".
	 */
	String getVersionFromDocument(String xsd, Document doc ) {
		String lookup = verLocations.get(xsd);
		String retval = null;
		if (lookup == null) {
			return null;
		}
		try {
			retval = xpath.evaluate(lookup, doc);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		if (retval.equals("")) {
			// An empty schemaVersion falls back to a lookup via the
			// datamodelVersion instead
			String backup = backupverLocations.get(xsd);
			if (backup == null) {
				return null;
			}
			try {
				retval = xpath.evaluate(backup, doc);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return retval;
	}


	boolean parse(AlmaFile af) {
		
		// Parse an XML document into a DOM tree.
		Document document = null;
		try {
			document = builder.parse(af.getStream());
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An entry that is not well-formed XML is kept with no type or version.
		if (document == null) return false;

		// Get the *type* of the root document element from its xsi:type attribute.
		String xsd = document.getDocumentElement().getAttribute("xsi:type");
		// Drops a namespace prefix, e.g. "prj:ObsProject" becomes "ObsProject"; with no colon
		// indexOf gives -1 and the whole value is kept.
		xsd = xsd.substring(xsd.indexOf(":") + 1);
		af.setXSD(xsd);

		// Get the *version* of the root document element with xpath.
		String ver = getVersionFromDocument(xsd,document);
		// For a type not in the table the version stays unset, so getVersion returns null for it.
		if (ver != null) {
			af.setVer(ver);
		}

		return true;
	}
	
	/**
	 * Lookups take the entry name exactly as stored in the zip, as returned by keySet.
	 */
	InputStream getStream(String fn) {
		return dir.get(fn).getStream();
	}
	
	long getSize(String fn) {
		return dir.get(fn).getSize();
	}
	
	Set<String> keySet() {
		return dir.keySet();
	}
	
	String getVersion(String fn) {
		return dir.get(fn).getVer();
	}
	
	String getXSD(String fn) {
		return dir.get(fn).getXSD();
	}
	
	void print() {
		for (String name : dir.keySet()) {
			AlmaFile af = dir.get(name);
			System.out.print(name + " (");
			System.out.print(af.getXSD() + ") [");
			System.out.print(af.getVer() + "]\n");
		}
	}
}
