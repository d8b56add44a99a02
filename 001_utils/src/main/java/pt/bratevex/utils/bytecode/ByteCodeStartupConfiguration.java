/*
 * Reads two boolean flags once, when the class initializes, from a properties resource on the
 * classpath and exposes them through static getters; if the resource is missing or unreadable,
 * both flags stay false.
 */
package pt.bratevex.utils.bytecode;

import java.io.InputStream;
import java.util.Properties;

public class ByteCodeStartupConfiguration {

	public static final String CONFIGURATION_FILE	= "bytecode.properties";
	
    private static final String TRACK_TIMES      	= "tracktimes";

    private static final String SHOW_SOURCE      	= "showsource";

    private static final String FALSE       		= "false";
    private static final String TRUE         		= "true";

    private static boolean trackTimes;

    private static boolean showSource;

    static {
        Properties parameters = new Properties();

        // getResourceAsStream returns null when the resource is absent, load then throws, and the
        // catch swallows it so the defaults apply.
        try (InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIGURATION_FILE)) {
            parameters.load(stream);
        } catch(Exception e) {
            // nothing to do here...
        }

        // parseBoolean yields true only for "true" in any case, so values such as "yes" or "1"
        // read as false.
        trackTimes  = Boolean.parseBoolean(
            loadProperty(parameters, TRACK_TIMES, FALSE).toLowerCase()
        );
        
        showSource  = Boolean.parseBoolean(
            loadProperty(parameters, SHOW_SOURCE, FALSE).toLowerCase()
        );        
    }

    /**
     * Falls back to defaultValue only when the key is absent; an empty value is returned as is.
     */
    static String loadProperty(Properties prop, String key, String defaultValue) {
        String value = prop.getProperty(key);
        if(value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

	public static boolean isTrackTimes() {
		return trackTimes;
	}

	public static boolean isShowSource() {
		return showSource;
	}

}
