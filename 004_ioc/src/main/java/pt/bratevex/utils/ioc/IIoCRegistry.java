package pt.bratevex.utils.ioc;

import java.util.List;
import java.util.Map;

/**
 * Contract for looking up implementations by interface and optional id. An implementation bound
 * without an id appears under the null key in the map methods. The list methods return the values
 * of those maps, so each holds at most one entry per id. Two bindings with the same id for one
 * interface therefore show up only once.
 */
public interface IIoCRegistry {

	/**
	 * Returns an instance of a class given a specific interface.
	 * @param serviceClass The interface to get the implementation for
	 * @return Instance of the implementation of a given interface (e.g. with support for injected dependencies).
	 */
	public <T> T getImplementation(Class<T> serviceClass);

	/**
	 * Returns an instance of a particular ID (registered class implementation) for a given interface.
	 * @param serviceClass The interface to get the implementation for
	 * @param id Particular ID of the implementation to return
	 * @return Instance of the requested implementation of the interface (e.g. with support for injected dependencies).
	 */
	public <T> T getImplementation(Class<T> serviceClass, String id);	

    /**
     * Returns all the implementations available for a class.
     *
     * @return A list with all the implementations
     */
	public <T> List<T> getImplementations(Class<T> serviceClass);


    /**
     * Returns the implementation classes registered for a given interface, organized by id.
     * @param serviceClass The class where to find the implementation classes on
     * @return Map of implementation classes by id
     */
	public <T> Map<String, Class<T>> getImplementationsClassMap(Class<T> serviceClass);

    /**
     * Returns all the implementation classes registered for a given interface.
     * @param serviceClass The class where to find the implementation classes on
     * @return List of implementation classes
     */
	public <T> List<Class<T>> getImplementationsClasses(Class<T> serviceClass);


	/**
	 * Get the implementations of the class serviceClass given as parameter.
	 * The map returned is organized by the id of each implementation.
	 * If no id is provided the map entry will be null.
	 *
	 * @param serviceClass  The class to inspect
	 * @return Map of implementations
	 */
	public <T> Map<String, T> getImplementationsMap(Class<T> serviceClass);


	/**
	 * Inject dependencies on the object
	 * @param obj
	 */
    public void injectDependencies(Object obj);


}
