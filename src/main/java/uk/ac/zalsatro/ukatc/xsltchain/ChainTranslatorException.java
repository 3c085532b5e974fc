package uk.ac.zalsatro.ukatc.xsltchain;

/**
 * Unchecked exception thrown when a stylesheet compiles to no filter.
 */
class ChainTranslatorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ChainTranslatorException(String name) {
		super(name);
	}

}
