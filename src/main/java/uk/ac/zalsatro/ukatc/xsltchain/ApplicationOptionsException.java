/*
 * Unchecked exception whose message reports an unknown option or an option lacking its required
 * value.
 */
package uk.ac.zalsatro.ukatc.xsltchain;

public class ApplicationOptionsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationOptionsException(String name) {
		super(name);
	}

}
