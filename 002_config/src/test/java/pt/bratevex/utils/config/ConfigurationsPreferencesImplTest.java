/*
 * Runs ConfigurationsPreferencesImpl against the preferences store: bean round trips with defaults
 * and ignored fields, raw property merges, removals, child sections, configuration points and
 * virtual paths, item metadata, path prefixing, the shared provider instance, migration from
 * MapConfigurations and the answers to null or unparsable input. setUp removes every node a test
 * writes and clears the static caches in AbstractConfigurationsImpl, so nothing carries over from
 * an earlier test or run. tearDown turns prefixing off, drops the prefix exception, blanks the
 * general prefix and resets the provider.
 */
package pt.bratevex.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pt.bratevex.utils.config.tests.ConfigsMockupAnnotatedPojo;
import pt.bratevex.utils.config.tests.ConfigsMockupSemiAnnotatedPojo;

/**
 * Configuration jobs against java.util.prefs, whose roots the build points under target/. Each
 * test removes the nodes it uses first, since the store outlives a run.
 */
public class ConfigurationsPreferencesImplTest {

	/**
	 * A fresh instance for each test, built in setUp.
	 */
	private ConfigurationsPreferencesImpl configs;

	/**
	 * Takes key, value pairs in turn; an odd count fails on the missing value with
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Properties properties(String... keyValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			properties.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return properties;
	}

	@Before
	public void setUp() throws Exception {
		configs = new ConfigurationsPreferencesImpl();
		// Each node a test writes is removed from the root by name, so every test starts from an
		// empty tree whatever a previous run left.
		for (String node : new String[] { "TestConfigurations", "SampleApp", "Raw", "Kids", "MigApp", "P", "PrefApp", "Shared" }) {
			configs.removeConfiguration("", node, false);
		}
		// Configuration points cached from a package scan would otherwise leak into the next test.
		AbstractConfigurationsImpl.cachedConfigurations = null;
		AbstractConfigurationsImpl.cachedConfigurationsByVirtualPath = null;
		AbstractConfigurationsImpl.cachedConfigurationsPackages.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Prefixing is switched off in the store itself, since an instance reads that flag when it
		// is built, as prefixesPathsExceptListedOnes shows.
		configs.writeConfiguration("Configurations", "General", properties("PrefixedConfigurationsActive", "false"), false);
		configs.removeConfigurationParameter("Configurations", "PrefixExceptions", "P");
		AbstractConfigurationsImpl.setGeneralPrefix("");
		ConfigurationsProvider.setConfigurations(null);
		// Built after the flag is reset, so later instances start unprefixed.
		new ConfigurationsPreferencesImpl();
	}

	@Test
	public void annotatedBeanRoundTrip() throws Exception {
		// The first read creates the node: the bean gets the default text while the store keeps
		// DEFAULT_VALUE_KEYWORK for Address.
		ConfigsMockupAnnotatedPojo first = configs.readConfiguration(ConfigsMockupAnnotatedPojo.class);
		assertEquals("Our little blue planet!", first.getAddress());
		assertEquals(Boolean.TRUE, first.getParamToTestCreationWithDefaultValue());
		Properties stored = configs.readConfiguration("TestConfigurations", "annotatedPojo");
		assertEquals(AbstractConfigurationsImpl.DEFAULT_VALUE_KEYWORK, stored.getProperty("Address"));

		first.setName("Ann");
		first.setAge(40);
		first.setFieldToIgnore(5);
		// Name is stored under the key FullName, FieldToIgnore is not stored, and the unchanged
		// Address keeps the keyword.
		assertTrue(configs.writeConfiguration(first));
		stored = configs.readConfiguration("TestConfigurations", "annotatedPojo");
		assertEquals("Ann", stored.getProperty("FullName"));
		assertFalse(stored.containsKey("FieldToIgnore"));
		assertEquals(AbstractConfigurationsImpl.DEFAULT_VALUE_KEYWORK, stored.getProperty("Address"));

		ConfigsMockupAnnotatedPojo read = configs.readConfiguration(ConfigsMockupAnnotatedPojo.class);
		assertEquals("Ann", read.getName());
		assertEquals(40, read.getAge());
		// The ignored field is not read back, so it stays 0.
		assertEquals(0, read.getFieldToIgnore());
		assertEquals("Our little blue planet!", read.getAddress());
	}

	@Test
	public void sectionComesFromTheGetter() throws Exception {
		ConfigsMockupSemiAnnotatedPojo pojo = new ConfigsMockupSemiAnnotatedPojo();
		Date birth = new Date(1_000_000_000_000L);
		pojo.setBirthDate(birth);
		pojo.setAgeDouble(41.5);
		// 1L << 40 is 1099511627776, beyond int range, so this checks that a long survives the
		// round trip whole.
		pojo.setAgeLong(1L << 40);
		pojo.setJavaProgrammer(true);
		pojo.setName("Bo");
		// The section ID comes from the pojo's getter rather than an annotation value.
		assertEquals("SectionFakeID", configs.getConfigSectionID(pojo));
		assertTrue(configs.writeConfiguration(pojo));

		ConfigsMockupSemiAnnotatedPojo read = configs.readConfiguration("TestConfigurations", "SectionFakeID", ConfigsMockupSemiAnnotatedPojo.class);
		assertEquals(birth, read.getBirthDate());
		assertEquals(41.5, read.getAgeDouble(), 0);
		assertEquals(1L << 40, read.getAgeLong());
		assertTrue(read.isJavaProgrammer());
		assertEquals("Bo", read.getName());
		// The test expects a comma decimal, "2,5", to read back as 2.5.
		configs.writeConfiguration("TestConfigurations", "SectionFakeID", properties("AgeDouble", "2,5"));
		assertEquals(2.5, configs.readConfiguration("TestConfigurations", "SectionFakeID", ConfigsMockupSemiAnnotatedPojo.class).getAgeDouble(), 0);

		List<ConfigItem> items = configs.getConfigItemsMap(ConfigsMockupSemiAnnotatedPojo.class);
		// InnerPojo holds another config pojo and is not an item; JavaGuru is read through
		// getJavaGuru.
		assertFalse(items.stream().anyMatch(item -> item.getKey().equals("InnerPojo")));
		assertEquals(Arrays.asList("getJavaGuru"), items.stream().filter(item -> item.getKey().equals("JavaGuru")).map(item -> item.getGetter().getName())
				.collect(Collectors.toList()));

		// With the getter failing, the section ID is null and the write reports false instead of
		// throwing.
		pojo.forceFailSectionIDGetter = true;
		assertNull(configs.getConfigSectionID(pojo));
		assertFalse(configs.writeConfiguration(pojo));
	}

	@Test
	public void rawValuesMergeIntoTheNode() throws Exception {
		assertTrue(configs.writeConfiguration("Raw", "Values", properties("a", "1", "b", "2")));
		// The second write changes b and leaves a, so writes merge into the node rather than
		// replace it.
		assertTrue(configs.writeConfiguration("Raw", "Values", properties("b", "3")));
		assertEquals(properties("a", "1", "b", "3"), configs.readConfiguration("Raw", "Values"));

		Map<String, String> map = new HashMap<String, String>();
		// A null value is stored as an empty string, as the expected map shows.
		map.put("c", null);
		assertTrue(configs.writeConfigurationFromMap("Raw", "Values", map));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "3");
		expected.put("c", "");
		assertEquals(expected, configs.readConfigurationAsMap("Raw", "Values"));

		// Writing by class lands in SampleApp/Server, the node bound to SampleBean.
		assertTrue(configs.writeConfiguration(SampleBean.class, properties("Mode", "1")));
		assertEquals(properties("Mode", "1"), configs.readConfigurationAsProperties(SampleBean.class));
		assertEquals("1", configs.readConfiguration("SampleApp", "Server").getProperty("Mode"));
	}

	@Test
	public void removesNodesAndSingleKeys() throws Exception {
		configs.writeConfiguration("Raw", "Gone", properties("a", "1"));
		configs.writeConfiguration("Raw", "Kept", properties("a", "1", "b", "2"));
		configs.readConfiguration(ConfigsMockupAnnotatedPojo.class);

		assertTrue(configs.removeConfiguration("Raw", "Gone"));
		assertTrue(configs.removeConfiguration(new ConfigsMockupAnnotatedPojo()));
		assertTrue(configs.removeConfigurationParameter("Raw", "Kept", "a"));

		assertTrue(configs.readConfiguration("Raw", "Gone").isEmpty());
		assertTrue(configs.readConfiguration("TestConfigurations", "annotatedPojo").isEmpty());
		assertEquals(properties("b", "2"), configs.readConfiguration("Raw", "Kept"));
	}

	@Test
	public void bothFormsReadChildrenUnderTheSection() throws Exception {
		// A section such as "Box/c1" creates child c1 under Kids/Box, not under Kids.
		configs.writeConfiguration("Kids", "Box/c1", properties("Mode", "1"));
		configs.writeConfiguration("Kids", "Box/c2", properties("Mode", "2"));

		// Both forms key the result by child name, c1 and c2.
		Map<String, Properties> raw = configs.readAllConfigurations("Kids", "Box");
		Map<String, SampleBean> typed = configs.readAllConfigurations("Kids", "Box", SampleBean.class);

		assertEquals(2, raw.size());
		assertEquals(properties("Mode", "2"), raw.get("c2"));
		assertEquals("2", typed.get("c2").getMode());
		assertEquals(raw.keySet(), typed.keySet());
		assertFalse(Preferences.systemRoot().nodeExists("/Kids/c1"));
	}

	@Test
	public void findsConfigurationPointsAndVirtualPaths() throws Exception {
		configs.writeConfiguration("SampleApp", "Server", properties("Mode", "2"));
		// The virtual path already resolves before any package scan fills the caches.
		assertEquals("2", configs.readConfigurationFromVirtualPath("virtual/sample").getProperty("Mode"));
		// The scan fills the caches, keyed by "application/section" and by virtual path.
		configs.readConfigurationsPointsForPackage("pt.bratevex");

		assertSame(SampleBean.class, configs.getCacheConfigurationPoints().get("SampleApp/Server"));
		assertSame(SampleBean.class, configs.getCacheConfigurationPointsByVirtualPath().get("virtual/sample"));
		// This instance leaves the annotatedPojo point out of its scan, while the provider
		// instance in providerSharesOneInstanceAndPassesItsFlag includes it.
		assertFalse(configs.getCacheConfigurationPoints().containsKey("TestConfigurations/annotatedPojo"));
		assertEquals("SampleApp/Server", configs.getRealPathForVirtualOne("virtual/sample"));
		// An unknown virtual path gives null, both as a real path and as a read.
		assertNull(configs.getRealPathForVirtualOne("virtual/none"));
		assertEquals("2", configs.readConfigurationFromVirtualPath("virtual/sample").getProperty("Mode"));
		assertNull(configs.readConfigurationFromVirtualPath("virtual/none"));
	}

	@Test
	public void describesItems() {
		Map<String, ConfigItem> items = new HashMap<String, ConfigItem>();
		for (ConfigItem item : configs.getConfigItemsMap(SampleBean.class)) {
			items.put(item.getKey(), item);
		}

		// SampleBean yields three items; a name without its own text is the key split at camel
		// case, so AdminPassword becomes "Admin Password", while ServerPort has "Port".
		assertEquals(3, items.size());
		assertEquals("Port", items.get("ServerPort").getName());
		assertEquals("Where the server listens", items.get("ServerPort").getDescription());
		assertEquals("8080", items.get("ServerPort").getDefaultValue());
		assertEquals("Admin Password", items.get("AdminPassword").getName());
		assertTrue(items.get("AdminPassword").isPrivate());
		assertFalse(items.get("Mode").isPrivate());
		Map<String, String> lov = new LinkedHashMap<String, String>();
		lov.put("1", "One");
		lov.put("2", "Two");
		// Comparing entry arrays also checks order, so the list of values must keep 1 before 2.
		assertEquals(Arrays.asList(lov.entrySet().toArray()), Arrays.asList(items.get("Mode").getLovValues().entrySet().toArray()));
		assertEquals("onModeChange", items.get("Mode").getLovAjaxEvent());
		assertNull(items.get("ServerPort").getLovValues());
	}

	@Test
	public void prefixesPathsExceptListedOnes() throws Exception {
		// The flag and the exception list for prefix P are written first, then the instance is
		// built so it reads them.
		configs.writeConfiguration("Configurations", "General", properties("PrefixedConfigurationsActive", "true"), false);
		configs.writeConfiguration("Configurations", "PrefixExceptions", properties("P", "Shared"), false);
		ConfigurationsPreferencesImpl prefixed = new ConfigurationsPreferencesImpl();
		AbstractConfigurationsImpl.setGeneralPrefix("P");

		assertTrue(prefixed.isPrefixedConfigurationsActive());
		prefixed.writeConfiguration("PrefApp", "Main", properties("k", "v"));
		prefixed.writeConfiguration("Shared", "Main", properties("k", "s"));
		// PrefApp lands under /P, while Shared, listed as an exception, stays at the root.
		assertEquals("v", Preferences.systemRoot().node("/P/PrefApp/Main").get("k", null));
		assertFalse(Preferences.systemRoot().nodeExists("/PrefApp"));
		assertEquals("s", Preferences.systemRoot().node("/Shared/Main").get("k", null));
		assertEquals("v", prefixed.readConfiguration("PrefApp", "Main").getProperty("k"));
		// Reads, including reading all children, resolve through the same prefix.
		assertEquals("v", prefixed.readAllConfigurations("", "PrefApp").get("Main").getProperty("k"));

		configs.writeConfiguration("Configurations", "General", properties("PrefixedConfigurationsActive", "false"), false);
		assertFalse(new ConfigurationsPreferencesImpl().isPrefixedConfigurationsActive());
		// The two-flag constructor reports prefixing active although the store says false.
		assertTrue(new ConfigurationsPreferencesImpl(true, true).isPrefixedConfigurationsActive());
	}

	@Test
	public void providerSharesOneInstanceAndPassesItsFlag() throws Exception {
		// The same instance comes back whatever flag is passed.
		IConfigurations provided = ConfigurationsProvider.getConfigurations(false);
		assertSame(provided, ConfigurationsProvider.getConfigurations(true));

		provided.readConfigurationsPointsForPackage("pt.bratevex");
		assertSame(ConfigsMockupAnnotatedPojo.class, provided.getCacheConfigurationPoints().get("TestConfigurations/annotatedPojo"));
	}

	@Test
	public void migratesEveryNodeTree() throws Exception {
		// A three-level tree: MigApp, MigApp/Sub and MigApp/Sub/Deep, each with one key.
		MapConfigurations old = new MapConfigurations();
		old.writeConfiguration("", "MigApp", properties("a", "1"));
		old.writeConfiguration("MigApp", "Sub", properties("b", "2"));
		old.writeConfiguration("MigApp/Sub", "Deep", properties("c", "3"));

		// With true the migration reports false and writes nothing; with false it copies every
		// level.
		assertFalse(configs.migrateFromOtherImplementation(old, true));
		assertFalse(Preferences.systemRoot().nodeExists("/MigApp"));
		assertTrue(configs.migrateFromOtherImplementation(old, false));
		assertEquals(properties("a", "1"), configs.readConfiguration("", "MigApp"));
		assertEquals(properties("b", "2"), configs.readConfiguration("MigApp", "Sub"));
		assertEquals(properties("c", "3"), configs.readConfiguration("MigApp/Sub", "Deep"));
	}

	@Test
	public void answersNullOrFalseForMissingInput() throws Exception {
		// Null input gives null or false instead of an exception.
		assertNull(configs.readConfiguration((Class<?>) null));
		assertNull(configs.readConfigurationAsProperties(null));
		assertFalse(configs.writeConfiguration((Object) null));
		assertFalse(configs.writeConfiguration((Class<?>) null, new Properties()));
		assertFalse(configs.writeConfigurationFromMap("Raw", "Values", null));
		assertFalse(configs.removeConfiguration((Object) null));
	}

	@Test
	public void aDateThatDoesNotParseReadsAsNull() throws Exception {
		configs.writeConfiguration("TestConfigurations", "SectionFakeID", properties("BirthDate", "not a date"));

		// An unparsable date makes the whole read give null, not a bean with a null date.
		assertNull(configs.readConfiguration("TestConfigurations", "SectionFakeID", ConfigsMockupSemiAnnotatedPojo.class));
	}
}
