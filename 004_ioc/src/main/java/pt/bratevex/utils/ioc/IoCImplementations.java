package pt.bratevex.utils.ioc;

/**
 * GUICE is the only constant.
 */
public enum IoCImplementations {

	GUICE;

	/**
	 * Returns an IoC implementation given a string (currently always Guice)
	 *
	 * @param name Name of the implementation
	 *
	 * @return The corresponding IoC implementation
	 */
	public static IoCImplementations getImplementationByName(String name) {

		// The argument is ignored, so any name, including null, yields GUICE.
		return GUICE;
	}
}
