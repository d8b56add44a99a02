package pt.bratevex.utils.crypto.exeption;

/**
 * A text could not be encrypted or decrypted.
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String reason) {
		super(reason);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
