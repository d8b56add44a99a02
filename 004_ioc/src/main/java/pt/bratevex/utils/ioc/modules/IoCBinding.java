/*
 * Holds one interface-to-implementation binding with its id, final, singleton and override flags.
 * Each fluent modifier sets its flag, then puts the binding back into the owning IoCBinder under
 * the same key, and returns itself for chaining. The binder reference is cleared once the binding
 * is handed to the manager. toString renders the binding, its id and its flags as readable text.
 */
package pt.bratevex.utils.ioc.modules;

public class IoCBinding implements IIoCBinding {

	private String id;

	private Class<?> implementationType;

	private Class<?> interfaceType;

	private boolean isFinal;

	private boolean isSingleton;

	private boolean override;

	/**
	 * Set until deleteBinderReference runs, and every modifier writes through it.
	 */
	private IoCBinder theBinder;

	public IoCBinding(Class<?> interfaceType, Class<?> implementationType,
			boolean isFinal, boolean override, boolean isSingleton, String id,
			IoCBinder binder) {
		this(interfaceType, implementationType, binder);
		this.isFinal = isFinal;
		this.isSingleton = isSingleton;
		this.override = override;
		this.id = id;
	}

	public IoCBinding(Class<?> interfaceType, Class<?> implementationType,
			IoCBinder binder) {
		super();
		this.id = null;
		this.isFinal = false;
		this.isSingleton = false;
		this.override = false;
		this.interfaceType = interfaceType;
		this.implementationType = implementationType;
		this.theBinder = binder;
	}

	@Override
	public IIoCBinding asFinal() {
		this.isFinal = true;
		// A final binding is also marked as overriding.
		this.override = true;
		updateBinding();
		return this;
	}

	@Override
	public IIoCBinding asSingleton() {
		this.isSingleton = true;
		updateBinding();
		return this;
	}

	protected void deleteBinderReference() {
		this.theBinder = null;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the implementationType
	 */
	public Class<?> getImplementationType() {
		return implementationType;
	}

	/**
	 * @return the interfaceType
	 */
	public Class<?> getInterfaceType() {
		return interfaceType;
	}

	/**
	 * @return the isFinal
	 */
	public boolean isFinal() {
		return isFinal;
	}

	public boolean isMultiple() {
		// Any binding with a non-null id counts as multiple.
		return this.id != null;
	}

	/**
	 * @return the override
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * @return the isSingleton
	 */
	public boolean isSingleton() {
		return isSingleton;
	}

	@Override
	public IIoCBinding override() {
		this.override = true;
		updateBinding();
		return this;
	}

	@Override
	public String toString() {
		StringBuffer binding = new StringBuffer();
		binding.append("Implementation "
				+ this.implementationType.getCanonicalName() + "\n"
				+ "    is bound to interface "
				+ this.interfaceType.getCanonicalName());
		// A second line starts only when an id, final or singleton part follows. For example, id
		// "a" plus singleton gives a last line of four spaces followed by: with id: "a" as
		// singleton.
		if (this.getId() != null || this.isFinal || this.isSingleton) {
			binding.append("\n   ");
		}

		if (this.getId() != null) {
			binding.append(" with id: \"" + this.getId() + "\"");
		}
		if (this.isFinal()) {
			binding.append(" as final");
		}
		if (this.isSingleton()) {
			binding.append(" as singleton");
		}
		binding.append(".\n");

		return binding.toString();
	}

	private void updateBinding() {
		// Putting the same binding again keeps the binder's entry in step with the new flags.
		this.theBinder.updateBinding(this);
	}

	@Override
	public IIoCBinding withId(String id) {
		this.id = id;
		updateBinding();
		return this;
	}

}
