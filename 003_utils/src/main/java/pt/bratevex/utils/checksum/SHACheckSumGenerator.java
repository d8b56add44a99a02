/*
 * Computes hex-encoded message digests of byte arrays, strings and streams with the algorithm
 * chosen at construction. Each call gets a fresh MessageDigest from getDigest, so instances keep
 * no digest state between calls, and algorithm-lookup or read failures are wrapped in
 * CheckSumException.
 */
package pt.bratevex.utils.checksum;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pt.bratevex.utils.common.StringUtils;

public class SHACheckSumGenerator implements ICheckSumGenerator {

	public enum HashFunction {
		MD5,
		SHA1,
		SHA256,
		SHA384,
		SHA512;
		
		/**
		 * Maps each constant to its standard Java algorithm name; SHA1 is reached only through the
		 * final else branch.
		 */
		public String getIdentifierString() {
			if (this == MD5) {
				return "MD5";
			} else if (this == SHA256) {
				return "SHA-256";
			} else if (this == SHA384) {
				return "SHA-384";
			} else if (this == SHA512) {
				return "SHA-512";
			} else {
				return "SHA-1";
			}
		}
	}
	
	private HashFunction hashFunction;
	
	public SHACheckSumGenerator(HashFunction hashFunction) {
		this.hashFunction = hashFunction;
	}

	public String getCheckSumHash(byte[] content) throws CheckSumException {
		
		try {
			return StringUtils.convertToHEXRepresentation(getDigest().digest(content));
		} catch (NoSuchAlgorithmException e) {
			throw new CheckSumException(e);
		}
	}
	
	public String getCheckSumHash(InputStream content) throws CheckSumException {
		
		try {			
			MessageDigest md = getDigest();
			// Reads in 1024-byte chunks until read returns -1, feeding only the bytes actually
			// read; the stream is left open.
			byte[] data = new byte[1024];
			int read = 0;
			
			while ((read = content.read(data)) != -1) {
			    md.update(data, 0, read);
			}
			
			return StringUtils.convertToHEXRepresentation(md.digest());
		} catch (IOException e) {
			throw new CheckSumException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new CheckSumException(e);
		}
	}
	
	public String getCheckSumHash(String content) throws CheckSumException {

		// Uses the platform default charset, so non-ASCII text may hash differently on different
		// systems.
		return getCheckSumHash(content.getBytes());
	}

	private MessageDigest getDigest() throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(hashFunction.getIdentifierString());
	}

}
