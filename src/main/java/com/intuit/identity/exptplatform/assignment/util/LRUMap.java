/*
 * Bounded map that keeps access order on and evicts the least recently used entry once it is full.
 */
package com.intuit.identity.exptplatform.assignment.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUMap <K,V> extends LinkedHashMap<K, V> {
	
	private static boolean USE_ACCESS_ORDER = true;
	private static final int initialSize = 2048;
	
	private static final long serialVersionUID = 1L;
	private int cacheSize = 0;
	public LRUMap (int cacheSize) {
        super(initialSize, 0.75f, USE_ACCESS_ORDER);
        this.cacheSize = cacheSize;
    }
    public LRUMap (int initialCapacity, int cacheSize) {
        super(initialCapacity, 0.75f, USE_ACCESS_ORDER);
        this.cacheSize = cacheSize;
    }
    @Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    	// Runs after each insertion: with cacheSize 3, adding a third entry makes size 3 and
    	// evicts the eldest, leaving 2.
    	return this.size() >= this.cacheSize;
	}
}
