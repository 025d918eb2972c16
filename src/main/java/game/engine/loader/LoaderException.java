package game.engine.loader;

/**
 * Thrown when assets or entities cannot be loaded.
 */
public class LoaderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LoaderException(String message) {
		super(message);
	}

	/**
	 * The cause carries the underlying failure; EntityLoaderTest reads the culprit from its
	 * message.
	 */
	public LoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
