/*
 * Keeps a separate version graph for each schema namespace and turns a path through one of them
 * into a ChainTranslator. Transforms are registered one at a time or read from line-based streams;
 * each becomes an edge from an input version to an output version, labelled with the stylesheet
 * location. Lookups take the path with the fewest edges, and getChainTranslator opens each label
 * on that path as a URL, adding them in path order.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

/**
 * This class deals with chains of transform
 * which translate between different versions
 * starting from an arbitrary version, and finishing at some later version.
 * Translation is determined by starting version,
 * finishing version and the schema to which the XML document
 * must validate (referred to by namespace).
 * */ 

public class XsltChain
{

    /**
     * Each namespace has its own graph, so equal version names under different namespaces never
     * share edges.
     */
    Map<String,UGraph> versionTable=new HashMap<String, UGraph>();
    
    // create an empty XsltChain
    XsltChain()
    {
    }

    // add a single transformer between given versions
    void addTranslator(String xsd,String in_ver,String out_ver,
            String tx)
    {
	UGraph g=getGraph(xsd);
	g.addEdge( in_ver, out_ver, tx);
    }

    // fetch the UGraph corresponding to the given
    //  namespace (a.k.a xsd)
    UGraph getGraph(String xsd)
    {
	// A namespace seen for the first time gets a new empty graph, stored before it is returned so
	// that later edges land in that same graph.
	if (versionTable.containsKey(xsd))
	    {
		return versionTable.get(xsd);	    
	    }
	else
	    {
		UGraph g=new UGraph();
		versionTable.put(xsd,g);
		return g;	    
	    }
    }
    
    void addTranslatorsFromStream(String xsd,InputStream is)
    {
	UGraph g=getGraph(xsd);
	try
	{
	    // The stream is read to its end but is not closed here, so the caller still owns it.
	    BufferedReader graphFile = new BufferedReader(new InputStreamReader(is));
	    String line;

	    while( (line = graphFile.readLine( )) != null )
	    {
	    	// Only lines whose first character is # count as comments; every other line needs
	    	// exactly three tokens: source version, destination version, stylesheet location.
	    	if (line.startsWith("#"))
	    		continue;
	        StringTokenizer st = new StringTokenizer( line );

	            
	        try
	        {
	            if( st.countTokens( ) != 3 )
	            {
	                System.err.println( "Skipping ill-formatted line " + line );
	                continue;
	            }
	            String source  = st.nextToken( );
	            String dest    = st.nextToken( );
	            String data=st.nextToken( );
	            g.addEdge( source, dest, data );
	        }
	        catch( NumberFormatException e )
	        { 
	        	System.err.println( "Skipping ill-formatted line " + line ); 
	        }
	        
	    }
	}
	catch (IOException e)
	{
	    System.err.println(e);		
	}
    }

    void addTranslatorsFromStream(InputStream is)
    {
	try
	{
	    BufferedReader graphFile = new BufferedReader(new InputStreamReader(is));
	    String line;

	    while( (line = graphFile.readLine( )) != null )
	    {
	    	if (line.startsWith("#"))
	    		continue;
	        StringTokenizer st = new StringTokenizer( line );

	            
	        try
	        {
	            // Here the namespace comes first on each line, so one stream can fill several
	            // graphs; for example "ns 1 2 a.xsl" adds an edge from 1 to 2 under ns.
	            if( st.countTokens( ) != 4 )
	            {
	                System.err.println( "Skipping ill-formatted line " + line );
	                continue;
	            }
	            String xsd     = st.nextToken( );
	            String source  = st.nextToken( );
	            String dest    = st.nextToken( );
	            String data=st.nextToken( );
	            addTranslator(xsd, source, dest, data );
	        }
	        catch( NumberFormatException e )
	        { 
	        	System.err.println( "Skipping ill-formatted line " + line ); 
	        }
	        
	    }
	}
	catch (IOException e)
	{
	    System.err.println(e);		
	}
    }
    
    boolean hasTranslation(String xsd,String in_ver,String out_ver)
    {
	// An unknown namespace is answered without a search; otherwise a null path, which the graph
	// also prints to standard error, means there is no route.
	if ( !versionTable.containsKey(xsd) )
	    return false;
	
	UGraph graph=versionTable.get(xsd);
	if (graph.getShortestPath(in_ver,out_ver)==null)
		return false;
    return true;
    }

    List getTranslationList(String xsd,String in_ver,String out_ver) throws XsltChainException
    {
	// XsltChainException is unchecked, so callers are not forced to handle these two missing-route
	// cases.
	if ( !versionTable.containsKey(xsd) )
		throw new XsltChainException("No transforms recorded for XSD");
	UGraph graph=versionTable.get(xsd);
	List l=graph.getShortestPath(in_ver,out_ver);
	if (l==null)
		throw new XsltChainException("No transforms recorded for versions");
    return l;
    }
    
    ChainTranslator getChainTranslator(String xsd,String in_ver,String out_ver)
    throws ParserConfigurationException, 
    org.xml.sax.SAXException, 
    TransformerConfigurationException,java.net.MalformedURLException, 
    IOException,XsltChainException
    {
		ChainTranslator ctx = new ChainTranslator();
		List l=getTranslationList(xsd,in_ver,out_ver);
		Iterator i=l.iterator();
		while (i.hasNext())
		{
			String s = (String)i.next();
			// Each label must be an absolute URL; otherwise MalformedURLException is thrown and no
			// translator is returned.
			ctx.AddFilter(new java.net.URL(s));
		}
		return ctx;
    }

    ChainTranslator getChainTranslator(String xsd,String in_ver,String out_ver,URL base)
    throws ParserConfigurationException, 
    org.xml.sax.SAXException, 
    TransformerConfigurationException,java.net.MalformedURLException, 
    IOException,XsltChainException
    {
		ChainTranslator ctx = new ChainTranslator();
		List l=getTranslationList(xsd,in_ver,out_ver);
		Iterator i=l.iterator();
		while (i.hasNext())
		{
			String s = (String)i.next();
			// Labels resolve against base by standard URL rules, so a.xsl with a base ending in
			// /x/list.txt becomes .../x/a.xsl, while an absolute label is used unchanged.
			ctx.AddFilter(new java.net.URL(base,s));
		}
		return ctx;
    }
        
}
