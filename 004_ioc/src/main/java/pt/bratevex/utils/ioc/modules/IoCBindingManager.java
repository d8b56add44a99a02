package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.log.Logger;

/**
 * Manager of configuration bindings by IoC {@link IIoCModule}'s.
 * <p>
 * Knows how to perform {@link IoCBinding} validation and in-context binding overriding.
 */
public class IoCBindingManager {

	static private final String BINDING_SIGN = " <-> ";
	
	/* singleton */
	static private IoCBindingManager instance 		= null;
	/* list of modules that implement IIoCDynamicModule and need to be installed at a later stage */
	private List<IIoCModule>		dynamicModules;
	/* map of all installed bindings */
	private Map<Class<?>, List<IoCBinding>> bindings;

	/**
	 * Gets the singleton instance for the IoC bindings manager
	 * 
	 * @return the singleton instance for the IoC bindings manager
	 */
	static public synchronized IoCBindingManager getInstance() {

		if (instance == null) {
			instance = new IoCBindingManager();
		}
		return instance;
	}
	
	private IoCBindingManager() {
		
		bindings  		= new HashMap<Class<?>, List<IoCBinding>>();
		dynamicModules 	= new ArrayList<IIoCModule>();
	}
	
	/**
	 * Add a new binding to the manager, validating and overriding when configured to
	 * 
	 * @param binding the binding
	 */
	public void addBinding(IoCBinding binding) {
		
		// Stays INVALID_SKIP only if validation rejects the binding, in which case the map is left
		// untouched.
		BindingValidationResultAction validBind = BindingValidationResultAction.INVALID_SKIP;
		List<IoCBinding> 	existingBindings = new ArrayList<IoCBinding>();
		
		/* check if a first interface binding exists */
		if (!bindings.containsKey(binding.getInterfaceType())) {
			existingBindings = new ArrayList<IoCBinding>();
			existingBindings.add(binding);
			validBind = BindingValidationResultAction.VALID_ADD;
		} else {
			/* check if the marked binding was also already binded */
			existingBindings = bindings.get(binding.getInterfaceType());
			if (existingBindings == null || existingBindings.isEmpty()) {
				
				/* add new setup for the interface and still no implementation, simple add */
				existingBindings = new ArrayList<IoCBinding>();
				existingBindings.add(binding);
				validBind = BindingValidationResultAction.VALID_ADD;
			} else {
				
				/* there's at least 1 implementation for the binding interface */
				
				if (binding.isMultiple()) {
					
					/* 
					 * multiple binding requested, let's check if a previous binding already exists with the same id
					 * if so, validate and override if configured to.
					 */
					IoCBinding previousBindForID = null;
					
					/* check if we already have a binding with the same id */
					for (IoCBinding current: existingBindings) {
						// The new binding's id is the receiver, so a multiple binding must have a
						// non-null id. If no binding has this id, validation returns VALID_ADD and
						// the binding is appended.
						if (binding.getId().equals(current.getId())) {
							previousBindForID = current;
							break;
						}
					}

					validBind = validateBindingRules(previousBindForID, binding);
					if (validBind.isValid()) {
						
						/* remove any previous binding and add the new one */
						if (previousBindForID != null && validBind == BindingValidationResultAction.VALID_REPLACE) {
							existingBindings.remove(previousBindForID);
						}
						existingBindings.add(binding);
					}
				} else {
					
					/* 
					 * single binding requested, let's check if a previous binding already exists
					 * if so, validate and override if configured to.
					 */
					
					/* get the binding for validation */
					validBind = validateBindingRules(existingBindings.get(0), binding);
					
					/* remove previous */
					if (validBind == BindingValidationResultAction.VALID_REPLACE) {
						// Replacing drops every binding listed for the interface, not only the one
						// that was checked.
						existingBindings.clear();
					}
					/* add the new if valid */
					if (validBind.isValid()) {
						existingBindings.add(binding);
					}
				}
			}
		}

		/* add the final list to the map */
		if (validBind.isValid()) {
			// Needed for the freshly created lists. For an existing list, put stores the same list
			// object that was already changed in place.
			bindings.put(binding.getInterfaceType(), existingBindings);
		}

	}

	/**
	 * Add the bindings of a module to the manager or stores it for later processing when is Dynamic
	 * 
	 * @param module the module to add the bindings
	 */
	public void addModuleBindings(IIoCModule module) {

		// Dynamic modules are only queued here. Their bindings are installed when
		// processDynamicMudules runs, after the bindings of modules added directly; once it has
		// run, they are installed at once.
		if (module instanceof IIoCDynamicModule && dynamicModules != null) {
			dynamicModules.add(module);
		} else {
			
			addModuleBindingsToManager(module);
		}
	}
	
	private void addModuleBindingsToManager(IIoCModule module) {

		IoCBinder binder = new IoCBinder();
		// The module has to configure the binder before the binder hands its bindings to the
		// manager.
		module.configure(binder);
		binder.addBindingsToManager();
	}
	
	/**
	 * Gets the first binding for the provided interface
	 * 
	 * @param interfaceType the interface type
	 * 
	 * @return the first binding for the provided interface
	 */
	public IoCBinding getBinding(Class<?> interfaceType) {
		
		// Throws NullPointerException if nothing was bound for the type, and
		// IndexOutOfBoundsException if its list is empty.
		return bindings.get(interfaceType).get(0);
	}
	
