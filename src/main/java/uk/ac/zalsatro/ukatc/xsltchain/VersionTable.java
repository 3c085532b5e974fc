/*
 * Loads a text file of version transitions into a UGraph and reports which transforms lead from
 * one version to another. Each whitespace-separated line becomes one directed edge labelled with
 * its third token. getTransformList returns those labels along the path with the fewest edges.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class constructing a UGraph for a given
 * data input text file.  The keys to the Ugraph are strings
 * */ 
public class VersionTable {

    private UGraph graph = new UGraph();

    VersionTable(File fin)
    {
	    FileReader fr = null;
		try
		{
			fr = new FileReader(fin);
	        BufferedReader graphFile = new BufferedReader(fr);
	        String line;

	        while( (line = graphFile.readLine( )) != null )
	        {
	            StringTokenizer st = new StringTokenizer( line );

	            
                    try
                    {
                        // Lines without exactly three tokens, blank lines included, are reported
                        // and skipped; for example "1.0 1.1 a.xsl" adds an edge from 1.0 to 1.1
                        // labelled a.xsl.
                        if( st.countTokens( ) != 3 )
                        {
                            System.err.println( "Skipping ill-formatted line " + line );
                            continue;
                        }
                        String source  = st.nextToken( );
                        String dest    = st.nextToken( );
                        String data=st.nextToken( );
                        graph.addEdge( source, dest, data );
                    }
                    catch( NumberFormatException e )
                      { System.err.println( "Skipping ill-formatted line " + line ); }
	        }
		}
		catch (IOException e)
		{
		    System.err.println(e);		
		}
		finally
		{
		    if (fr != null) try { fr.close(); } catch (IOException e) { System.err.println(e); }
		}
    }
    
    
    /**
     * Returns null when either version is unknown or no path exists, and an empty list when both
     * are the same known version.
     */
    List getTransformList(String in_ver,String out_ver)
    {
    	return graph.getShortestPath(in_ver,out_ver);
    }

    
    int getNVertex()
    {
    	return graph.vertexMap.size();
    }
    
}
