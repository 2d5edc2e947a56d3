package com.braretro.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxEntries, dropping the eldest (in access order when accessOrder is
 * true, a least recently used cache).
 */
public class CacheHashMap<K, V> extends LinkedHashMap<K, V> {

	private final int maxEntries;

	public CacheHashMap(int initialCapacity, int maxEntries, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
		this.maxEntries = maxEntries;
	}

	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxEntries;
	}
}
