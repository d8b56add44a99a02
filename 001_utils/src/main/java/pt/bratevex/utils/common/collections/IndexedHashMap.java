package pt.bratevex.utils.common.collections;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order and reads a value by its position in that order. Putting an
 * existing key again keeps its position.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * @throws IndexOutOfBoundsException when the position is not below size()
	 */
	public V getByPosition(int position) {
		if (position < 0 || position >= size()) {
			throw new IndexOutOfBoundsException("Position " + position + ", size " + size());
		}
		Iterator<V> values = values().iterator();
		for (int i = 0; i < position; i++) {
			values.next();
		}
		return values.next();
	}
}
