/*
 * Stores rendered thumbnails as encoded image bytes in a shared named cache, keyed by document
 * plus maximum width and height. A lookup builds the same key from its arguments, so a hit needs
 * equal key values; a miss returns null. Storing encodes the image with ImageIO in the thumbnail's
 * output format, wraps the bytes with the MIME type and output extension, and puts the result
 * under the key built from the thumbnail's own document.
 */
package com.torneno.content;

import com.torneno.cache.Cache;
import com.torneno.cache.CacheManager;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.tempo.plugin.thumbnails.Thumbnail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ThumbnailCacheImpl implements ThumbnailCache {
  private static final String LOG_NAME = ThumbnailCacheImpl.class.getName();
  private static final Logger LOG = Logger.getLogger(LOG_NAME);

  private static final String TC_KEY = "thumbnails";

  /**
   * Static, so every instance shares the cache created from the "thumbnails" configuration.
   */
  private static Cache thumbCache = CacheManager.getInstance().getCacheFactory().createCache(TC_KEY);

  private static final int DEFAULT_BYTE_ARRAY_OUTPUT_STREAM_SIZE = 32;

  @Override
  public CachedThumbnail getCachedThumbnail(Document d, Integer maxWidth, Integer maxHeight) {
    CachedThumbnailKey cachedThumbnailKey = new CachedThumbnailKey(d, maxWidth, maxHeight);
    return (CachedThumbnail) thumbCache.get(cachedThumbnailKey);
  }

  @Override
  public CachedThumbnail putThumbnailInCache(Thumbnail thumb, Integer maxWidth, Integer maxHeight) {
    CachedThumbnail ct = null;
    try {
      byte[] imgData = getEncodedThumbnailDataFromThumbnail(thumb);
      ct = new CachedThumbnail(imgData, thumb.getMimeType(), thumb.getOutputExtension());
      CachedThumbnailKey cachedThumbnailKey = new CachedThumbnailKey(thumb.getDocument(), maxWidth, maxHeight);
      thumbCache.put(cachedThumbnailKey, ct);
    } catch (IOException e) {
      LOG.error("Can't read encoded data from thumbnail", e);
    }

    return ct;
  }

  // Encodes the thumbnail image in its ImageIO output format
  private static byte[] getEncodedThumbnailDataFromThumbnail(Thumbnail thumb) throws IOException {
    // Initial capacity is the document size with a floor of 32. For example, 10 gives 32 and 5000
    // gives 5000. The stream grows beyond this as needed.
    int size = Math.max(DEFAULT_BYTE_ARRAY_OUTPUT_STREAM_SIZE, thumb.getDocumentSize()); // if doc size is less than
                                                                                         // the minimum, set to
                                                                                         // minimum
    ByteArrayOutputStream encodedBytes = new ByteArrayOutputStream(size);
    ImageIO.write(thumb.getThumbnail(), thumb.getImageIoOutputFormat(), encodedBytes);
    return encodedBytes.toByteArray();
  }
}
