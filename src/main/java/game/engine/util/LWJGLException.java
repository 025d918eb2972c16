package game.engine.util;

/**
 * The native libraries could not be installed; the message says why.
 */
public class LWJGLException extends Exception {

	/**
	 * Checked, so every caller of install has to handle a failed install.
	 */
	private static final long serialVersionUID = 1L;

	public LWJGLException(String message) {
		super(message);
	}

	public LWJGLException(String message, Throwable cause) {
		super(message, cause);
	}
}
