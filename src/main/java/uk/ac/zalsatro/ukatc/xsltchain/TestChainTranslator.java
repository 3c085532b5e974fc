/*
 * Command-line driver that runs one XML file through a chain of XSLT stylesheets with
 * ChainTranslator. main checks the argument count and hands the arguments to Test_Using_Streams.
 * That method opens the XML file and each stylesheet as buffered streams, adds the stylesheets
 * with AddFilter in argument order, and calls Convert once with standard output as the result.
 * Test_Using_Files follows the same steps with File objects.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

public class TestChainTranslator {

    public static void main(String[] args)
        throws IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException
                        
    {
	 // The XML file and at least one stylesheet are required; with fewer arguments, usage is
	 // printed and the process exits with status 1.
	 if (args.length < 2)
	 {
	     System.out.println( "Usage: TestChainTranslator XML_file XSLT_File1" +
                                 " [XSLT_File2 ...]");
	     System.exit(1);
	 } 
	 Test_Using_Streams(args); 
    }   
        
    public static void Test_Using_Files(String[] args)
        throws IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException
                        
    {
	ChainTranslator ctx;
        ctx= new ChainTranslator();
        File inputFile= new File(args[0]);
     	
	try {
            for(int i=1;i<args.length;i++) {
                ctx.AddFilter(new File(args[i]));
	    }
	    ctx.Convert(inputFile);
	}                
        catch (TransformerConfigurationException tce) {
                System.err.println(tce);
	}
        catch (TransformerException tce) {
		System.err.println(tce);
	}
    }   
    
    public static void Test_Using_Streams(String[] args)
		throws IOException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException
		
    {
        ChainTranslator ctx;
		ctx= new ChainTranslator();
		
		File inputFile= new File(args[0]);
		// The input file is opened before any stylesheet, so a missing XML file throws
		// FileNotFoundException out of main before any filter is built.
		FileInputStream inputStream= new FileInputStream(inputFile);
		BufferedInputStream inputBufStream = new BufferedInputStream(inputStream);
		InputSource is = new InputSource(inputBufStream);
		
		StreamResult os = new StreamResult(System.out);
		try {
			for(int i=1;i<args.length;i++) {
				InputStream xs = new BufferedInputStream(new FileInputStream(new File(args[i])));
				ctx.AddFilter(xs);
			}
			ctx.Convert(is,os);
		}                
		catch (TransformerConfigurationException tce) {
			System.err.println(tce);
		}
		catch (TransformerException tce) {
			System.err.println(tce);
		}
    }   
    
}
