package pt.bratevex.utils.config;

/**
 * A configuration repository could not be read or written; the cause says why.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
