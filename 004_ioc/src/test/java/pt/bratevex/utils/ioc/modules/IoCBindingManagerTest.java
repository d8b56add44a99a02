/*
 * Checks the manager's rules for competing bindings of one interface: a later plain binding is
 * ignored, override replaces an earlier one, a final binding resists both, and bindings with
 * different ids live side by side. It also checks that one implementation can serve two interfaces
 * and that installing a module brings in its bindings.
 */
package pt.bratevex.utils.ioc.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import pt.bratevex.utils.ioc.RegistryTestSupport;
import pt.bratevex.utils.ioc.fixtures.Modules;
import pt.bratevex.utils.ioc.fixtures.Service;

public class IoCBindingManagerTest {

	private IoCBindingManager manager;

	@Before
	public void reset() throws Exception {
		RegistryTestSupport.reset();
		manager = IoCBindingManager.getInstance();
	}

	/**
	 * Adds a one-binding module for Service; option is null for a plain binding, "override" or
	 * "final".
	 */
	private void bind(Class<? extends Service> implementation, String option) {
		manager.addModuleBindings(binder -> {
			IoCBinding binding = binder.bind(Service.class, implementation);
			if ("override".equals(option)) {
				binding.override();
			} else if ("final".equals(option)) {
				binding.asFinal();
			}
		});
	}

	/**
	 * Reads the implementation of Service's binding without an id.
	 */
	private Class<?> bound() {
		return manager.getBinding(Service.class).getImplementationType();
	}

	@Test
	public void aSecondBindingNeedsOverride() {
		bind(Service.A.class, null);
		// A second plain binding is dropped, so A stays bound.
		bind(Service.B.class, null);
		assertEquals(Service.A.class, bound());

		bind(Service.B.class, "override");
		assertEquals(Service.B.class, bound());
		// Override replaces the earlier binding instead of adding another.
		assertEquals(1, manager.getBindings(Service.class).size());
	}

	@Test
	public void aFinalBindingStays() {
		bind(Service.A.class, "final");
		// A final binding outlasts a later override and also a later final binding.
		bind(Service.B.class, "override");
		bind(Service.C.class, "final");

		assertEquals(Service.A.class, bound());
	}

	@Test
	public void idsKeepImplementationsSideBySide() {
		manager.addModuleBindings(binder -> {
			binder.bind(Service.class, Service.A.class).withId("a");
			binder.bindWithAnnotationID(Service.class, Service.C.class);
		});
		// The id "a" is already taken by A, so B is not added and only two bindings remain.
		manager.addModuleBindings(binder -> binder.bind(Service.class, Service.B.class).withId("a"));

		List<Class<?>> implementations = new ArrayList<Class<?>>();
		for (IoCBinding binding : manager.getBindings(Service.class)) {
			implementations.add(binding.getImplementationType());
		}
		assertEquals(2, implementations.size());
		assertEquals(Service.A.class, manager.getBinding(Service.class, "a").getImplementationType());
		assertEquals(Service.C.class, manager.getBinding(Service.class, "c").getImplementationType());
		// No binding carries the id "b".
		assertNull(manager.getBinding(Service.class, "b"));
	}

	@Test
	public void oneImplementationBindsToTwoInterfaces() {
		manager.addModuleBindings(binder -> {
			binder.bind(Service.class, Service.A.class);
			binder.bind(Object.class, Service.A.class);
		});

		assertEquals(Service.A.class, bound());
		assertEquals(Service.A.class, manager.getBinding(Object.class).getImplementationType());
	}

	@Test
	public void installAddsAnotherModulesBindings() {
		// Installer binds nothing itself in this test's view; Service resolves to A through the
		// module it installs.
		manager.addModuleBindings(new Modules.Installer());

		assertEquals(Service.A.class, bound());
	}
}
