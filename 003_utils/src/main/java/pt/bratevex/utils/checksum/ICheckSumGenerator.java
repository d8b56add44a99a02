package pt.bratevex.utils.checksum;

import java.io.InputStream;

/**
 * Computes the checksum of some content as text.
 */
public interface ICheckSumGenerator {

	String getCheckSumHash(byte[] contentToEncrypt) throws CheckSumException;

	String getCheckSumHash(InputStream contentToEncrypt) throws CheckSumException;

	String getCheckSumHash(String contentToEncrypt) throws CheckSumException;

}
