/*
 * Memoizes UUID-to-content-id lookups in a shared named cache and calls the content service only
 * on a miss.
 */
package com.torneno.content;

import com.torneno.cache.Cache;
import com.torneno.cache.CacheManager;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;

/**
 * Provides static caching of content-id lookups given a content UUID.
 */
public final class IdByUuidCache {
  
  private static final String ID_BY_UUID_CACHE_CONFIG_KEY = "idByUuid";
  
  /**
   * Created once at class load from the "idByUuid" cache configuration and shared by every caller.
   */
  private static final Cache idByUuidCache = CacheManager.getInstance().getCacheFactory().createCache(ID_BY_UUID_CACHE_CONFIG_KEY);
  
  private IdByUuidCache() { }
  
  public static Long getIdByUuidFromCache(ServiceContext sc, String uuid) {
    ContentService cs = ServiceLocator.getContentService(sc);
    return getIdByUuidFromCache(cs, uuid);
  }
  
  public static Long getIdByUuidFromCache(ContentService cs, String uuid) {
    Long id = (Long) idByUuidCache.get(uuid);
    // A null result is not stored, so an unknown UUID queries the service on each call. A found id
    // stays until clearIdByUuidCache empties the cache.
    if (null == id) {
      id = cs.getIdByUuid(uuid);
      if (null != id) {
        idByUuidCache.put(uuid, id);
      }
    }
    
    return id;
  }
  
  public static void clearIdByUuidCache() {
    idByUuidCache.clear();
  }

}
