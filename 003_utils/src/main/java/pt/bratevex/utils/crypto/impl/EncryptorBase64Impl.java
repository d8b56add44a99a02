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
	public String decrypt(String _property) throws CryptoException {
		return decrypt(_property, seed);
	}

	@Override
	public String decrypt(String _property, String customSeed) throws CryptoException {
		String decoded = null;
		try {
			Cipher cipher = getCipher(customSeed, Cipher.DECRYPT_MODE);
			byte[] dec = cipher.doFinal(Base64.decodeBase64(_property.getBytes()));
			decoded = new String(dec, "UTF8");
		}
		catch (Exception exception) {
			throw new CryptoException(exception);
		}
		return decoded;
	}

	/**
	 * 
	 * @param _property
	 * @returns the String Base64 encoded and encrypted
	 * @throws CryptoException
	 */
	@Override
	public String encrypt(String _property) throws CryptoException {
		return encrypt(_property, seed);
	}

	@Override
	public String encrypt(String _property, String customSeed) throws CryptoException {
		String encripted = null;
		try {
			Cipher cipher = getCipher(customSeed, Cipher.ENCRYPT_MODE);

			byte[] enc = cipher.doFinal(_property.getBytes("utf-8"));

			encripted = new String(Base64.encodeBase64(enc));

		}
		catch (Exception exception) {
			throw new CryptoException(exception);
		}
		return encripted;
	}

	private Cipher getCipher(String _key, int _mode) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, CryptoException {
		if (_key == null) {
			throw new CryptoException("The seed was not provided.");
		}
		KeySpec keySpec = new PBEKeySpec(_key.toCharArray(), salt, iterations, 10);
		SecretKey secretKey = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);

		AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterations);

		Cipher cipher = Cipher.getInstance(secretKey.getAlgorithm());
		cipher.init(_mode, secretKey, paramSpec);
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
