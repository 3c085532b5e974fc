package uk.ac.zalsatro.ukatc.xsltchain;

/**
 * Represents a GraphException.
 */

class GraphException extends RuntimeException {
    /**
	 * serialver
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Construct this exception object.
     *
     * @param name the error message.
     */
    public GraphException(String name) {
        // Unchecked, so graph code can throw it without declaring it.
        super(name);
    }
}
