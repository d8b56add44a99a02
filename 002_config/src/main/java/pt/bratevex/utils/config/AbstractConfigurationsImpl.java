package pt.bratevex.utils.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import pt.bratevex.log.Logger;
import pt.bratevex.utils.common.Chronometer;
import pt.bratevex.utils.common.CollectionUtils;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.annotations.ConfigAlias;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigKeyID;
import pt.bratevex.utils.config.annotations.ConfigLOVAjaxEvent;
import pt.bratevex.utils.config.annotations.ConfigLOVValues;
import pt.bratevex.utils.config.annotations.ConfigPrivate;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigSectionIDGetter;
import pt.bratevex.utils.config.annotations.ConfigTestClass;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;
import pt.bratevex.utils.inspection.ReflectionUtils;
import pt.bratevex.utils.inspection.ResourceUtils;
import pt.bratevex.utils.inspection.exception.AuxiliaryOperationException;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;

/**
 * Base for configuration repositories. Raw Properties are stored and read per configID/sectionID
 * by the subclass; this class maps annotated beans to and from those Properties. The class caches
 * are static, so every instance shares them.
 */
public abstract class AbstractConfigurationsImpl implements IConfigurations
{
	/**
	 * The value of this keyword will force the use of the default value for
	 * a given key token (if one is found)
	 */
	public static final String									DEFAULT_VALUE_KEYWORK				= "#DefaultValue#";
	/**
	 * The string prefix that is added to all configuration keys. This value can be changed
	 * through the <code>setGeneralPrefix()</code> method.
	 */
	public static String										generalConfigurationPrefix			= "";
	/**
	 * Cache storage for all the configurations points found in the JVM.
	 */
	protected static Map<String, Class<?>>						cachedConfigurations				= null;
	/**
	 * Cache storage for all the configurations points found in the JVM indexed by their virtual path.
	 */
	protected static Map<String, Class<?>>						cachedConfigurationsByVirtualPath	= null;

	/**
	 * A list of packages that have already been read from the JVM cache.
	 */
	protected static List<String>								cachedConfigurationsPackages		= new ArrayList<String>();

	private boolean												ignoreTestConfigurations			= true;

	public AbstractConfigurationsImpl(boolean ignoreTestConfigurations)
	{
		this.ignoreTestConfigurations = ignoreTestConfigurations;
	}

	/**
	 * Check if the system's configurations have been inspected. If not wake
	 * up the inspection mechanism and inspect all the JVM to find all
	 * annotated configuration objects. (Reflection class mapper)
	 */
	@Override
	public Map<String, Class<?>> getCacheConfigurationPoints() throws ConfigurationException
	{
		// The first call from any instance scans the JVM and fills the shared caches for all
		// instances.
		if (cachedConfigurations == null)
		{
			readAllConfigurationsPoints();
		}
		return cachedConfigurations;
	}

	@Override
	public Map<String, Class<?>> getCacheConfigurationPointsByVirtualPath() throws ConfigurationException
	{
		if (cachedConfigurationsByVirtualPath == null)
		{
			readAllConfigurationsPoints();
		}
		return cachedConfigurationsByVirtualPath;
	}

	/**
	 * Return the ID of the root node for this configuration
	 * 
	 * @param clazz The configuration object
	 * 
	 * @return The configuration root node. <code>null</code> if no root is found
	 */
	public String getConfigID(Class<?> clazz)
	{
		ConfigID configAnnotation = clazz.getAnnotation(ConfigID.class);
		if (configAnnotation == null)
		{
			return null;
		}
		return configAnnotation.value();
	}

