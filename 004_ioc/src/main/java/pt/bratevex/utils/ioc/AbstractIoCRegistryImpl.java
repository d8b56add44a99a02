/*
 * Finds module configuration files, reads the comma-separated class names under their "modules"
 * key, and hands one instance of each named module class to the shared IoCBindingManager,
 * finishing with its processDynamicMudules call. discoverModules first collects file names, each
 * tagged with a stamp that records how it was found, and then opens each file in the way its stamp
 * calls for. getImplementations and getImplementationsClasses copy the values of the subclass's
 * id-keyed maps into lists. The static instance field holds the single registry that subclasses
 * build and hand out.
 */
package pt.bratevex.utils.ioc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;

import pt.bratevex.log.Logger;
import pt.bratevex.utils.inspection.ClasspathUtils;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBindingManager;

public abstract class AbstractIoCRegistryImpl implements IIoCRegistry {

	private static final String	CLASS_PATH_STAMP		= ":CP:";

	private static final String	CONFIG_FILENAME			= "modules.properties";

	private static final String	FILE_SCHEME				= "file:";

	private static final String	INSIDE_FILE_STAMP		= "!/";

	private static final String	MODULES_PROPERTY		= "modules";

	private static final String	MODULES_SEPARATOR		= ",";

	private static final String	ONEJAR_PREFIX			= "onejar:";

	private static final String	RESOURCES_STAMP			= ":RC:";

	/**
	 * Shared by all subclasses; a subclass factory method sets it once, and later lookups return
	 * it unchanged.
	 */
	protected static IIoCRegistry instance              = null;

