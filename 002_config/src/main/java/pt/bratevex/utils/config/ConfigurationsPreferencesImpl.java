/*
 * Stores and reads configuration as Java Preferences nodes, mapping each configID/sectionID pair
 * to a node path under the user root on macOS and the system root elsewhere. The paths are built
 * by getChildrenNames, the private readConfiguration and getNode. The public read, write and
 * remove methods first ask isPrefixedConfiguration whether the general prefix goes in front of the
 * path. The constructor loads the prefix switch and the prefix exception lists from unprefixed
 * Configurations nodes into static fields, so all instances share whatever the latest construction
 * set. Writes and removals flush to the backing store, and reads sync first.
 */
package pt.bratevex.utils.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import pt.bratevex.log.Logger;
import pt.bratevex.utils.common.StringUtils;

public class ConfigurationsPreferencesImpl extends AbstractConfigurationsImpl {
    
    /**
     * Shared by all instances; each constructor run overwrites it with the stored value or forces
     * it to true.
     */
    private static boolean prefixedConfigurationsActive = false;

    /**
     * Maps a general prefix to path starts that stay unprefixed. It is filled from the
     * PrefixExceptions node; later constructions add or replace entries but never clear the map.
     */
    private static Map<String, List<String>> prefixException = new HashMap<>();

    /**
     * Constructor
     * 
     * @throws ConfigurationException
     */
    public ConfigurationsPreferencesImpl() throws ConfigurationException {
        // Ignores test configurations and takes the prefix switch from storage alone.
        this(true, false);
    }

    /**
     * Constructor
     * 
     * @param ignoreTestConfigurations
     * @param forcePrefixedConfigurationsActive
     * @throws ConfigurationException
     */
    public ConfigurationsPreferencesImpl(boolean ignoreTestConfigurations, boolean forcePrefixedConfigurationsActive) throws ConfigurationException {
        super(ignoreTestConfigurations);
        // Read unprefixed, so the switch itself always lives at the fixed path
        // /Configurations/General.
        Properties props = readConfiguration("Configurations", "General", false);

        prefixedConfigurationsActive = Boolean.parseBoolean(props.getProperty("PrefixedConfigurationsActive", "false"));

        // Writing it back stores "false" when the key was missing, so the setting appears in the
        // store; writeConfiguration turns the Boolean into its string form.
        props.put("PrefixedConfigurationsActive", prefixedConfigurationsActive);

        writeConfiguration("Configurations", "General", props, false);

        props = readConfiguration("Configurations", "PrefixExceptions", false);

        for (Entry<Object, Object> property : props.entrySet()) {
            if (property.getKey() != null && property.getValue() != null) {
                String prefix = property.getKey().toString();
                // For example, key "Site" with value "Configurations,Common" gives
                // [Configurations, Common]. Nothing is trimmed, so spaces after commas stay part
                // of the entries.
                String[] exceptions = property.getValue().toString().split(",");

                prefixException.put(prefix, Arrays.asList(exceptions));
            }
        }

        // Applied after the write, so a forced true is held in memory only and never saved.
        if (forcePrefixedConfigurationsActive) {
            prefixedConfigurationsActive = true;
        }
    }

    /**
     * Get the children names
     * 
     * @param configID
     * @param sectionID
     * @return
     * @throws BackingStoreException
     */
    private String[] getChildrenNames(String configID, String sectionID) throws BackingStoreException {

        // The sections are joined before the prefix check so that exceptions are matched against
        // the full path.
        if (sectionID != null && !"".equals(sectionID)) {
            configID += "/" + sectionID;
        }

        boolean usePrefix = isPrefixedConfiguration(configID);

        // For example, with prefix switched on and getGeneralPrefix giving "P/", configID "Apps"
        // becomes "P/Apps" and then "/P/Apps" below.
        if (usePrefix) {
            // A blank configID leaves "/sectionID", whose slash the prefix already ends with.
            configID = getGeneralPrefix() + (configID.startsWith("/") ? configID.substring(1) : configID);
        }

        // Prefix
        if (StringUtils.isNotBlank(configID)) {
            if (!configID.startsWith("/")) {
                configID = "/" + configID;
            }
        }

        // "/" stands for the root, which getPreferences reaches through an empty path.
        if ("/".equals(configID)) {
            configID = "";
        }

        // Preferences node paths may not end in a slash.
        if (configID.endsWith("/")) {
            configID = configID.substring(0, configID.length() - 1);
        }

        return getPreferences(configID).childrenNames();
    }

    @Override
    public String getGeneralPrefix() {
        // The trailing slash lets callers put a path directly after the prefix.
        return super.getGeneralPrefix() + "/";
    }