	/**
	 * Builds the configuration items of the given class from its getter/setter pairs.
	 * 
	 * @param clazz The configuration class
	 * 
	 * @return The list of configuration items found
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public List<ConfigItem> getConfigItemsMap(Class<?> clazz)
	{
		List<ConfigItem> configItems = new ArrayList<ConfigItem>();
		for (Method method : clazz.getMethods())
		{
			// getMethods also returns inherited public methods. Without this filter,
			// Object.getClass would become an item with the key "Class".
			if (method.getDeclaringClass() == clazz)
			{ // Ignore inherit methods
				if ((method.getName().startsWith("get") || method.getName().startsWith("is"))
						&& !method.isAnnotationPresent(ConfigIgnore.class))
				{

					// The setter name comes from swapping the prefix: isActive -> setActive,
					// getPort -> setPort.
					boolean booleanItem = method.getName().startsWith("is");
					boolean isPrivate = method.isAnnotationPresent(ConfigPrivate.class);
					Method getter = method;
					Method setter;

					try
					{
						if (booleanItem)
						{
							// Substring 2 -> "is"
							setter = ReflectionUtils.getMethod(clazz, "set" + method.getName().substring(2));
						}
						else
						{
							// Substring 3 -> "get"
							setter = ReflectionUtils.getMethod(clazz, "set" + method.getName().substring(3));
						}

						if (setter == null)
						{
							throw new ResourceNotFoundException("Could not find setter method: " + "set" + method.getName().substring(3)
									+ " for " + clazz.getSimpleName());
						}
					}
					catch (ResourceNotFoundException e)
					{
						Logger.getLogger().error(e.getMessage());
						continue;
					}

					// The stored value is passed as the setter's only argument.
					if (setter.getParameterTypes().length != 1)
					{
						Logger.getLogger().error("More than one parameter: method=" + setter.toGenericString());
						continue;
					}

					Class<?> parameterClass = setter.getParameterTypes()[0];

					// An "is" getter is accepted only with a boolean or Boolean setter.
					if (booleanItem && parameterClass != boolean.class && parameterClass != Boolean.class)
					{
						Logger.getLogger().error(
								"Prefix \"is\" for getter methods only allows for boolean attributes: method=" + setter.toGenericString());
						continue;
					}
					// getConstructor(String) is looked up on this class, and primitives have no
					// constructors. Only these four are boxed, so other primitive setters (float,
					// short...) fail the lookup below and are skipped.
					if (parameterClass == int.class)
					{
						parameterClass = Integer.class;
					}
					else if (parameterClass == long.class)
					{
						parameterClass = Long.class;
					}
					else if (parameterClass == double.class)
					{
						parameterClass = Double.class;
					}
					else if (parameterClass == boolean.class)
					{
						parameterClass = Boolean.class;
					}

					Constructor<?> constructor;
					try
					{
						// Every item type needs a public constructor taking a String, because
						// reading rebuilds values as new Type(text).
						constructor = parameterClass.getConstructor(String.class);
					}
					catch (SecurityException e)
					{
						constructor = null;
					}
					catch (NoSuchMethodException e)
					{
						constructor = null;
					}
					if (constructor == null)
					{
						System.err.println(method.getDeclaringClass() + "#" + method.getName());
						Logger.getLogger().error("No constructor in the argument class for String value: method=" + setter.toGenericString());
						continue;
					}

					// With no @ConfigKeyID, the key is the getter name without its prefix:
					// getServerPort -> "ServerPort".
					String key;
					if (method.isAnnotationPresent(ConfigKeyID.class))
					{
						ConfigKeyID keyAnnotation = method.getAnnotation(ConfigKeyID.class);
						key = keyAnnotation.value();
					}
					else
					{
						String methodName = method.getName();
						if (methodName.startsWith("is"))
						{
							key = method.getName().substring(2);
						}
						else
						{
							key = method.getName().substring(3);
						}
					}
					String defaultValue;
					ConfigDefault defaultValueAnnotation = method.getAnnotation(ConfigDefault.class);
					if (defaultValueAnnotation == null)
					{
						defaultValue = null;
					}
					else
					{
						defaultValue = defaultValueAnnotation.value();
					}
					// The item class is the getter's return type, not the boxed setter type.
					// Reading and writing compare it against Date and Double.
					ConfigItem configItem = new ConfigItem(key, getter, setter, constructor, defaultValue, getter.getReturnType());
					configItem.setPrivate(isPrivate);

					//  Processes the alias and description of the configuration item field 
					//  Item description appears on tooltips in some GUIs 
					ConfigAlias alias = method.getAnnotation(ConfigAlias.class);
					// The display name falls back to the key split from camel case.
					String name = (alias != null) && StringUtils.isNotBlank(alias.name()) ? alias.name() : StringUtils.camelCaseToString(key);
					String description = (alias != null) && StringUtils.isNotBlank(alias.description()) ? alias.description() : null;
					configItem.setName(name);
					configItem.setDescription(description);

					ConfigLOVValues lovValuesAnnotation = method.getAnnotation(ConfigLOVValues.class);

					// A blank @ConfigLOVValues value leaves the item with no value list.
					if (lovValuesAnnotation != null && StringUtils.isNotBlank(lovValuesAnnotation.value()))
					{
						configItem.setLovValues(CollectionUtils.keyValueStringToMap(lovValuesAnnotation.value()));
					}

					ConfigLOVAjaxEvent lovAjaxAnnotation = method.getAnnotation(ConfigLOVAjaxEvent.class);

					if (lovAjaxAnnotation != null && StringUtils.isNotBlank(lovAjaxAnnotation.value()))
					{
						configItem.setLovAjaxEvent(lovAjaxAnnotation.value());
					}

					// Items follow getMethods order, which the JDK does not define.
					configItems.add(configItem);
				}
			}
		}
		return configItems;
	}

	/**
	 * Fetch the path for the given class configuration point.
	 * 
	 * @param clazz The object class that holds the configuration point.
	 * 
	 * @return The aggregate path for configuration point. (ConfigID/ConfigSectionID)
	 * When <code>null</code> is returned, the configuration point is not properly mapped.
	 */
	private String getConfigPath(Class<?> clazz)
	{
		// Example: ConfigID "app" with ConfigSectionID "mail" gives "app/mail". A class without
		// ConfigID is not a configuration point.
		String configID = getConfigID(clazz);
		String configSectionID = getConfigSectionID(clazz);

		if (configID != null)
		{
			if (configSectionID == null)
			{
				return configID;
			}
			else
			{
				return configID + "/" + configSectionID;
			}
		}

		return null;
	}

