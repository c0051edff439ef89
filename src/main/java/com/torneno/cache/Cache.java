package com.torneno.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * An in-memory cache of untyped keys and values, bounded to a number of entries: when it is full,
 * the entry used least recently is dropped. Safe for use by several threads.
 */
public class Cache {

  private final String name;
  private final Map<Object, Object> entries;

  /**
   * @param name the config key the cache was made for
   * @param maxEntries the most entries the cache holds
   */
  Cache(String name, final int maxEntries) {
    // With zero or fewer, removeEldestEntry would drop each entry as soon as it was put.
    if (maxEntries < 1) {
      throw new IllegalArgumentException("A cache must hold at least one entry: " + maxEntries);
    }
    this.name = name;
    // Access order, so the eldest entry is the one used least recently.
    this.entries = Collections.synchronizedMap(new LinkedHashMap<Object, Object>(16, 0.75f, true) {
      private static final long serialVersionUID = 1L;

      @Override
      protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        // With 1000, the 1001st distinct put drops the least recently used entry, leaving 1000.
        return size() > maxEntries;
      }
    });
  }

  /**
   * Returns the value cached under the key, or null when there is none.
   */
  public Object get(Object key) {
    return entries.get(key);
  }

  /**
   * Caches the value under the key, replacing any earlier value.
   */
  public void put(Object key, Object value) {
    // Null values are refused because get returns null for a miss; a stored null could not be told
    // apart.
    if (key == null || value == null) {
      throw new IllegalArgumentException("Cache " + name + " takes neither null keys nor null values");
    }
    entries.put(key, value);
  }

  /**
   * Drops every entry whose key passes the test.
   */
  public void removeIf(Predicate<Object> keyTest) {
    // Iterating the key set is not locked by the synchronized wrapper. Holding its monitor keeps
    // other threads out during the walk.
    synchronized (entries) {
      entries.keySet().removeIf(keyTest);
    }
  }

  /**
   * Drops every entry.
   */
  public void clear() {
    entries.clear();
  }
}
