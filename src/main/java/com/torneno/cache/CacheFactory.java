package com.torneno.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the caches of {@link CacheManager}, one per config key: the first request for a key
 * creates its cache, and every later request for that key gets the same cache, so all users of a
 * key share its entries.
 */
public class CacheFactory {

  /**
   * The most entries a cache holds before it drops the one used least recently.
   */
  static final int MAX_ENTRIES = 1000;

  private final Map<String, Cache> caches = new ConcurrentHashMap<>();

  CacheFactory() {
  }

  /**
   * Returns the cache of the config key, creating it on the first request.
   */
  public Cache createCache(String configKey) {
    // Checked here because ConcurrentHashMap refuses null keys.
    if (configKey == null) {
      throw new IllegalArgumentException("A cache needs a config key");
    }
    // computeIfAbsent makes at most one cache per key, even when two threads ask for a new key at
    // once.
    return caches.computeIfAbsent(configKey, key -> new Cache(key, MAX_ENTRIES));
  }
}
