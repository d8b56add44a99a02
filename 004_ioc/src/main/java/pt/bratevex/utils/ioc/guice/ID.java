package pt.bratevex.utils.ioc.guice;

import java.lang.annotation.Annotation;

import com.google.inject.name.Named;

/**
 * The id of a binding, put on its Guice key as a {@link Named} annotation instance. equals and
 * hashCode follow the {@link Annotation} contract, so an ID equals Names.named of the same value.
 */
public class ID implements Named {

	private final String value;

	public ID(String value) {
		this.value = value;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return Named.class;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Named && value.equals(((Named) other).value());
	}

	@Override
	public int hashCode() {
		// The member name's hash times 127, xor the member value's hash.
		return (127 * "value".hashCode()) ^ value.hashCode();
	}

	@Override
	public String toString() {
		return "@" + Named.class.getName() + "(value=" + value + ")";
	}

	@Override
	public String value() {
		return value;
	}
}
