/*
 * Unchecked exception that carries a message describing why no transform chain could be found.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

public class XsltChainException extends RuntimeException
{

	private static final long serialVersionUID = 1L;

	public XsltChainException(String name)
    {
        super(name);
    }
}