    /**
     * Returns the Preferences object according to the parameters and OS
     * 
     * @param configID
     * @return
     */
    private Preferences getPreferences(String configID) {
        Preferences result = null;

        // macOS uses the user preferences root, other systems the system root
        if (System.getProperty("os.name").equalsIgnoreCase("Mac OS X")) {
            result = Preferences.userRoot();
        } else {
            result = Preferences.systemRoot();
        }

        if (StringUtils.isNotBlank(configID)) {
            // Underscores become hyphens, so "my_app" and "my-app" address the same node; node
            // creates the node if it does not exist.
            String node = configID.replaceAll("_", "-");
            result = result.node(node);
        }

        return result;
    }
    
    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#initialize(boolean)
     */
    @Override
    public void initialize(boolean forceUseOfDisk) {
        // Nothing to do
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#isPersistentRepositoryEmpty()
     */
    @Override
    public boolean isPersistentRepositoryEmpty() {
        // Always false: the Preferences store is never reported as empty.
        return false;
    }

    /**
     * Use prefix property or not.
     * <ul>
     * <li>General Configurations must not be prefixed</li>
     * <li>Configurations must be prefixed</li>
     * <li>But some subcofigurations should not be prefixed</li>
     * </ul>
     * 
     * @param configID
     * @return
     */
    protected boolean isPrefixedConfiguration(String configID) {
        
        if (!isPrefixedConfigurationsActive()) {
            // Not Prefixed Configurations...
            return false;
        } else {
            // ... Configurations Acive and Prefixed
            
            // Get the exception list for the generalConfigurationPrefix
            List<String> exceptions = prefixException.get(generalConfigurationPrefix);
            
            // If exception list is NULL then all of the configurations are prefixed by default
            if (exceptions == null) {
                return true;
            } else {
                // iteration to find out if the configID is in the exception list
                for (String exceptionPath : exceptions) {
                    // This is a plain string prefix match, so an exception "Conf" also exempts
                    // "Configurations/General".
                    if (configID.startsWith(exceptionPath)) {
                        return false;
                    }
                }
            }
            
            // The configID is not in the exception list, so it is will be prefixed
            return true;
        }
    }
    
    public boolean isPrefixedConfigurationsActive() {
        return prefixedConfigurationsActive;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#readAllConfigurations(java.lang.String, java.lang.String)
     */
    @Override
    public Map<String, Properties> readAllConfigurations(String configID, String sectionID)
            throws ConfigurationException {
        Map<String, Properties> result = new HashMap<>();
        
        // Decided once for the whole section, so every child is read with its parent's prefix
        // choice.
        boolean usePrefix = isPrefixedConfiguration(configID + (StringUtils.isNotBlank(sectionID) ? "/" + sectionID : ""));

        try {
            for (String name : getChildrenNames(configID, sectionID)) {
                // With no configID the section takes its place; after the first pass configID is
                // non-blank, so this shift runs at most once.
                if (StringUtils.isBlank(configID)) {
                    configID = sectionID;
                    sectionID = "";
                }
                
                // For example, configID "Apps", sectionID "Db" and child "main" read section
                // "Db/main" under "Apps".
                result.put(name, readConfiguration(configID, (StringUtils.isBlank(sectionID) ? "" : sectionID + "/") + name, usePrefix));
            }
        } catch (BackingStoreException e) {
            throw new ConfigurationException(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#readAllConfigurations(java.lang.String, java.lang.String, java.lang.Class)
     */
    @Override
    public <T> Map<String, T> readAllConfigurations(String configID, String sectionID, Class<T> clazz)
            throws ConfigurationException {
        Map<String, T> result = new HashMap<>();
        
        try {
            String basePath = StringUtils.isBlank(sectionID)? "" : sectionID + "/";
            for (String name : getChildrenNames(configID, sectionID)) {
                // Each child goes through the inherited typed readConfiguration with the child's
                // section path, such as "Db/main".
                result.put(name, readConfiguration(configID, basePath + name, clazz));
            }
        } catch (BackingStoreException e) {
            throw new ConfigurationException(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#readConfiguration(java.lang.String,
     * java.lang.String)
     */
    @Override
    public Properties readConfiguration(String configID, String sectionID) throws ConfigurationException {
        // The prefix choice comes from the joined path, so an exception can target a single
        // section.
        return readConfiguration(configID, sectionID, isPrefixedConfiguration(configID + "/" + sectionID));
    }
    
    /**
     * Read configuration.
     * 
     * @param configID
     * @param sectionID
     * @param usePrefix
     * @return
     * @throws ConfigurationException
     */
    private Properties readConfiguration(String configID, String sectionID, boolean usePrefix) throws ConfigurationException {
        // With no configID the section is used as the top-level path instead.
        if (StringUtils.isBlank(configID)) {
            configID = sectionID;
            sectionID = "";
        }
        
        if (usePrefix) {
            configID = getGeneralPrefix() + configID;
        }
        
        if (sectionID != null && !"".equals(sectionID)) {
            configID += "/" + sectionID;
        }
        
        if (!configID.startsWith("/")) {
            configID = "/" + configID;
        }
        
        // There are no rootSections, sectionID="" / null
        if (configID.startsWith("//")) {
            configID = configID.substring(1);
        }
        
        // When both parts are blank the path is "/", and trimming leaves "", which getPreferences
        // maps to the root.
        if (configID.endsWith("/")) {
            configID = configID.substring(0, configID.length() - 1);
        }
        
        Preferences systemPrefs = getPreferences(configID);
        Properties propObj = new Properties();

        try {
            // Syncing first picks up values that other processes have written to the store.
            systemPrefs.sync();
            StringBuffer out = new StringBuffer();
            for (String key : systemPrefs.keys()) {
                if (key != null && systemPrefs.get(key, null) != null) {
                    propObj.put(key, systemPrefs.get(key, null));
                    // Keys containing "password" in any case are masked in the log only; the
                    // returned Properties still hold the real value.
                    if (key.toLowerCase().contains("password"))
                        out.append("  " + key + "=[*******]\n");
                    else
                        out.append("  " + key + "=[" + propObj.getProperty(key) + "]\n");
                }
            }
            // Logs only when the node had at least one key.
            if (out.length() > 0)
                Logger.getLogger().debug("Configuration " + configID + ":\n" + out.toString());
        } catch (BackingStoreException e) {
            throw new ConfigurationException(e);
        }

        return propObj;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#removeConfiguration(java.lang.String,
     * java.lang.String)
     */
    @Override
    public boolean removeConfiguration(String configID, String sectionID) throws ConfigurationException {
        // The public four-argument overloads below let callers set the prefix choice directly
        // instead of using this check.
        return removeConfiguration(configID, sectionID, isPrefixedConfiguration(configID + "/" + sectionID));
    }
    
    /**
     * The node of configID/sectionID, prefixed when usePrefix is set, as writes and removals address it.
     */
    private Preferences getNode(String configID, String sectionID, boolean usePrefix) {
        // Builds the path the same way readConfiguration does, but without the "//" and
        // trailing-slash trimming.
        if (StringUtils.isBlank(configID)) {
            configID = sectionID;
            sectionID = "";
        }
        
        if (usePrefix) {
            configID = getGeneralPrefix() + configID;
        }
        
        if (sectionID != null && !"".equals(sectionID)) {
            configID += "/" + sectionID;
        }
        
        if (!configID.startsWith("/")) {
            configID = "/" + configID;
        }

        return getPreferences(configID);
    }

    /**
     * Removes configuration point.
     * 
     * @param configID
     * @param sectionID
     * @param usePrefix
     * @return
     * @throws ConfigurationException
     */
    public boolean removeConfiguration(String configID, String sectionID, boolean usePrefix) throws ConfigurationException {
        try {
            Preferences systemPrefs = getNode(configID, sectionID, usePrefix);
            // removeNode drops the node together with its descendants; under the Preferences
            // contract the removal persists only once flush runs.
            systemPrefs.removeNode();
            systemPrefs.flush();
        } catch (BackingStoreException e1) {
            throw new ConfigurationException(e1);
        }

        // Returns true whenever no exception is thrown, since store failures surface as
        // ConfigurationException.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#removeConfigurationParameter(java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public boolean removeConfigurationParameter(String configID, String sectionID, String propertyName) throws ConfigurationException {
        try {
            // Only the one key goes; the node and its other keys stay.
            Preferences systemPrefs = getNode(configID, sectionID, isPrefixedConfiguration(configID + "/" + sectionID));
            systemPrefs.remove(propertyName);
            systemPrefs.flush();
        } catch (BackingStoreException e) {
            throw new ConfigurationException(e);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.utils.config.IConfigurations#writeConfiguration(java.lang.String, java.lang.String,
     * java.util.Properties)
     */
    @Override
    public boolean writeConfiguration(String configID, String sectionID, Properties values) throws ConfigurationException {
        return writeConfiguration(configID, sectionID, values, isPrefixedConfiguration(configID + "/" + sectionID));
    }

    /**
     * Write configuration
     * 
     * @param configID
     * @param sectionID
     * @param values
     * @param usePrefix
     * @return
     * @throws ConfigurationException
     */
    public boolean writeConfiguration(String configID, String sectionID, Properties values, boolean usePrefix) throws ConfigurationException {
        // Keys already on the node that are absent from values are kept, so a write merges rather
        // than replaces.
        Preferences systemPrefs = getNode(configID, sectionID, usePrefix);
        Iterator<Entry<Object, Object>> entrySetIterator = values.entrySet().iterator();

        while (entrySetIterator.hasNext()) {
            Entry<Object, Object> value = entrySetIterator.next();

            // Keys and values are stored through toString, so the Boolean put by the constructor
            // is saved as "true" or "false".
            if (value.getValue() != null) {
                systemPrefs.put(value.getKey().toString(), value.getValue().toString());
            }
        }

        try {
            // The puts may sit only in memory until this flush writes them to the backing store.
            systemPrefs.flush();
        } catch (BackingStoreException e1) {
            throw new ConfigurationException(e1);
        }

        return true;
    }
}
