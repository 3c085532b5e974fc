package uk.ac.zalsatro.ukatc.xsltchain;

import java.util.LinkedList;
import java.util.List;

class VertexO
{
    public VertexO( String nm )
      { name = nm; adj = new LinkedList(); reset( ); }
      
    public VertexO( String nm,Object vo )
	          { name = nm; adj = new LinkedList(); reset( );vobj=vo; }

    /**
     * Clears the results of a search before the next one. vobj is cleared too, so a value given to
     * the two-argument constructor is lost on the next clearAll.
     */
    public void reset( ) 
      { dist = UGraph.INFINITY; prev = null;scratch = 0; eobj = null; vobj=null;}
      
    public  boolean AddEdge(VertexO w,Object Value)
      {
          return adj.add(new EdgeO(w,Value) );
      }	

    public String name;   // Vertex name
    public List adj; // Outgoing edges
    /**
     * Hop count after unweighted; stays UGraph.INFINITY until the vertex is reached.
     */
    public double dist;     // Cost
    public VertexO prev;   // Previous vertex on shortest path
    public Object eobj; //  object bound to Edge leading up to Vertex
    public Object vobj; // object bound to  Vertex
    public int scratch;// Extra variable used in algorithm

}