	/**
	 * Return the ID of the section node for this configuration
	 * 
	 * @param clazz The configuration object
	 * 
	 * @return The configuration section node. <code>null</code> if no section is found
	 */
	public String getConfigSectionID(Class<?> clazz)
	{
		ConfigSectionID sectionAnnotation = clazz.getAnnotation(ConfigSectionID.class);
		if (sectionAnnotation == null)
		{
			return null;
		}
		return sectionAnnotation.value();
	}

	/**
	 * Return the ID of the section node for this configuration object.
	 * This means that the specification of the Section ID can not be done in 
	 * the system's configuration class, but instead it's data dependent for each 
	 * bean (because it applies to different objects!)
	 * <p> The process of getting the type of class and section for the bean is done
	 * by seeking for a method in the bean that has the <b>@{@link ConfigSectionIDGetter}</b>
	 * annotation. When that method is found, the return value of its execution will be
	 * used as the ID of the section.
	 * </p>
	 * 
	 * @param obj The configuration object
	 * 
	 * @return The configuration section node. <code>null</code> if the getter method answers null or none is found
	 */
	public String getConfigSectionID(Object obj)
	{
		// A class-level @ConfigSectionID takes precedence over any annotated getter.
		ConfigSectionID sectionAnnotation = obj.getClass().getAnnotation(ConfigSectionID.class);

		if (sectionAnnotation == null)
		{
			Method sectionMethod = null;
			ConfigSectionIDGetter sectionMethodAnnotation = null;
			// Only the first annotated public method found is used, and getMethods order is
			// unspecified.
			for (Method method : obj.getClass().getMethods())
			{
				sectionMethodAnnotation = method.getAnnotation(ConfigSectionIDGetter.class);
				if (sectionMethodAnnotation != null)
				{
					sectionMethod = method;
					break;
				}
			}

			if (sectionMethod == null)
			{
				return null;
			}

			try
			{
				// A getter returning null ends in the catch block below, so the result is null.
				return ReflectionUtils.invokeMethod(sectionMethod, obj, new Object[0]).toString();
			}
			catch (Exception e)
			{
				Logger.getLogger().error(e.getMessage());
			}

			return null;
		}
		else
		{
			return sectionAnnotation.value();
		}
	}

	private String getConfigVirtualPath(Class<?> clazz)
	{
		// With no virtual path annotation, the virtual path equals the real path.
		ConfigVirtualPathForNode annotation = clazz.getAnnotation(ConfigVirtualPathForNode.class);
		if (annotation == null)
		{
			return getConfigPath(clazz);
		}
		else
		{
			return annotation.value();
		}
	}

	/**
	 * Returns the General Prefix to be used for all configuration storing and retrieving
	 * 
	 * @return The general prefix string.
	 */
	@Override
	public String getGeneralPrefix()
	{
		return generalConfigurationPrefix;
	}

