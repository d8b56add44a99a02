/*
 * Collects the bindings a module declares, one per interface and implementation pair, and then
 * passes them to the shared IoCBindingManager. Calls to bind and to the binding modifiers must
 * come before addBindingsToManager, because that method detaches each binding from this binder.
 * Modules passed to install go straight to the manager instead of being collected here.
 */
package pt.bratevex.utils.ioc.modules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IoCBinder {

	/**
	 * Keyed by interface and implementation type, so binding one implementation twice to an
	 * interface keeps only the last binding, and each interface keeps its own.
	 */
	private Map<List<Class<?>>, IoCBinding> moduleBindings;

	public IoCBinder() {
		moduleBindings = new HashMap<>();
	}

	public void addBindingsToManager() {
		for (IoCBinding binding : moduleBindings.values()) {
			// Modifiers on a binding write back through its binder, so once the reference is
			// cleared they can no longer be applied.
			binding.deleteBinderReference();
			IoCBindingManager.getInstance().addBinding(binding);
		}
	}

	public IoCBinding bind(Class<?> interfaceType, Class<?> implementationType) {
		IoCBinding binding = new IoCBinding(interfaceType, implementationType,
				this);
		updateBinding(binding);

		return binding;
	}

	public IoCBinding bindWithAnnotationID(Class<?> interfaceType,
			Class<?> implementationType) {
		IoCBinding iocBinding = bind(interfaceType, implementationType);
		// The implementation type must carry IoCBindingID, since getAnnotation yields null when
		// the annotation is absent.
		iocBinding.withId(implementationType.<IoCBindingID>getAnnotation(
				IoCBindingID.class)
				.value());

		return iocBinding;
	}

	public void install(IIoCModule module) {
		IoCBindingManager.getInstance().addModuleBindings(module);
	}

	public void updateBinding(IoCBinding binding) {
		// Lists compare by content, so a fresh key list for the same pair replaces the earlier
		// entry rather than adding a second one.
		moduleBindings.put(Arrays.<Class<?>>asList(binding.getInterfaceType(), binding.getImplementationType()), binding);
	}

}