	/**
	 * Gets the binding for the provided interface and binding ID
	 * 
	 * @param interfaceType the interface type
	 * @param id the binding ID
	 * @return the first binding for the provided interface and binding ID
	 */
	public IoCBinding getBinding(Class<?> interfaceType, String id) {
		
		// The interface must have bindings and the id must be non-null, otherwise this throws
		// NullPointerException. Returns null when no binding has the id.
		for (IoCBinding binding : bindings.get(interfaceType)) {
			if (id.equals(binding.getId()))
				return binding;
		}
		return null;
	}

	
	/**
	 * Return the installed bindings
	 * 
	 * @return the installed bindings
	 */
	public Map<Class<?>, List<IoCBinding>> getBindings() {
		// This is the manager's own map, so changes made through it change the installed bindings.
		return bindings;
	}
	
	/**
	 * Gets the installed bindings for a Interface type
	 * 
	 * @param interfaceType the Interface type
	 * @return the installed bindings for a Interface type
	 */
	public List<IoCBinding> getBindings(Class<?> interfaceType) {
		return bindings.get(interfaceType);
	}
	
	/**
	 * Installs the dynamic bindings on this manager
	 */
	public void processDynamicMudules() {

		/*
		 * Process all DynamicModules last
		 */
		if (dynamicModules != null) {
			// The queued modules are installed in the order they were added. Setting the field to
			// null afterwards makes any later call do nothing.
			for (IIoCModule module : dynamicModules) {
				
				addModuleBindingsToManager(module);
			}
			/* cleanup */
			dynamicModules = null;
		}
	}
	
	/**
	 * Empties only the installed bindings; modules queued as dynamic stay queued until
	 * processDynamicMudules runs.
	 */
	protected void resetBindings() {
	
		bindings.clear();
	}

	@Override
	public String toString() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("Bindings:\n--------------------");
		for (Class<?> interfaceClass: bindings.keySet()) {
			for (IoCBinding bind: bindings.get(interfaceClass)) {
				buffer.append("\n    - " + bind.toString());
			}
		}
		return buffer.toString();
	}

	
	/**
	 * Returns the expected {@link BindingValidationResultAction}. Validates a new binding against a previous one and 
	 * in case the previous exists, knows if a {@link BindingValidationResultAction#VALID_REPLACE} is allowed.
	 * 
	 * @param previousBind the previous bind
	 * @param newBind the new bind
	 * @return the action
	 */
	private BindingValidationResultAction validateBindingRules(IoCBinding previousBind, IoCBinding newBind) {
		
		if (previousBind == null) {
			return BindingValidationResultAction.VALID_ADD;
		}
		
		// The multiplicity checks come before the FINAL check, so a binding whose single/multiple
		// kind differs from the previous one is always added, even next to a FINAL binding.
		if (previousBind.isMultiple() && (!newBind.isMultiple())) {
			Logger.getLogger().warn("Binding " + newBind.getInterfaceType().getCanonicalName() + BINDING_SIGN +
					newBind.getImplementationType().getCanonicalName() +
					" appears to be a SINGLE binding (no id!) and is being used on a previous multiple bindings context!");
			return BindingValidationResultAction.VALID_ADD;
		}
		
		if (!previousBind.isMultiple() && (newBind.isMultiple())) {
			Logger.getLogger().warn("Binding " + newBind.getInterfaceType().getCanonicalName() + BINDING_SIGN +
					newBind.getImplementationType().getCanonicalName() +
					" appears to be a MULTIPLE binding and is being used on a single binding context!");
			return BindingValidationResultAction.VALID_ADD;
		}

		if (previousBind.isFinal()) {
			Logger.getLogger().warn("Binding " + previousBind.getInterfaceType().getCanonicalName() + BINDING_SIGN +
					previousBind.getImplementationType().getCanonicalName() +
					" was declared FINAL and thus can't be overridden with the new implementation " +
					newBind.getImplementationType().getCanonicalName() + "!");
			return BindingValidationResultAction.INVALID_SKIP;
		}

		
		// A non-override binding is always skipped here. The warning is logged only when the
		// implementation's canonical name differs, ignoring case, so re-adding the same
		// implementation is skipped without a warning.
		if (!newBind.isOverride()) {
			if (!previousBind.getImplementationType().getCanonicalName().equalsIgnoreCase(newBind.getImplementationType().getCanonicalName()))
				Logger.getLogger().warn("Binding " + previousBind.getInterfaceType().getCanonicalName() + BINDING_SIGN +
					previousBind.getImplementationType().getCanonicalName() +
					" already exists and the new implementation " +
					newBind.getImplementationType().getCanonicalName() +
					" is not declared as Override!");
			return BindingValidationResultAction.INVALID_SKIP;
		}

			
		return BindingValidationResultAction.VALID_REPLACE;

	}
	
	/**
	 * Defines the validation outcome for a new {@link IoCBinding}
	 */
	protected enum BindingValidationResultAction {
	
		/**
		 * In case the previous binding exists and can't be replaced by the new binding 
		 * (new binding doesn't override the old, or the old binding was declared final)
		 */
		INVALID_SKIP,
		/**
		 * In case the previous binding doesn't exist, or the single/multiple binding contexts differ
		 */
		VALID_ADD, 
		/**
		 * In case the previous binding exists and can be replaced by the new binding
		 */
		VALID_REPLACE;
	
		/**
		 * Knows if the action is a valid outcome ignoring the result action.
		 * For valid actions, it still needs to be checked if it's an {@link BindingValidationResultAction#VALID_ADD VALID_ADD}
		 * or a {@link BindingValidationResultAction#VALID_REPLACE VALID_REPLACE}.
		 * 
		 * @return if the action is a valid outcome
		 */
		public boolean isValid() {
			// INVALID_SKIP is the only outcome that is not valid.
			return this == VALID_ADD || this == VALID_REPLACE;
		}
	}
	
}
