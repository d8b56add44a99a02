/*
 * Holds one shared IConfigurations, created on first get unless one was set earlier.
 */
package pt.bratevex.utils.config;

public class ConfigurationsProvider
{
	private static IConfigurations	configurations	= null;

	public static IConfigurations getConfigurations() throws ConfigurationException
	{
		return getConfigurations(true);
	}

	public static void setConfigurations(IConfigurations configurations)
	{
		ConfigurationsProvider.configurations = configurations;
	}

	public static IConfigurations getConfigurations(boolean ignoreTestConfigurations) throws ConfigurationException
	{
		if (configurations == null)
		{
			// The flag counts only on this creating call; later calls return the existing instance
			// whatever they pass.
			configurations = new ConfigurationsPreferencesImpl(ignoreTestConfigurations, false);
		}

		return configurations;

	}
}
