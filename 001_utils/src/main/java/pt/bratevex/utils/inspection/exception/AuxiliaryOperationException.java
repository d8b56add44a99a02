package pt.bratevex.utils.inspection.exception;

/**
 * A reflective operation failed; the failure is kept as the cause.
 */
public class AuxiliaryOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuxiliaryOperationException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
