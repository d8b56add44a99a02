/*
 * Encrypts strings into Base64 text and decrypts them back with a password-based cipher keyed from
 * a seed. Both directions go through getCipher, which derives the key from the seed with a fixed
 * salt and iteration count, so the same seed always yields the same key and a round trip works
 * when both calls use it. The one-argument methods use the seed stored through setSeed, which must
 * be set first. Any failure, including null input, is rethrown as CryptoException.
 */
package pt.bratevex.utils.crypto.impl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.codec.binary.Base64;

import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public class EncryptorBase64Impl implements IEncryptor {
	private final static int iterations           = 10;
	private final static byte[] salt              = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private String             seed;

	@Override
	public String decrypt(String encryptedString) throws CryptoException {
		return decrypt(encryptedString, seed);
	}

	@Override
	public String decrypt(String encryptedString, String customSeed) throws CryptoException {
		String decoded = null;
		try {
			Cipher cipher = getCipher(customSeed, Cipher.DECRYPT_MODE);
			// Reverses encrypt by turning the Base64 text back into cipher bytes before
			// decrypting; a null input throws NullPointerException here, which the catch wraps.
			byte[] dec = cipher.doFinal(Base64.decodeBase64(encryptedString.getBytes()));
			decoded = new String(dec, "UTF8");
		}
		catch (Exception exception) {
			throw new CryptoException(exception);
		}
		return decoded;
	}

	/**
	 * 
	 * @param rawString
	 * @returns the String Base64 encoded and encrypted
	 * @throws CryptoException
	 */
	@Override
	public String encrypt(String rawString) throws CryptoException {
		return encrypt(rawString, seed);
	}

	@Override
	public String encrypt(String rawString, String customSeed) throws CryptoException {
		String encrypted = null;
		try {
			Cipher cipher = getCipher(customSeed, Cipher.ENCRYPT_MODE);

			// Encoded as UTF-8 to match the UTF-8 decoding in decrypt.
			byte[] enc = cipher.doFinal(rawString.getBytes("utf-8"));

			encrypted = new String(Base64.encodeBase64(enc));

		}
		catch (Exception exception) {
			throw new CryptoException(exception);
		}
		return encrypted;
	}

	private Cipher getCipher(String key, int mode) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, CryptoException {
		// A null seed, including an unset default seed, fails here before any key derivation.
		if (key == null) {
			throw new CryptoException("The seed was not provided.");
		}
		KeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, iterations, 10);
		SecretKey secretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

		// Uses the same salt and iterations as the key spec, so encrypt and decrypt build matching
		// ciphers.
		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterations);

		// The cipher algorithm is taken from the generated key, so it matches the factory's
		// algorithm.
		Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
		cipher.init(mode, secretKey, paramSpec);
		return cipher;
	}

	@Override
	public String getSeed() {
		return seed;
	}

	@Override
	public void setSeed(String seed) {
		this.seed = seed;

	}
}
