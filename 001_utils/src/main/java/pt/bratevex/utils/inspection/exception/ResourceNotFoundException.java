package pt.bratevex.utils.inspection.exception;

/**
 * A class, resource or setter that was looked for could not be found.
 */
public class ResourceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(String reason) {
		super(reason);
	}

	public ResourceNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