	/**
	 * Sets the String prefix that will be used to address all the configurations stored
	 * or retrieved in/from the repository. By default this is an empty string, so
	 * the prefix token won't be used.
	 * 
	 * @param configurationPrefix The configuration prefix
	 */
	public static void setGeneralPrefix(String configurationPrefix)
	{
		// Static, so the change affects every repository instance.
		generalConfigurationPrefix = configurationPrefix;
	}

	@Override
	public String getRealPathForVirtualOne(String virtualPath) throws ConfigurationException
	{
		// Maps a virtual path to its class and then to the real path. This scans the JVM if the
		// cache is still empty.
		Class<?> clazz = getCacheConfigurationPointsByVirtualPath().get(virtualPath);
		if (clazz == null)
		{
			return null;
		}
		return getConfigPath(clazz);
	}

	/**
	 * Returns whether the given class represents a test configuration.
	 * Outside of test environments, generally, this means that its configurations
	 * should be excluded from list of configurations.
	 * 
	 * @param clazz The class to be tested
	 * @return <b>true</b> if its a Test Configuration class, <b>false</b> otherwise
	 */
	protected boolean isTestConfigurationClass(Class<?> clazz)
	{
		ConfigTestClass testClassAnnotation = clazz.getAnnotation(ConfigTestClass.class);
		return testClassAnnotation != null;
	}

	/**
	 * Migrates all configuration nodes from the given repository to this one.
	 * 
	 * @param oldConfigs The originating repository
	 * @param stopIfNotEmpty If true, the migration is not done when this repository is not empty
	 * @return <b>true</b> if the migration was done, <b>false</b> if it was stopped
	 * @throws ConfigurationException
	 */
	protected boolean migrateFromOtherImplementation(IConfigurations oldConfigs, boolean stopIfNotEmpty) throws ConfigurationException
	{
		IConfigurations newConfigs = this;

		Logger.getLogger().warn("Migrating Configurations repository " + oldConfigs.getClass().getSimpleName() + " => "
				+ newConfigs.getClass().getSimpleName());
		Chronometer crono = new Chronometer();

		crono.start();

		// Emptiness is checked before anything is read from the old repository.
		if (stopIfNotEmpty && !newConfigs.isPersistentRepositoryEmpty())
		{
			Logger.getLogger().warn("Destination repository is not empty. Stoped migration process!");
			return false;
		}

		int migratedConfigs = 0;

		Logger.getLogger().warn("Parsing old configuration nodes...");
		// Empty configID and section ask for the root nodes.
		Map<String, Properties> nodeNames = oldConfigs.readAllConfigurations("", "");

		Logger.getLogger().warn("Initiating migration...");
		for (Entry<String, Properties> node : nodeNames.entrySet())
		{
			migratedConfigs += migrateNodeTree("", node, oldConfigs);
		}

		crono.end();

		Logger.getLogger().warn("Migration complete! (" + migratedConfigs + " configuration nodes migrated in " +
				crono.getTimePassedAsFormattedString() + ")");

		return true;
	}

