package pt.bratevex.utils.ioc;

import java.lang.reflect.Field;

import pt.bratevex.utils.ioc.modules.IoCBindingManager;

/** Drops the static registry and binding manager, so that each test builds its own. */
public class RegistryTestSupport {

	public static void reset() throws Exception {
		AbstractIoCRegistryImpl.instance = null;
		Field manager = IoCBindingManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
	}
}
