package uk.ac.zalsatro.ukatc.xsltchain;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

//The graph class
	
public  class UGraph
{
    /**
     * Marks a vertex not yet reached; the searches compare against it exactly.
     */
    public static final double INFINITY = Double.MAX_VALUE;

    
    // Add a new edge to the graph.
    public void addEdge( String sourceName, String destName, Object Value )
    {
        VertexO v = getVertex( sourceName );
        VertexO w = getVertex( destName );
        v.AddEdge( w,Value );
    }
    
    /**
     * Driver routine to handle unreachables and print total cost.
     * It calls recursive routine to print shortest path to
     * destNode after a shortest path algorithm has run.
     */
	public void printPath( String destName )
    {
        VertexO w = vertexMap.get( destName );
        if( w == null )
            throw new NoSuchElementException( "Destination vertex not found" );

        if( w.dist == INFINITY )
            System.out.println( destName + " is unreachable" );
        else
        {
            System.out.print( "(Cost is: " + w.dist + ") " );
            printPath( w );
            System.out.println( );
        }
    }

    /**
     * Recursively print the shortest path to the vertex,
     * with the object bound to each edge along the way.
     */
    private void printPath( VertexO dest )
    {
        if( dest.prev != null )
        {
            printPath( dest.prev );
            System.out.print( " to  (via " );
            System.out.print(dest.eobj);
            System.out.print( ") ");
        }
        System.out.print( dest.name );
    }

    /**
     * Returns the edge objects along the last computed path, first edge first. It is empty when
     * destName is the start vertex, and unweighted must have run first.
     */
    public List getPath( String destName )
    {
    	List retval=new LinkedList();
        VertexO w = vertexMap.get( destName );
        if( w == null )
            throw new NoSuchElementException( "Destination vertex not found" );

        if( w.dist == INFINITY )
            throw new NoSuchElementException( "Destination is unreachable");
        else
        {
        	getPath( w,retval);
        }
		return retval;
    }

	/**
	 * Recursing before adding puts the list in start-to-destination order.
	 */
	private void getPath( VertexO dest, List r)
    {
        if( dest.prev != null )
        {
        	getPath( dest.prev, r);
        	r.add(dest.eobj);
        }
    }
    

    /** 
     * Initializes the vertex output info prior to running
     * any shortest path algorithm.
     */
    private void clearAll( )
    {
        for(Iterator itr =vertexMap.values().iterator(); itr.hasNext();)
            ((VertexO) itr.next()).reset( );
    }


    // Single-source unweighted shortest-path algorithm using LinkedList
    public void unweighted( String startName )
    {
        clearAll( );

        VertexO start = vertexMap.get( startName );
        if( start == null )
            throw new NoSuchElementException( "Start vertex not found" );

        LinkedList q = new LinkedList( );
        q.addLast( start ); start.dist = 0;
        
        while( !q.isEmpty( ) )
        {
                VertexO v = (VertexO) q.removeFirst( );
                List adj = v.adj;
                
                for(Iterator itr =adj.iterator( ); itr.hasNext( );)
                {
                	EdgeO e = (EdgeO)itr.next( );
                    VertexO w = e.dest;
                    // The first discovery of a vertex is final, which keeps the fewest-hop edge
                    // and stops cycles.
                    if( w.dist == INFINITY )
                    {
                        w.dist = v.dist + 1;
                        w.prev = v;
                        w.eobj=e.obj;
                        q.addLast( w );
                    }
                }
        }
    }
    
    /**
     * Searches g, not this, and overwrites g's previous results. Returns null instead of throwing
     * when a vertex is unknown or unreachable.
     */
    public List getShortestPath(String start,String end,UGraph g)
    {
    	try
    	{
    	g.unweighted(start);
    	return g.getPath(end);
    	}
    	catch (NoSuchElementException e)
    	{
    	    System.err.println(e);
    	}    	
    	catch (GraphException e)
    	{
    	    System.err.println(e);
    	}
    	return null;
    }
    
    /**
     * Same as the three-argument form, but on this graph; each call replaces the previous search
     * results.
     */
    public List getShortestPath(String start,String end)
    {
    	try
    	{
    		this.unweighted(start);
    		return this.getPath(end);
    	}
    	catch (NoSuchElementException e)
    	{
    		System.err.println(e);
    	}    	
    	catch (GraphException e)
    	{
    		System.err.println(e);
    	}
    	return null;
    }
    
    
    // The graph itself is represented
    // by its vertices, keyed by name.
    
	public Map<String, VertexO> vertexMap=new HashMap<String, VertexO>();
    
    //      Method to get the vertex associated
    //  with a name. If the vertex do not exist
    //  create it and return it.
    
    private VertexO getVertex( String vertexName )
    {
        VertexO v = vertexMap.get( vertexName );
        if( v == null )
            {
                v = new VertexO( vertexName );
                vertexMap.put( vertexName, v );
            }
        return v;
    }
        
}
