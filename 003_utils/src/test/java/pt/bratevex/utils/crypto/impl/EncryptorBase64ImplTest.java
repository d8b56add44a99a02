/*
 * Exercises the Base64 encryptor: round trips with the stored seed and with a per-call seed,
 * refusal when no seed is set, and failure on a wrong seed or text that encrypt did not produce.
 */
package pt.bratevex.utils.crypto.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.exeption.CryptoException;

public class EncryptorBase64ImplTest {

	private static final String TEXT = "The quick brown fox, áéí 123";

	@Test
	public void encryptsToBase64AndDecryptsBack() throws Exception {
		IEncryptor encryptor = new EncryptorBase64Impl();
		encryptor.setSeed("stored seed");

		String encrypted = encryptor.encrypt(TEXT);
		assertNotEquals(TEXT, encrypted);
		// Base64 decoding throws IllegalArgumentException on malformed input, so this call alone
		// asserts that the output is Base64.
		Base64.getDecoder().decode(encrypted);
		assertEquals(TEXT, encryptor.decrypt(encrypted));
	}

	@Test
	public void customSeedRoundTripsWithoutTheStoredSeed() throws Exception {
		// No setSeed here: the seed passed to each call is enough on its own.
		IEncryptor encryptor = new EncryptorBase64Impl();

		assertEquals(TEXT, encryptor.decrypt(encryptor.encrypt(TEXT, "custom"), "custom"));
	}

	@Test
	public void refusesAMissingSeed() {
		IEncryptor encryptor = new EncryptorBase64Impl();
		try {
			encryptor.encrypt(TEXT);
			fail("encrypted without a seed");
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The seed was not provided."));
		}
		try {
			// This call is expected to fail on the missing seed, whatever the input text is.
			encryptor.decrypt("AAAAAAAAAAA=");
			fail("decrypted without a seed");
		} catch (CryptoException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The seed was not provided."));
		}
	}

	@Test
	public void refusesAnotherSeedOrForeignText() throws Exception {
		IEncryptor encryptor = new EncryptorBase64Impl();
		String encrypted = encryptor.encrypt(TEXT, "right");
		try {
			// Decrypting with another seed must raise CryptoException rather than return wrong
			// text.
			encryptor.decrypt(encrypted, "wrong");
			fail("decrypted with another seed");
		} catch (CryptoException expected) {
		}
		try {
			encryptor.decrypt("not what encrypt produced", "right");
			fail("decrypted foreign text");
		} catch (CryptoException expected) {
		}
	}
}
