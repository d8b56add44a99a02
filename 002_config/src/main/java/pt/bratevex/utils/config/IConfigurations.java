package pt.bratevex.utils.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Contract for reading, writing and removing configurations. A configuration is addressed by a
 * configID/sectionID pair, by a virtual path, or by an annotated config class, and every
 * repository operation declares ConfigurationException.
 */
public interface IConfigurations {

    /**
     * Returns all config items for the config annotation class
     *
     * @param configAnnotationClass - the config annotation class
     *
     * @return the {@link List} of the {@link ConfigItem}
     */
    List<ConfigItem> getConfigItemsMap(Class<?> configAnnotationClass);

    /**
     * Returns the prefix in base path, for the remote cached configurations points
     *
     * @return the general prefix
     */
    String getGeneralPrefix();

    /**
     * Returns the settings of one configID/sectionID pair as a String-to-String map.
     * writeConfigurationFromMap takes a map of the same shape for writing.
     */
    Map<String, String> readConfigurationAsMap(String configID, String sectionID) throws ConfigurationException;

    /**
     * Gets the real path for virtual one.
     *
     * @param path the path
     * @return the real path for virtual one
     * @throws ConfigurationException the exception
     */
    String getRealPathForVirtualOne(String path) throws ConfigurationException;

    /**
     * Initializes all the configuration objects and their settings
     *
     * @param forceUseOfDisk
     */
    void initialize(boolean forceUseOfDisk) throws ConfigurationException;

    /**
     * Declared to throw, so a repository access failure reaches the caller as
     * ConfigurationException and is not the same as a false or true answer.
     */
    boolean isPersistentRepositoryEmpty() throws ConfigurationException;

    /**
     * Reads all configurations that exist inside the passed configID/sectionID node, keyed by the
     * name of each child node
     *
     * @param configID
     * @param sectionID
     */
    Map<String, Properties> readAllConfigurations(String configID, String sectionID) throws ConfigurationException;

    /**
     * Reads all configurations that exist inside the passed configID/sectionID node, keyed by the
     * name of each child node
     *
     * @param configID
     * @param sectionID
     *
     * @param configClass
     */
    <T> Map<String, T> readAllConfigurations(String configID, String sectionID, Class<T> configClass) throws ConfigurationException;

    /**
     * Maps each cached configuration point to its config class. This is the same value type as the
     * ByVirtualPath variant; the two differ only in what the String key holds.
     */
    Map<String, Class<?>> getCacheConfigurationPoints() throws ConfigurationException;

    /**
     * Variant of getCacheConfigurationPoints whose keys are the virtual paths of the points.
     */
    Map<String, Class<?>> getCacheConfigurationPointsByVirtualPath() throws ConfigurationException;

    /**
     * Loads every configuration point. readConfigurationsPointsForPackage is the form that takes a
     * single package name.
     */
    void readAllConfigurationsPoints() throws ConfigurationException;

    /**
     * Reads the configuration for the given class, without the need to have a object instance
     *
     * @param configClass
     *
     * @return the configuration object
     */
    <T> T readConfiguration(Class<T> configClass) throws ConfigurationException;

    /**
     * @param configID
     * @param sectionID
     * @return the configuration properties
     */
    Properties readConfiguration(String configID, String sectionID) throws ConfigurationException;

    /**
     * @param configID
     * @param sectionID
     * @param configClass
     * @return the configuration object
     */
    <T> T readConfiguration(String configID, String sectionID, Class<T> configClass) throws ConfigurationException;

    /**
     * Class-addressed read that yields raw Properties instead of the populated instance
     * readConfiguration(Class) returns.
     */
    Properties readConfigurationAsProperties(Class<?> configClass) throws ConfigurationException;

    /**
     * Read the configuration data for the specified virtual path
     *
     * @param path
     *
     * @return the configuration properties
     * @throws ConfigurationException
     */
    Properties readConfigurationFromVirtualPath(String path) throws ConfigurationException;

    /**
     * @param basePackage
     */
    void readConfigurationsPointsForPackage(String basePackage) throws ConfigurationException;

    /**
     * Removes the configuration identified by the given object, from the persistent repository
     *
     * @param configObject
     * @return
     */
    boolean removeConfiguration(Object configObject) throws ConfigurationException;

    /**
     * Removes the configuration identified by the given parameters, from the persistent repository
     *
     * @param configID
     * @param sectionID
     *
     * @return
     */
    boolean removeConfiguration(String configID, String sectionID) throws ConfigurationException;

    /**
     * Removes the configuration parameter identified by the given parameters, from the persistent
     * repository
     *
     * @param configID
     * @param sectionID
     * @param propertyName
     *
     * @return
     */
    boolean removeConfigurationParameter(String configID, String sectionID, String propertyName) throws ConfigurationException;

    /**
     * @param configClass
     * @param properties
     *
     * @return configuration write status
     */
    boolean writeConfiguration(Class<?> configClass, Properties properties) throws ConfigurationException;

    /**
     * Writes the given configuration
     *
     * @param configID
     * @param sectionID
     * @param configuration
     *
     * @return
     */
    boolean writeConfiguration(String configID, String sectionID, Object configuration) throws ConfigurationException;

    /**
     * @param configID
     * @param sectionID
     * @param properties
     *
     * @return configuration write status
     */
    boolean writeConfiguration(String configID, String sectionID, Properties properties) throws ConfigurationException;

    /**
     * @param configObject
     * @param <T>
     * @return configuration write status
     */
    <T> boolean writeConfiguration(T configObject) throws ConfigurationException;

    /**
     * Map counterpart of writeConfiguration(configID, sectionID, Properties), taking String keys
     * and String values.
     */
    boolean writeConfigurationFromMap(String configID, String sectionID, Map<String, String> config) throws ConfigurationException;

}
