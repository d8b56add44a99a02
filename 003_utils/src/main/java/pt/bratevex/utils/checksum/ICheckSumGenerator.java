package pt.bratevex.utils.checksum;

import java.io.InputStream;

/**
 * Computes the checksum of some content as text.
 */
public interface ICheckSumGenerator {

	String getCheckSumHash(byte[] content) throws CheckSumException;

	String getCheckSumHash(InputStream content) throws CheckSumException;

	String getCheckSumHash(String content) throws CheckSumException;

}
