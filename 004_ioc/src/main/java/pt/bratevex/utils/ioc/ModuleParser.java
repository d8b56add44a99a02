package pt.bratevex.utils.ioc;

public enum ModuleParser {

    /**
     * Try to get the modules properties using the class loader
     */
	FAST,
    /**
     * Search the classpath for the modules properties using the crawler
     */
    CRAWLER,
    /**
     * Search for the modules properties with the crawler and then also with the class loader
     */
    PARANOID;

    /**
     * Returns a parsing type given a string
     *
     * @param name
     *            Name of the method
     *
     * @return The corresponding parsing type
     */
    public static ModuleParser getParsingMethodByName(String name) {

        // Matching ignores case. Any unrecognised name falls back to FAST. A null name throws
        // NullPointerException.
        if (name.equalsIgnoreCase(CRAWLER.toString())) {

            return CRAWLER;

        } else {

            if (name.equalsIgnoreCase(PARANOID.toString())) {

                return PARANOID;

            } else {

                return FAST;
            }
        }
    }
}
