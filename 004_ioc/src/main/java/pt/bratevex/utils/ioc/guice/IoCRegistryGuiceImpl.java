/*
 * Builds a Guice injector and answers registry lookups from it, as a lazily created singleton kept
 * in the inherited static instance. One constructor instantiates Guice modules given by the
 * caller. The other first runs discoverModules to fill IoCBindingManager, then builds the injector
 * from ModuleAggregator alone, which turns the collected bindings into Guice bindings. Lookups by
 * type or id, class listing and member injection all go through the single injector field.
 */
package pt.bratevex.utils.ioc.guice;

import com.google.inject.Binding;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Named;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.utils.inspection.ReflectionUtils;
import pt.bratevex.utils.inspection.exception.AuxiliaryOperationException;
import pt.bratevex.utils.inspection.exception.ResourceNotFoundException;
import pt.bratevex.utils.ioc.AbstractIoCRegistryImpl;
import pt.bratevex.utils.ioc.IIoCRegistry;
import pt.bratevex.utils.ioc.ModuleParser;
import pt.bratevex.utils.ioc.exception.IoCException;

public class IoCRegistryGuiceImpl extends AbstractIoCRegistryImpl {
    
    /**
     * Private constructor
     */
    private IoCRegistryGuiceImpl(Collection<Class<? extends Module>> moduleClasses) throws IoCException {
        
        // The caller's modules make up the whole configuration; discovery does not run on this
        // path.
        initializeInjector(moduleClasses);
    }
    
    /**
     * Private constructor
     */
    private IoCRegistryGuiceImpl(ModuleParser method) throws IoCException {
        
        try {
            
            // Must run before the injector is built, because ModuleAggregator reads the manager's
            // bindings when Guice calls its configure.
            discoverModules(method);
            
            // A one-element list holding ModuleAggregator, which initializeInjector instantiates
            // like any other module class.
            this.initializeInjector(new ArrayList<Class<? extends Module>>() {

                private static final long serialVersionUID = -1738885420408319516L;

                {
                    add(ModuleAggregator.class);
                }
            });
            
        } catch(ResourceNotFoundException resourceNotFoundException) {
            
            // Only a discovery failure is wrapped here; an IoCException from initializeInjector
            // propagates unchanged.
            throw new IoCException("Resource not found: ",resourceNotFoundException);
        }
    }

    /**
     * Returns the dependency injection registry
     * 
     * @return the registry
     */
    public static IIoCRegistry getRegistry() throws IoCException {

        return getRegistry(ModuleParser.FAST);
    }

    /**
     * Returns the dependency injection registry
     * 
     * @return the registry
     */
    public static IIoCRegistry getRegistry(Collection<Class<? extends Module>> modules) throws IoCException {

        // Whichever getRegistry overload runs first fixes the configuration; later calls get that
        // same instance and their argument is ignored.
        if (instance == null) {

            instance = new IoCRegistryGuiceImpl(modules);
        }
        return instance;
    }    

    /**
     * Returns the dependency injection registry
     * 
     * @return the registry
     */
    public static IIoCRegistry getRegistry(ModuleParser method) throws IoCException {

        if (instance == null) {

            instance = new IoCRegistryGuiceImpl(method);
        }
        return instance;
    }
    
    @Override
    public <T> T getImplementation(Class<T> serviceClass) {

        // Asks Guice for the key with no annotation, so an implementation bound only under an id
        // is not returned here.
        return injector.getInstance(serviceClass);
    }

    @Override
	public <T> T getImplementation(Class<T> serviceClass, String id) {
		// Builds every implementation of the type through getImplementationsMap and then picks
		// one; an unknown id, or one whose instance failed to build, gives null.
		return getImplementationsMap(serviceClass).get(id);
	}

