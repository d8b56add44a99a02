package pt.bratevex.utils.inspection;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import pt.bratevex.utils.inspection.exception.AuxiliaryOperationException;

/**
 * Reflection helpers. Every reflective failure comes out as {@link AuxiliaryOperationException}.
 */
public class ReflectionUtils {

	/**
	 * Returns the first public method (declared or inherited) with the given name, or null when
	 * there is none.
	 */
	public static Method getMethod(Class<?> clazz, String name) {
		for (Method method : clazz.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	public static Object instantiateObjectFromClass(Class<?> clazz) throws AuxiliaryOperationException {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new AuxiliaryOperationException("Could not instantiate " + clazz.getName() + ": " + e, e);
		}
	}

	public static Object instantiateObjectFromClass(Constructor<?> constructor, Object[] args) throws AuxiliaryOperationException {
		try {
			return constructor.newInstance(args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new AuxiliaryOperationException("Could not instantiate through " + constructor + ": " + e, e);
		}
	}

	public static Object invokeMethod(Method method, Object target, Object[] args) throws AuxiliaryOperationException {
		try {
			return method.invoke(target, args);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// A failure inside the method itself is reported by its own exception.
			throw new AuxiliaryOperationException("Could not invoke " + method + ": " + (e instanceof InvocationTargetException ? e.getCause() : e), e);
		}
	}
}