	/**
	 * Migrate a given node tree from the on old repository to this one.
	 * 
	 * @param previousPath The previous path of the node or <code>empty</code> if this is a root node.
	 * @param node The node to be migrated
	 * @param oldConfigs The originating repository
	 * 
	 * @return The number of nodes that were migrate
	 * @throws ConfigurationException 
	 */
	private int migrateNodeTree(String previousPath, Entry<String, Properties> node, IConfigurations oldConfigs)
		throws ConfigurationException
	{
		IConfigurations newConfigs = this;

		int migratedConfigs = 0;

		// Copy this node
		Properties nodeProps = oldConfigs.readConfiguration(previousPath, node.getKey());

		// Empty nodes are neither written nor counted, but their children are still visited.
		if (!nodeProps.isEmpty())
		{
			Logger.getLogger().info(
					"   - Node: " + (StringUtils.isNotBlank(previousPath) ? previousPath + "/" : "") + node.getKey());
			newConfigs.writeConfiguration(previousPath, node.getKey(), nodeProps);
			migratedConfigs++;
		}

		// Get and iterate the children
		Map<String, Properties> children;
		// At the root, the node key acts as the configID with an empty section. Example: root
		// "app" reads children with ("app", ""). Its child "mail" then reads with ("app", "mail"),
		// and that child's children get the path "app/mail".
		if (StringUtils.isBlank(previousPath))
		{
			children = oldConfigs.readAllConfigurations(node.getKey(), "");
		}
		else
		{
			children = oldConfigs.readAllConfigurations(previousPath, node.getKey());
		}

		// The slash is added only below the root, so root children get "app", not "/app".
		if (StringUtils.isNotBlank(previousPath))
		{
			previousPath += "/";
		}

		for (Entry<String, Properties> childNode : children.entrySet())
		{
			migratedConfigs += migrateNodeTree(previousPath + node.getKey(), childNode, oldConfigs);
		}

		return migratedConfigs;
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#readAllConfigurationsPoints()
	 */
	@Override
	public void readAllConfigurationsPoints() throws ConfigurationException
	{
		// A full rescan discards both maps and the list of scanned packages, so every package is
		// read again.
		cachedConfigurationsPackages.clear();
		cachedConfigurations = new HashMap<String, Class<?>>();
		cachedConfigurationsByVirtualPath = new HashMap<String, Class<?>>();

		List<String> basePackages = new ArrayList<String>();
		// Only top-level names are collected ("pt.bratevex.utils" -> "pt"), and each one is
		// scanned deeply. Package.getPackages lists only packages already known to the caller's
		// class loader.
		for (Package pck : Package.getPackages())
		{
			String basePackage = pck.getName().split("\\.", 2)[0];
			if (!basePackages.contains(basePackage))
			{
				basePackages.add(basePackage);
			}
		}
		for (String basePackage : basePackages)
		{
			readConfigurationsPointsForPackage(basePackage);
		}
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#readConfiguration(java.lang.Class)
	 */
	@Override
	public <T> T readConfiguration(Class<T> clazz) throws ConfigurationException
	{

		if (clazz == null)
		{
			Logger.getLogger().error("The class cannot be null. Parse error!");
			return null;
		}

		String configID = getConfigID(clazz);
		String sectionID = getConfigSectionID(clazz);

		// Both IDs are required. A class with ConfigID but no ConfigSectionID yields null here.
		if (configID != null && sectionID != null)
		{
			return readConfiguration(configID, sectionID, clazz);
		}
		else
		{
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#readConfiguration(java.lang.String, java.lang.String, java.lang.Class)
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public <T> T readConfiguration(String configID, String sectionID, Class<T> clazz) throws ConfigurationException
	{
		T obj;
		String value;
		Object valueAsObject;
		boolean mustUpdate = false;

		if (clazz == null)
		{
			Logger.getLogger().error("The class cannot be null. Parse error!");
			return null;
		}

		// Raw values are loaded before the instance exists. Items with no usable value keep
		// whatever the new instance starts with.
		Properties props = readConfiguration(configID, sectionID);
		try
		{
			obj = (T) ReflectionUtils.instantiateObjectFromClass(clazz);
		}
		catch (AuxiliaryOperationException e)
		{
			Logger.getLogger().error("Could not create the Configuration Instance:\n" + e.getMessage());
			return null;
		}

		List<ConfigItem> configItems = getConfigItemsMap(clazz);
		for (ConfigItem item : configItems)
		{
			if (props == null)
			{
				value = null;
			}
			else
			{
				value = props.getProperty(item.getKey());
			}

			// A missing key that has a default takes the default and marks the object for
			// write-back, so defaults are persisted after the first read.
			if ((props.isEmpty() || !props.containsKey(item.getKey())) && item.getDefaultValue() != null)
			{
				mustUpdate = true;
				value = item.getDefaultValue();
			}

			// The keyword always resolves to the annotation's current default, case-insensitively.
			// With no default, the value becomes null and the setter is not called.
			if (value != null && value.equalsIgnoreCase(DEFAULT_VALUE_KEYWORK))
			{
				value = item.getDefaultValue();
			}

			// Blank values leave the field untouched rather than clearing it.
			if (!StringUtils.isBlank(value))
			{
				try
				{
					// The literal text "null" calls the setter with null.
					if ("null".equals(value))
					{
						valueAsObject = null;
					}
					else if (item.getItemClass() == Date.class)
					{
						valueAsObject = DateUtils.stringToDate(value);
					}
					else
					{
						if (item.getItemClass() == Double.class || item.getItemClass() == double.class)
						{
							// A decimal comma is accepted: "1,5" -> "1.5".
							value = value.replace(',', '.');
						}
						valueAsObject = ReflectionUtils.instantiateObjectFromClass(item.getConstructor(), new Object[] { value });
					}
					ReflectionUtils.invokeMethod(item.getSetter(), obj, new Object[] { valueAsObject });
				}
				catch (ParseException e)
				{
					Logger.getLogger().error("Could not convert to Date: \"" + value + "\"\n" + e.getMessage());
					return null;
				}
				catch (AuxiliaryOperationException e)
				{
					Logger.getLogger().error("Could not call setter: " + item.getSetter().getName() + "\n" + e.getMessage());
					return null;
				}
			}
		}

		// The whole object is written back, including values that were already stored, not only
		// the defaulted ones.
		if (mustUpdate)
		{
			writeConfiguration(configID, sectionID, obj);
		}
		return obj;
	}

	/**
	 * Reads the key/value pairs from the given configuration point section and stores them in a
	 * map.
	 * 
	 * @param configID The base configuration point
	 * @param sectionID The section name
	 * 
	 * @return The map containing all the key/value pairs.
	 */
	@Override
	public Map<String, String> readConfigurationAsMap(String configID, String sectionID) throws ConfigurationException
	{
		Properties properties = readConfiguration(configID, sectionID);
		Map<String, String> propObj = new HashMap<String, String>();
		// Copies every stored key into a plain String map.
		Iterator<Object> iteratorProps = properties.keySet().iterator();
		while (iteratorProps.hasNext())
		{
			Object object = iteratorProps.next();
			propObj.put(object.toString(), properties.getProperty(object.toString()));
		}
		return propObj;
	}

	/**
	 * Fetch the stored Configuration for the given object.
	 * 
	 * @param clazz
	 *            The annotated object defining a configuration point
	 * 
	 * @return The Configuration stored for the given
	 *         ROOT/SECTION ID. <code>null</code> if the class is <code>null</code>.
	 * @throws ConfigurationException
	 */
	@Override
	public Properties readConfigurationAsProperties(Class<?> clazz) throws ConfigurationException
	{
		if (clazz == null)
		{
			Logger.getLogger().error("The class cannot be null. Parse error!");
			return null;
		}

		String configID = getConfigID(clazz);
		String sectionID = getConfigSectionID(clazz);

		return readConfiguration(configID, sectionID);
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#readConfigurationFromVirtualPath(java.lang.String)
	 */
	@Override
	public Properties readConfigurationFromVirtualPath(String configVirtualPath) throws ConfigurationException
	{
		// Scans the JVM if the cache is still empty. An unknown virtual path reads as null, as in
		// getRealPathForVirtualOne.
		Class<?> clazz = getCacheConfigurationPointsByVirtualPath().get(configVirtualPath);
		if (clazz == null)
		{
			return null;
		}

		return readConfiguration(getConfigID(clazz), getConfigSectionID(clazz));
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#readConfigurationsPointsForPackage(java.lang.String)
	 */
	@Override
	public void readConfigurationsPointsForPackage(String basePackage) throws ConfigurationException
	{
		// A null or empty package forces a full rescan of all top-level packages.
		if ((basePackage == null) || "".equals(basePackage))
		{
			readAllConfigurationsPoints();
		}
		else
		{
			// Creates the caches when this method is called before any full scan.
			if ((cachedConfigurations == null) || (cachedConfigurationsByVirtualPath == null))
			{
				cachedConfigurations = new HashMap<String, Class<?>>();
				cachedConfigurationsByVirtualPath = new HashMap<String, Class<?>>();
				cachedConfigurationsPackages.clear();
			}
		}

		// Each package is scanned at most once until a full rescan clears the list. A package is
		// recorded even when its scan failed, so a failed package is not retried.
		if (!cachedConfigurationsPackages.contains(basePackage))
		{
			String configPath;
			String configVirtualPath;
			Class<?> clazz;

			Logger.getLogger().debug("Reading configurations for package: \"" + basePackage + "\"");

			try
			{
				List<String> classes = ResourceUtils.getClassesInDeepPackage(basePackage);
				for (String className : classes)
				{
					/** Load all classes that define configurations points */
					try
					{
						// Class.forName also runs the class's static initializers.
						clazz = Class.forName(className);

						// When test configurations are ignored, test classes stay out of both
						// maps.
						if (!(ignoreTestConfigurations && isTestConfigurationClass(clazz)))
						{
							// Get configuration point path
							configPath = getConfigPath(clazz);

							if (configPath != null)
							{
								// If two classes map to the same path, the one scanned later
								// replaces the earlier one.
								cachedConfigurations.put(configPath, clazz);
							}

							// Get configuration point virtual path
							configVirtualPath = getConfigVirtualPath(clazz);

							if (configVirtualPath != null)
							{
								cachedConfigurationsByVirtualPath.put(configVirtualPath, clazz);
							}
						}
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Throwable e)
			{
			}

			cachedConfigurationsPackages.add(basePackage);
		}
	}

	@Override
	public boolean removeConfiguration(Object bean) throws ConfigurationException
	{
		if (bean == null)
		{
			Logger.getLogger().error("The bean cannot be null. Parse error!");
			return false;
		}

		String configID = getConfigID(bean.getClass());
		String sectionID = getConfigSectionID(bean);

		if (configID != null && sectionID != null)
		{
			return removeConfiguration(configID, sectionID);
		}
		else
		{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#writeConfiguration(java.lang.Class, java.util.Properties)
	 */
	@Override
	public boolean writeConfiguration(Class<?> clazz, Properties values) throws ConfigurationException
	{
		if (clazz == null)
		{
			Logger.getLogger().error("The class cannot be null. Parse error!");
			return false;
		}

		String configID = getConfigID(clazz);
		String sectionID = getConfigSectionID(clazz);

		return writeConfiguration(configID, sectionID, values);
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#writeConfiguration(java.lang.Object)
	 */
	@Override
	public boolean writeConfiguration(Object annotatedPojo) throws ConfigurationException
	{
		if (annotatedPojo == null)
		{
			Logger.getLogger().error("The pojo cannot be null. Parse error!");
			return false;
		}

		String configID = getConfigID(annotatedPojo.getClass());
		String sectionID = getConfigSectionID(annotatedPojo);

		if (configID != null && sectionID != null)
		{
			return writeConfiguration(configID, sectionID, annotatedPojo);
		}
		else
		{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#writeConfiguration(java.lang.String, java.lang.String, java.lang.Object)
	 */
	@Override
	public boolean writeConfiguration(String configID, String sectionID, Object bean) throws ConfigurationException
	{
		Object value;
		String valueString;

		if (bean == null)
		{
			Logger.getLogger().error("The bean cannot be null. Parse error!");
			return false;
		}

		Properties props = new Properties();
		List<ConfigItem> configItems = getConfigItemsMap(bean.getClass());
		try
		{
			for (ConfigItem item : configItems)
			{
				value = ReflectionUtils.invokeMethod(item.getGetter(), bean, new Object[] {});
				// Null values are saved as an empty string. On reading, a blank value leaves the
				// field unset instead of setting it to null.
				valueString = "";
				if (value != null)
				{
					if (item.getItemClass() == Date.class)
					{
						valueString = DateUtils.dateToString((Date) value);
					}
					else
					{
						valueString = value.toString();
					}
				}

				// A value equal to its default is stored as the keyword. Example: default "25" and
				// getter value 25 store "#DefaultValue#", so a later change to the annotation
				// default changes the effective value.
				if (valueString.equals(item.getDefaultValue()))
				{
					valueString = DEFAULT_VALUE_KEYWORK;
				}

				props.setProperty(item.getKey(), valueString);
			}
		}
		catch (AuxiliaryOperationException e)
		{
			return false;
		}
		return writeConfiguration(configID, sectionID, props);
	}

	/* (non-Javadoc)
	 * @see pt.bratevex.utils.config.IConfigurations#writeConfigurationFromMap(java.lang.String, java.lang.String, java.util.Map)
	 */
	@Override
	public boolean writeConfigurationFromMap(String configID, String sectionID, Map<String, String> values) throws ConfigurationException
	{
		if (values == null)
		{
			Logger.getLogger().error("The values map cannot be null. Parse error!");
			return false;
		}

		Properties props = new Properties();

		for (Entry<String, String> entry : values.entrySet())
		{
			// Properties, being a Hashtable, rejects null values, so null map values are stored as
			// "".
			props.put(entry.getKey(), StringUtils.nvl(entry.getValue(), ""));
		}

		return writeConfiguration(configID, sectionID, props);
	}
}