    /**
     * Reads the target class of a binding through private fields: the provider's "val$factory"
     * field, then that object's "targetKey". Any exception, such as a missing field in a binding
     * of another form, is printed and null is returned, so the class map can hold null values.
     */
    @SuppressWarnings("unchecked")
    protected <T> Class<T> getImplementationTypeForBinding(Binding<T> binding) {

    	Class<T> clazz = null;
    	try {

	    	Provider<T> provider = binding.getProvider();
	    	
	    	Field field = provider.getClass().getDeclaredField("val$factory");
	    	if (!field.isAccessible()) {
	    		field.setAccessible(true);
	    	}   	
	    	
			Object valFactory  = field.get(provider);
			
	    	field = valFactory.getClass().getDeclaredField("targetKey");
	    	if (!field.isAccessible()) {
	    		field.setAccessible(true);
	    	}
	    	Key<T> key = (Key<T>) field.get(valFactory);
	    	// The raw type, so a parameterized target type gives its class.
	    	clazz = (Class<T>) key.getTypeLiteral().getRawType();
	    	
    	} catch (Exception e) {
    		
    		e.printStackTrace();
    	}
    	
        return clazz;
	}
	
	@Override
	public <T> Map<String, Class<T>> getImplementationsClassMap(Class<T> serviceClass) {

       Map<String, Class<T>> impl = new HashMap<String, Class<T>>();

       List<Binding<T>> bindings = injector.findBindingsByType(TypeLiteral.get(serviceClass));

       for (Binding<T> binding : bindings) {

           // Keys carry the ID annotation only when ModuleAggregator bound them with an id; a name
           // from a caller's module counts as an id too, and any other annotation as none. If two
           // bindings share an id or both lack one, the later one overwrites the earlier in the
           // map.
           Named id = binding.getKey().getAnnotation() instanceof Named ? (Named) binding.getKey().getAnnotation() : null;
           if (id != null) {
               impl.put(id.value(), getImplementationTypeForBinding(binding));
           } else {
           	impl.put(null, getImplementationTypeForBinding(binding));
           }
       }

       return impl;
    }

    @Override
	public <T> Map<String, T> getImplementationsMap(Class<T> serviceClass) {

        Map<String, T> impl = new HashMap<String, T>();

        // Each binding's provider is called here, so a singleton is created on first use and other
        // scopes give a fresh instance on every call.
        List<Binding<T>> bindings = injector.findBindingsByType(TypeLiteral.get(serviceClass));

        for (Binding<T> binding : bindings) {

            Named id = binding.getKey().getAnnotation() instanceof Named ? (Named) binding.getKey().getAnnotation() : null;
            try {                
                if (id != null) {
                    impl.put(id.value(), binding.getProvider().get());
                } else {
                	impl.put(null, binding.getProvider().get());
                }
            } catch (Exception e) {
                // The exception is created only to print its trace; the failed binding is left out
                // of the map and the loop continues.
                new IoCException("Could not instantiate implementation for " + serviceClass.getCanonicalName() + (id != null ? " for id \"" + id.value() + "\"" : ""), e).printStackTrace();
            }
        }

        return impl;
    }
	
    /**
     * Initiates the injector for the modules passed
     * 
     * @param moduleClasses
     *            List of modules to add
     */
    private void initializeInjector(Collection<Class<? extends Module>> moduleClasses) throws IoCException {

        // Sized to the collection and filled in its iteration order.
        Module modules[] = new Module[moduleClasses.size()];
        int moduleIndex = 0;

        for (Class<? extends Module> clazz : moduleClasses) {

            try {

                // The first class that cannot be instantiated aborts the whole build, and no
                // injector is created.
                modules[moduleIndex++] = (Module) ReflectionUtils.instantiateObjectFromClass(clazz);

            } catch (AuxiliaryOperationException auxiliaryOperationException) {

                throw new IoCException("Could not instantiate object from class " + clazz.getCanonicalName() + "!", auxiliaryOperationException);
            }
        }

        // Guice calls each module's configure here, which is when ModuleAggregator reads
        // IoCBindingManager.
        injector = Guice.createInjector(modules);
    }

    /**
     * Inject dependencies on the object
     * 
     * @param obj
     */
    @Override
    public void injectDependencies(Object obj) {

        // Fills the injectable fields and methods of an object that was created outside Guice.
        injector.injectMembers(obj);
    }

    /**
     * Null until a constructor's initializeInjector call returns; every lookup depends on it.
     */
    private Injector injector;
}
