package uk.ac.zalsatro.ukatc.xsltchain;

// //// EdgeO class
//
/**
 * Represents an edge in the graph. (object version).
 */

class EdgeO
{
    /**
     * cost is not set here and stays 0.0 until assigned.
     */
    public EdgeO( VertexO d, Object o )
    {
        dest = d;
        obj = o;
    }

    public VertexO dest; // Second vertex in Edge
    public double cost; // Edge cost
    public Object obj; // Object representing the XSLT translation
};
