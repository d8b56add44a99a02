/*
 * An in-memory configuration store that keeps each node's Properties in one map, keyed by the
 * config and section ids joined with "/". Writes merge values into a node, reads return a copy of
 * a node, and listing returns only the direct children of a path. Removal and typed listing throw
 * UnsupportedOperationException, and initialize does nothing.
 */
package pt.bratevex.utils.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * A caller's other repository, kept in a map by path ("A", "A/B", "A/B/C"), for migrations.
 */
public class MapConfigurations extends AbstractConfigurationsImpl {

	/**
	 * Package-private, so code in the same package can read or seed the nodes directly. An absent
	 * key stands for an empty node.
	 */
	final Map<String, Properties> nodes = new HashMap<String, Properties>();

	public MapConfigurations() {
		super(true);
	}

	/**
	 * An empty part is dropped rather than joined: ("A", "") gives "A", ("", "B") gives "B" and
	 * ("A", "B/C") gives "A/B/C". Both ids must be non-null, since isEmpty is called on them.
	 */
	private static String path(String configID, String sectionID) {
		return configID.isEmpty() ? sectionID : sectionID.isEmpty() ? configID : configID + "/" + sectionID;
	}

	@Override
	public void initialize(boolean forceUseOfDisk) {
	}

	@Override
	public boolean isPersistentRepositoryEmpty() {
		return nodes.isEmpty();
	}

	@Override
	public Map<String, Properties> readAllConfigurations(String configID, String sectionID) {
		String parent = path(configID, sectionID);
		Map<String, Properties> children = new HashMap<String, Properties>();
		for (Entry<String, Properties> node : nodes.entrySet()) {
			// With nodes "A", "A/B" and "A/B/C" and parent "A", the key "A/B" gives "B" and is
			// kept, "A/B/C" gives "B/C" and is dropped for its slash, and "A" gives "" because it
			// lacks "A/". With an empty parent the key itself is the name, so only "A" is kept.
			String name = parent.isEmpty() ? node.getKey() : node.getKey().startsWith(parent + "/") ? node.getKey().substring(parent.length() + 1) : "";
			if (!name.isEmpty() && !name.contains("/")) {
				children.put(name, node.getValue());
			}
		}
		return children;
	}

	@Override
	public <T> Map<String, T> readAllConfigurations(String configID, String sectionID, Class<T> clazz) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Properties readConfiguration(String configID, String sectionID) {
		Properties properties = new Properties();
		// The node is copied into a fresh Properties, so changing the result leaves the stored
		// node as it was. A missing node yields an empty result, not null.
		properties.putAll(nodes.getOrDefault(path(configID, sectionID), new Properties()));
		return properties;
	}

	@Override
	public boolean removeConfiguration(String configID, String sectionID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeConfigurationParameter(String configID, String sectionID, String propertyName) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean writeConfiguration(String configID, String sectionID, Properties values) {
		// Merges rather than replaces: keys already in the node that are absent from values are
		// kept.
		nodes.computeIfAbsent(path(configID, sectionID), key -> new Properties()).putAll(values);
		return true;
	}
}
