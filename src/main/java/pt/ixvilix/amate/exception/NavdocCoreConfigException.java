package pt.ixvilix.amate.exception;

/**
 * Checked exception carrying only a message; callers must catch or declare it.
 */
public class NavdocCoreConfigException extends Exception {

	/** Unique ID for Serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor of the exception.
	 * 
	 * @param message
	 *            - Exception's message.
	 */
	public NavdocCoreConfigException(String message) {
		super(message);
	}
}
