package pt.bratevex.utils.common;

import java.util.HexFormat;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * Splits a camel case name into words: "ServerPort" gives "Server Port".
	 */
	public static String camelCaseToString(String camelCase) {
		return camelCase.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
	}

	/**
	 * Lowercase hexadecimal, two digits per byte.
	 */
	public static String convertToHEXRepresentation(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String value) {
		return value == null || value.isBlank();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	/**
	 * The value, or the fallback when the value is null.
	 */
	public static String nvl(String value, String fallback) {
		return value != null ? value : fallback;
	}
}
