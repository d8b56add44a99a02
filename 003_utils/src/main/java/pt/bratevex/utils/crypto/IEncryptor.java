/*
 * Contract for reversible string encryption: each operation uses either the stored seed or a
 * per-call seed, and reports failures as CryptoException.
 */
package pt.bratevex.utils.crypto;

import pt.bratevex.utils.crypto.exeption.CryptoException;

public interface IEncryptor {

	String decrypt(String encryptedString) throws CryptoException;

	String decrypt(String encryptedString, String customSeed) throws CryptoException;

	String encrypt(String rawString) throws CryptoException;

	String encrypt(String rawString, String customSeed) throws CryptoException;

	String getSeed();

	void setSeed(String seed);

}
