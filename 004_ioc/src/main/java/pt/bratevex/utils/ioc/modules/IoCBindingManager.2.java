package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.log.Logger;

public class IoCBindingManager {

	/**
	 * Outcome of validateBindingRules; INVALID_SKIP leaves the registry unchanged.
	 */
	protected static enum BindingValitationResultAction {

		INVALID_SKIP, VALID_ADD, VALID_REPLACE;

		public boolean isValid() {
			return this == VALID_ADD || this == VALID_REPLACE;
		}

	}

    private static final String BINDING_SIGN = " <-> ";

	private static IoCBindingManager instance = null;

	/**
	 * Only creation is synchronized; the maps themselves are not guarded.
	 */
	public static synchronized IoCBindingManager getInstance() {
		if (instance == null) {
			instance = new IoCBindingManager();
		}
		return instance;
	}

	/**
	 * Per interface, every stored list is non-empty; for bindings without id, the first entry is
	 * the active one.
	 */
	private Map<Class<?>, List<IoCBinding>> bindings;

	private List<IIoCModule> dynamicModules;

	private IoCBindingManager() {
		bindings = new HashMap<Class<?>, List<IoCBinding>>();
		dynamicModules = new ArrayList<IIoCModule>();
	}

    public void addBinding(IoCBinding binding) {
        BindingValitationResultAction validBind = BindingValitationResultAction.INVALID_SKIP;
        List<IoCBinding> existingBindings = new ArrayList<IoCBinding>();
        if (!bindings.containsKey(binding.getInterfaceType())) {
            existingBindings = new ArrayList<IoCBinding>();
            existingBindings.add(binding);
            validBind = BindingValitationResultAction.VALID_ADD;
        } else {
            existingBindings = bindings.get(binding.getInterfaceType());
            if (existingBindings == null || existingBindings.isEmpty()) {
                existingBindings = new ArrayList<IoCBinding>();
                existingBindings.add(binding);
                validBind = BindingValitationResultAction.VALID_ADD;
            } else {
                // Search existing binds in the configuration for the same ID (if
                // exists)
                if (binding.isMultiple()) {
                    IoCBinding previousBindForID = null;
                    for (IoCBinding current : existingBindings) {
                        if (binding.getId().equals(current.getId())) {
                            previousBindForID = current;
                            break;
                        }
                    }

                    validBind = validateBindingRules(previousBindForID, binding);

                    if (validBind.isValid()) {
                        if (previousBindForID != null && validBind == BindingValitationResultAction.VALID_REPLACE) {
                            existingBindings.remove(previousBindForID);
                        }
                        existingBindings.add(binding);
                    }

                } else {
                    // Only the first entry is checked; a replace clears the whole list, id-tagged
                    // entries included.
                    validBind = validateBindingRules(existingBindings.get(0), binding);
                    if (validBind == BindingValitationResultAction.VALID_REPLACE) {
                        existingBindings.clear();
                    }
                    if (validBind.isValid()) {
                        existingBindings.add(binding);
                    }
                }
            }
        }

        if (validBind.isValid()) {
            // Needed for newly created lists; an existing list is the same instance already.
            bindings.put(binding.getInterfaceType(), existingBindings);
        }
    }

	public void addModuleBindings(IIoCModule module) {
		// Dynamic modules wait for processDynamicMudules; all others are registered at once.
		if (module instanceof IIoCDynamicModule) {
			this.dynamicModules.add(module);
		} else {
			addModuleBindingsToManager(module);
		}
	}

	private void addModuleBindingsToManager(IIoCModule module) {
		IoCBinder binder = new IoCBinder();
		module.configure(binder);
		binder.addBindingsToManager();
	}

	public IoCBinding getBinding(Class<?> interfaceType) {
		// Throws NullPointerException when the interface has no bindings.
		return bindings.get(interfaceType).get(0);
	}

	public IoCBinding getBinding(Class<?> interfaceType, String id) {
		// Same NullPointerException for unknown interfaces; returns null when no entry has this
		// id.
		for (IoCBinding binding : bindings.get(interfaceType)) {
			if (id.equals(binding.getId())) {
				return binding;
			}
		}

		return null;
	}

	/**
	 * @return the bindings
	 */
	public Map<Class<?>, List<IoCBinding>> getBindings() {
		// Returns the live map, so changes made through it affect the registry.
		return bindings;
	}

	public List<IoCBinding> getBindings(Class<?> interfaceType) {
		return bindings.get(interfaceType);
	}

	public void processDynamicMudules() {
		if (this.dynamicModules != null) {
			for (IIoCModule module : this.dynamicModules) {
				addModuleBindingsToManager(module);
			}
			// Nulling the list makes later calls do nothing.
			this.dynamicModules = null;
		}
	}

	protected void resetBindings() {
		this.bindings.clear();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Bindings:");
		buffer.append("\n--------------------");

		for (Class<?> interfaceClass : this.bindings.keySet()) {
			for (IoCBinding bind : this.bindings.get(interfaceClass)) {
				buffer.append("\n    - " + bind.toString());
			}
		}
		return buffer.toString();
	}

    /**
     * Order matters: a single and an id-tagged binding are both kept before finality is checked;
     * then a final previous binding wins; then only an override replaces.
     */
    private BindingValitationResultAction validateBindingRules(IoCBinding previousBind, IoCBinding newBind) {
        if (previousBind == null) {
            return BindingValitationResultAction.VALID_ADD;
        }
        if (previousBind.isMultiple() && !newBind.isMultiple()) {
            Logger.getLogger().warn(
                    "Binding " + newBind.getInterfaceType().getCanonicalName() + BINDING_SIGN
                            + newBind.getImplementationType().getCanonicalName() + " "
                            + "appears to be a SINGLE binding (no id!) and is being used on a previous multiple bindings context!");
            return BindingValitationResultAction.VALID_ADD;

        } else if (!previousBind.isMultiple() && newBind.isMultiple()) {
            Logger.getLogger().warn(
                    "Binding " + newBind.getInterfaceType().getCanonicalName() + BINDING_SIGN
                            + newBind.getImplementationType().getCanonicalName() + " "
                            + "appears to be a MULTIPLE binding and is being used on a single binding context!");
            return BindingValitationResultAction.VALID_ADD;

        }

        if (previousBind.isFinal()) {
            Logger.getLogger().warn(
                    "Binding " + previousBind.getInterfaceType().getCanonicalName() + BINDING_SIGN
                            + previousBind.getImplementationType().getCanonicalName() + " "
                            + "was declared FINAL and thus can't be overridden with the new implementation "
                            + newBind.getImplementationType().getCanonicalName() + "!");
            return BindingValitationResultAction.INVALID_SKIP;
        }

        // Rebinding the same implementation, compared by canonical name ignoring case, is skipped
        // without a warning.
        if (!newBind.isOverride()) {
            if (!previousBind
                    .getImplementationType()
                    .getCanonicalName()
                    .equalsIgnoreCase(
                            newBind.getImplementationType().getCanonicalName())) {
                Logger.getLogger().warn(
                        "Binding " + previousBind.getInterfaceType().getCanonicalName() + BINDING_SIGN
                                + previousBind.getImplementationType().getCanonicalName() + " "
                                + "already exists and the new implementation "
                                + newBind.getImplementationType().getCanonicalName() + " is not declared as Override!");
            }
            return BindingValitationResultAction.INVALID_SKIP;
        } else {
            return BindingValitationResultAction.VALID_REPLACE;
        }
    }

}
