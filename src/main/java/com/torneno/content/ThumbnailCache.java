package com.torneno.content;

import com.torneno.suiteapi.knowledge.Document;
import com.torneno.tempo.plugin.thumbnails.Thumbnail;

/**
 * Cache of encoded thumbnails keyed by document plus maximum width and height.
 */
public interface ThumbnailCache {

  /**
   * Check to see if we have the requested thumbnail cached in memory (based on
   * maximum width and maximum height). Return null if we don't have it.
   */
  public CachedThumbnail getCachedThumbnail(Document d, Integer maxWidth, Integer maxHeight);

  /**
   * Place specified thumbnail into our server-wide cache, identifying the
   * thumbnail by maximum width and maximum height. This will allow us to
   * retrieve it again quickly during thumbnail requests. Returns the
   * newly-cached thumbnail.
   */
  public CachedThumbnail putThumbnailInCache(Thumbnail thumb, Integer maxWidth, Integer maxHeight);

}
