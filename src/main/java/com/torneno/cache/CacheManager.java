package com.torneno.cache;

/**
 * Entry point to the server's in-memory caches: one manager per server, whose factory hands out
 * the cache of each config key.
 */
public final class CacheManager {

  /**
   * Made when the class loads, so every caller shares one factory and so one cache per key.
   */
  private static final CacheManager INSTANCE = new CacheManager();

  private final CacheFactory cacheFactory = new CacheFactory();

  private CacheManager() {
  }

  public static CacheManager getInstance() {
    return INSTANCE;
  }

  public CacheFactory getCacheFactory() {
    return cacheFactory;
  }
}