	/**
	 * Runs in three phases. It gathers file names by searchMode (crawler for CRAWLER, class loader
	 * for FAST, both for PARANOID). It loads each file and resolves its class names. It then
	 * instantiates each module and registers its bindings. A file that fails to open is logged and
	 * skipped; only a failure while listing files aborts the call, as ResourceNotFoundException.
	 */
	@SuppressWarnings("unchecked")
    public void discoverModules(ModuleParser searchMode) throws ResourceNotFoundException {

	    long startTime = System.currentTimeMillis();
	    Map<String, Class<IIoCModule>> moduleClasses = new HashMap<String, Class<IIoCModule>>();

        // Parse modules
        try {

            List<String> configFiles = new ArrayList<String>();
            // Check Classpath

            if (searchMode == ModuleParser.CRAWLER || searchMode == ModuleParser.PARANOID) {

                List<String> configResources = ClasspathUtils.getClasspathFileNamesWithExtension(CONFIG_FILENAME);
                for (String resource : configResources) {
                    // The stamp tells the loading loop below which reader to use for this name.
                    configFiles.add(CLASS_PATH_STAMP + resource);
                }
            }

            // Check Resources
            if (searchMode == ModuleParser.FAST || searchMode == ModuleParser.PARANOID) {
                Enumeration<URL> configResources = this.getClass().getClassLoader().getResources(CONFIG_FILENAME);
                while (configResources.hasMoreElements()) {
                    // Decoding turns escapes such as %20 back into plain characters, so the path
                    // can be opened by JarFile or FileInputStream.
                    configFiles.add(RESOURCES_STAMP + URLDecoder.decode(configResources.nextElement().toString(), "UTF-8"));
                }
            }

            // The message is only built when debug or trace output is on.
            if (Logger.getLogger().isDebugEnabled() || Logger.getLogger().isTraceEnabled()) {
                if (configFiles.size() > 0) {
                    String message = "Starting Module Discovery...\n   \\\n";
                    for (String configFile : configFiles) {
                        // Both stamps are four characters long, so this cut strips either kind.
                        message += "   | Config file \"" + configFile.substring(CLASS_PATH_STAMP.length()) + "\" discovered\n";
                    }
                    Logger.getLogger().debug(message);
                }
            }

            for (String configFile : configFiles) {

                String modulesProperty;
                String modules[] = null;

                try {

                    Properties props = new Properties();
                    if (configFile.startsWith(CLASS_PATH_STAMP)) {
                        // The leading slash makes the name absolute from the root of the class path
                        // that this class's loader sees.
                        try (InputStream stream = this.getClass().getResourceAsStream("/"
                                + configFile.substring(CLASS_PATH_STAMP.length()))) {
                            props.load(stream);
                        }
                    } else {
                        configFile = configFile.substring(RESOURCES_STAMP.length());
                        if (configFile.contains(FILE_SCHEME)) {
                            // Example: "jar:file:/app/lib/m.jar!/modules.properties" has already
                            // lost its stamp, and this drops everything up to and including
                            // "file:", leaving "/app/lib/m.jar!/modules.properties".
                            configFile = configFile.substring(configFile.indexOf(FILE_SCHEME) + FILE_SCHEME.length());
                        }
                        // The "!/" marker splits that example into the jar path "/app/lib/m.jar"
                        // and the entry name "modules.properties".
                        if (configFile.contains(INSIDE_FILE_STAMP)) {
                            // Closing the jar also closes the entry's stream.
                            try (JarFile jarFile = new JarFile(configFile.substring(0, configFile.indexOf(INSIDE_FILE_STAMP)))) {
                                props.load(jarFile.getInputStream(jarFile.getEntry(configFile.substring(configFile.indexOf(INSIDE_FILE_STAMP)
                                        + INSIDE_FILE_STAMP.length()))));
                            }
                        } else {
                            // A name with no "!/" marker is opened as a URL if it starts with
                            // "onejar:", and otherwise as a plain file path, as with
                            // "file:/x/modules.properties" becoming "/x/modules.properties".
                            if (configFile.startsWith(ONEJAR_PREFIX)) {
                                try (InputStream stream = new URL(configFile).openStream()) {
                                    props.load(stream);
                                }
                            } else {
                                try (InputStream stream = new FileInputStream(configFile)) {
                                    props.load(stream);
                                }
                            }
                        }
                    }
                    // If the key is absent, modules stays null and this file adds nothing.
                    modulesProperty = props.getProperty(MODULES_PROPERTY);
                    Logger.getLogger().debug(modulesProperty);

                    if (modulesProperty != null) {

                        // Example: "a.ModA, b.ModB" splits into "a.ModA" and " b.ModB"; the trim
                        // below removes the leading space.
                        modules = modulesProperty.split(MODULES_SEPARATOR);
                        if ((modules.length == 0) && !"".equals(modulesProperty)) {
                            modules[0] = modulesProperty;
                        }
                    }

                    if (modules != null) {

                        for (String moduleClassName : modules) {

                            try {

                                // Class.forName uses this class's loader. The cast is unchecked,
                                // so a named class that is not a module only fails later, where it
                                // is instantiated and registered, and is logged there.
                                Class<IIoCModule> clazz = (Class<IIoCModule>) Class.forName(moduleClassName.trim());
                                // Keyed by class name, so a module listed in several files, or
                                // twice in one, is instantiated only once.
                                moduleClasses.put(clazz.getName(), clazz);

                            } catch (ClassNotFoundException e) {

                                Logger.getLogger().error("Module class: " + "\"" + moduleClassName.trim() + "\""
                                        + " not found!");
                            }
                        }
                    }

                } catch (IOException e) {

                    // The loop goes on with the next file.
                    Logger.getLogger().error("Can't load configuration file: " + configFile);
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {

            // Only an IOException raised while listing files, outside the per-file try, ends up
            // here.
            throw new ResourceNotFoundException("Can't find configuration files. No modules will be added!");
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        Logger.getLogger().info("Discovered " + moduleClasses.size() + " module(s) in " + elapsedTime + "ms.");

        // Add module binds
        for (Class<IIoCModule> moduleElement : moduleClasses.values()) {

            try {

                // Any exception, from construction or from registering bindings, is logged, and
                // the remaining modules are still processed.
                IoCBindingManager.getInstance().addModuleBindings(moduleElement.newInstance());

            } catch (Exception exception) {

                Logger.getLogger().error("Module class: " + "\"" + moduleElement.getName() + "\""
                        + " couldn't be instantiated!");
            }
        }
        // Runs after every discovered module has been tried, however many of them failed.
        IoCBindingManager.getInstance().processDynamicMudules();
	}

	@Override
    public <T> List<T> getImplementations(Class<T> serviceClass) {

    	// Ids are dropped, and the order follows HashMap iteration, so it is not stable between
    	// calls.
    	return new ArrayList<T>(getImplementationsMap(serviceClass).values());
    }

    @Override
	public <T> List<Class<T>> getImplementationsClasses(Class<T> serviceClass) {
    	
    	// Elements can be null where a binding's target class could not be read.
    	return new ArrayList<Class<T>>(getImplementationsClassMap(serviceClass).values());
    }

}
