package pt.bratevex.utils.checksum;

/**
 * A checksum could not be computed; the cause says why.
 */
public class CheckSumException extends Exception {

	private static final long serialVersionUID = 1L;

	public CheckSumException(Throwable cause) {
		super(cause);
	}
}
