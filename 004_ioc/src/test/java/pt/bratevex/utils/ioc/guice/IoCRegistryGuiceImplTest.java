/*
 * Builds the Guice registry three ways: from Guice module classes, from module lists found by each
 * ModuleParser mode, or from IIoCModule bindings placed in IoCBindingManager and passed to Guice
 * through ModuleAggregator. Lookups are checked by interface, by id, as maps keyed by id with null
 * for a binding without one, and as instances or classes. The registry and the binding manager are
 * static, so each test starts by clearing both.
 */
package pt.bratevex.utils.ioc.guice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.google.inject.Module;

import pt.bratevex.utils.ioc.IIoCRegistry;
import pt.bratevex.utils.ioc.IoCImplementations;
import pt.bratevex.utils.ioc.ModuleParser;
import pt.bratevex.utils.ioc.RegistryTestSupport;
import pt.bratevex.utils.ioc.fixtures.Counter;
import pt.bratevex.utils.ioc.fixtures.Modules;
import pt.bratevex.utils.ioc.fixtures.Service;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.ioc.modules.IoCBindingManager;

public class IoCRegistryGuiceImplTest {

	/**
	 * Without this, a registry or bindings left over from an earlier test would stay in place.
	 */
	@Before
	public void reset() throws Exception {
		RegistryTestSupport.reset();
	}

	@Test
	public void buildsFromGuiceModules() throws Exception {
		Collection<Class<? extends Module>> modules = new ArrayList<Class<? extends Module>>();
		modules.add(Modules.GuiceModule.class);
		IIoCRegistry registry = IoCRegistryGuiceImpl.getRegistry(modules);

		// The implementation is told apart by its name() result; GuiceModule's binding of Service
		// answers "A".
		assertEquals("A", registry.getImplementation(Service.class).name());
		Modules.Client client = new Modules.Client();
		registry.injectDependencies(client);
		assertEquals("A", client.service.name());
		// The no-argument form returns the registry built by the call above.
		assertSame(registry, IoCRegistryGuiceImpl.getRegistry());
	}

	@Test
	public void aNameFromAGuiceModuleServesAsId() throws Exception {
		// A Guice name on NamedGuiceModule's binding is read back as the binding's id.
		IIoCRegistry registry = IoCRegistryGuiceImpl.getRegistry(Arrays.<Class<? extends Module>> asList(Modules.GuiceModule.class,
				Modules.NamedGuiceModule.class));

		assertEquals("B", registry.getImplementation(Service.class, "b").name());
		// A binding without a name appears in the map under the null key.
		assertEquals("A", registry.getImplementationsMap(Service.class).get(null).name());
		assertEquals(Service.B.class, registry.getImplementationsClassMap(Service.class).get("b"));
	}

	@Test
	public void discoversListedModulesInEveryMode() throws Exception {
		// Clearing at each pass makes every mode build its own registry instead of returning the
		// previous one.
		for (ModuleParser mode : ModuleParser.values()) {
			RegistryTestSupport.reset();
			IIoCRegistry registry = IoCRegistryGuiceImpl.getRegistry(mode);

			// The dynamic module came last: its plain binding of Service was skipped, its Counter kept.
			assertEquals(mode.name(), "A", registry.getImplementation(Service.class).name());
			assertEquals(mode.name(), Counter.Impl.class, registry.getImplementation(Counter.class).getClass());
		}
		RegistryTestSupport.reset();
		// With nothing built, the no-argument form still yields a registry that serves Service as
		// "A".
		assertEquals("A", IoCRegistryGuiceImpl.getRegistry().getImplementation(Service.class).name());
	}

	/**
	 * The module's bindings must enter the manager before the registry is built, because
	 * ModuleAggregator is the only Guice module given and the tests rely on it to carry them to
	 * Guice.
	 */
	private static IIoCRegistry registryOf(IIoCModule module) throws Exception {
		IoCBindingManager.getInstance().addModuleBindings(module);
		return IoCRegistryGuiceImpl.getRegistry(Collections.<Class<? extends Module>> singletonList(ModuleAggregator.class));
	}

	@Test
	public void looksUpImplementationsById() throws Exception {
		IIoCRegistry registry = registryOf(new IIoCModule() {
			public void configure(IoCBinder binder) {
				binder.bind(Service.class, Service.A.class).withId("a");
				// The id comes from C's own annotation, which the lookups below expect to be "c".
				binder.bindWithAnnotationID(Service.class, Service.C.class);
				binder.bind(Counter.class, Counter.Impl.class);
			}
		});

		assertEquals("A", registry.getImplementation(Service.class, "a").name());
		assertEquals("C", registry.getImplementation(Service.class, "c").name());
		// An unknown id yields null, not an exception.
		assertNull(registry.getImplementation(Service.class, "unknown"));
		Map<String, String> names = new HashMap<String, String>();
		for (Map.Entry<String, Service> entry : registry.getImplementationsMap(Service.class).entrySet()) {
			names.put(entry.getKey(), entry.getValue().name());
		}
		assertEquals(Map.of("a", "A", "c", "C"), names);
		List<String> listed = new ArrayList<String>();
		for (Service service : registry.getImplementations(Service.class)) {
			listed.add(service.name());
		}
		assertEquals(new HashSet<String>(Arrays.asList("A", "C")), new HashSet<String>(listed));
		assertEquals(Map.of("a", Service.A.class, "c", Service.C.class), registry.getImplementationsClassMap(Service.class));
		assertEquals(new HashSet<Object>(Arrays.asList(Service.A.class, Service.C.class)),
				new HashSet<Object>(registry.getImplementationsClasses(Service.class)));
		// Counter was bound without an id, so its single entry is keyed by null.
		assertEquals(Collections.singletonMap(null, Counter.Impl.class), registry.getImplementationsClassMap(Counter.class));
		// A binding not marked singleton gives a new instance on each lookup.
		assertNotSame(registry.getImplementation(Counter.class), registry.getImplementation(Counter.class));
	}

	@Test
	public void singletonBindingsShareOneInstance() throws Exception {
		IIoCRegistry registry = registryOf(new IIoCModule() {
			public void configure(IoCBinder binder) {
				binder.bind(Counter.class, Counter.Impl.class).asSingleton();
			}
		});

		// asSingleton makes both lookups return the same object.
		assertSame(registry.getImplementation(Counter.class), registry.getImplementation(Counter.class));
	}

	@Test
	public void namesPickParsersAndImplementations() {
		// Lookup ignores case, as "Paranoid" shows, and a name that matches no mode falls back to
		// FAST.
		assertEquals(ModuleParser.CRAWLER, ModuleParser.getParsingMethodByName("crawler"));
		assertEquals(ModuleParser.PARANOID, ModuleParser.getParsingMethodByName("Paranoid"));
		assertEquals(ModuleParser.FAST, ModuleParser.getParsingMethodByName("anything"));
		assertEquals(IoCImplementations.GUICE, IoCImplementations.getImplementationByName("guice"));
	}
}
