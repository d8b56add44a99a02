package pt.bratevex.utils.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionUtils {

	/**
	 * Turns "key=value" entries separated by commas, such as "1=One,2=Two", into a map in the
	 * written order. Each entry splits at its first "=", and keys and values are trimmed. An entry
	 * with no "=" maps its key to an empty value; blank entries are skipped.
	 */
	public static Map<String, String> keyValueStringToMap(String keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (String entry : keyValues.split(",")) {
			if (StringUtils.isNotBlank(entry)) {
				String[] keyValue = entry.split("=", 2);
				map.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
			}
		}

		return map;
	}
}
