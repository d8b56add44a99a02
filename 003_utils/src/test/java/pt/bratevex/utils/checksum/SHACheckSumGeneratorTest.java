/*
 * Checks every hash function against known digests of "abc", computed through each overload:
 * String, byte array and InputStream.
 */
package pt.bratevex.utils.checksum;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import pt.bratevex.utils.checksum.SHACheckSumGenerator.HashFunction;

public class SHACheckSumGeneratorTest {

	@Test
	public void everyFormGivesThePublishedDigestAsHex() throws Exception {
		String[][] digestsOfAbc = {
				{ "MD5", "900150983cd24fb0d6963f7d28e17f72" },
				{ "SHA1", "a9993e364706816aba3e25717850c26c9cd0d89d" },
				{ "SHA256", "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad" },
				{ "SHA384", "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7" },
				{ "SHA512", "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f" } };
		// These bytes feed both the byte-array and the stream forms, so all three overloads hash
		// the same three bytes.
		byte[] abc = "abc".getBytes(StandardCharsets.UTF_8);

		for (String[] expected : digestsOfAbc) {
			ICheckSumGenerator generator = new SHACheckSumGenerator(HashFunction.valueOf(expected[0]));
			// The function's name is the assertion message, so a failure tells which one differs;
			// the expected text is lowercase hex.
			assertEquals(expected[0], expected[1], generator.getCheckSumHash("abc"));
			assertEquals(expected[0], expected[1], generator.getCheckSumHash(abc));
			assertEquals(expected[0], expected[1], generator.getCheckSumHash(new ByteArrayInputStream(abc)));
		}
	}
}
