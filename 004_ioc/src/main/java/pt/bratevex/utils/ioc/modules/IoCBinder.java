package pt.bratevex.utils.ioc.modules;

import java.util.HashMap;
import java.util.Map;

public class IoCBinder {

	/**
	 * Keyed by implementation type, so binding one implementation twice keeps only the last
	 * binding, even for different interfaces.
	 */
	private Map<Class<?>, IoCBinding> moduleBindings;

	public IoCBinder() {
		moduleBindings = new HashMap<>();
	}

	public void addBindingsToManager() {
		for (IoCBinding binding : moduleBindings.values()) {
			// The binder link is dropped first, so option calls made on the binding after this
			// fail in updateBinding.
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
		// Fails with a NullPointerException when the implementation lacks the IoCBindingID
		// annotation.
		iocBinding.withId(implementationType.<IoCBindingID>getAnnotation(
				IoCBindingID.class)
				.value());

		return iocBinding;
	}

	public void install(IIoCModule module) {
		IoCBindingManager.getInstance().addModuleBindings(module);
	}

	public void updateBinding(IoCBinding binding) {
		moduleBindings.put(binding.getImplementationType(), binding);
	}

}
