/*
 * Command-line driver that converts an XML file between two versions. It builds a VersionTable
 * from the edge file and asks for the stylesheet paths from the start version to the end version.
 * It adds each path as a File filter in that order, then calls Convert on the input file.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class TestXChainTranslator {

	public static void main(String[] args)
	{
		if (args.length != 4)
		{
			System.out.println( "Usage: TestXChainTranslator version_filename start_version end_version xml_file");
			System.exit(1);
		}
		File inputFile= new File(args[3]);

		VersionTable vt=new VersionTable(new File(args[0]));
		List ret=vt.getTransformList(args[1],args[2]);
		// A null list means the start or end version is missing from the table or the end cannot
		// be reached; the process then exits with status 1.
		if (ret == null)
		{
			System.err.println( "No chain of transforms from "+args[1]+" to "+args[2]+" in "+args[0]);
			System.exit(1);
		}
		try {
			ChainTranslator ctx = new ChainTranslator();
			Iterator i = ret.iterator();
			while (i.hasNext())
			{
				String s = (String)i.next();
				ctx.AddFilter(new File(s));
			}
			ctx.Convert(inputFile);
		}                
		catch (TransformerConfigurationException tce) {
			System.err.println(tce);
		}
		catch (TransformerException tce) {
			System.err.println(tce);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}   
    
}
