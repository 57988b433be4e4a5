/*
 * Adds lookup by insertion position to LinkedHashMap; a key that is put again keeps its first
 * place.
 */
package com.sollario.android.reader.framework.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map that keeps its insertion order and gives its values by position as well.
 */
public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * Copies the values into a new list on every call, so each lookup is linear in the map's size.
	 * An index outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public V getByIndex(int index){
		return new ArrayList<V>(values()).get(index);
	}
}
