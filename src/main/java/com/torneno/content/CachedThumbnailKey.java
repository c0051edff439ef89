package com.torneno.content;

import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.knowledge.Document;

import java.io.Serializable;

/**
 * Equality-based key for cached thumbnails, built from document id, resolved version and size
 * limits, with the hash computed once at construction.
 */
public class CachedThumbnailKey implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Sentinel id used when no document or no id is given, so every id-less key shares one value.
   */
  private static final long NO_ID = Long.MAX_VALUE;
  private static final int NO_VERSION = 0;           // Choosing a sentinel since we are using primitives
  private static final int NO_HEIGHT = 0;
  
  // Store the ID and version as a primitive since the key class is meant to be equality based, not identity based
  private final long id;        
  private final int version;
  
  private final int maxWidth;
  private final Integer maxHeight;
  
  // Cached hash code
  private final int hashCode;
  
  /**
   * Create a thumbnail key object
   * 
   * @param d
   *          The document from which the thumbnail will be generated, or null if the default is to be used
   * @param maxWidth
   *          The maximum width of the thumbnail to be generated for
   * @param maxHeight
   *          The maximum height of the thumbnail, or null if no maximum height was specified
   */
  public CachedThumbnailKey(Document d, int maxWidth, Integer maxHeight) {
    Long idObject = d != null ? d.getId() : null;
    Integer versionObject = d != null ? d.getVersionId() : null;

    this.id = idObject != null ? idObject : NO_ID;
    
    int potentialVersion = versionObject != null ? versionObject : NO_VERSION;                                     // Set to the found version or the default
    // A current-version marker is replaced by the document's latest version id, so "current" and
    // the explicit latest version map to the same key.
    if (potentialVersion == ContentConstants.VERSION_CURRENT.intValue()) {
      // d is non-null here because a null document yields NO_VERSION, and that only reaches this
      // line if NO_VERSION equals the current-version marker.
      Integer potentialVersionObject = d.getLatestVersionId();
      this.version = potentialVersionObject != null ? potentialVersionObject : NO_VERSION;                         // Overwrite to the actual version or set to default if not found
    }
    else {
      this.version = potentialVersion;
    }
    
    this.maxWidth = maxWidth;
    // A null maxHeight is stored as NO_HEIGHT, so a null height and an explicit 0 give equal keys.
    this.maxHeight = maxHeight != null ? maxHeight : NO_HEIGHT;
    
    // Hashes the normalized field, so equal keys built from null and 0 heights hash alike.
    this.hashCode = hashThumbnailParams(id, version, maxWidth, this.maxHeight);
  }
  
  /**
   * The document id, or the no-id sentinel.
   */
  public long getId() {
    return id;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null)
      return false;
    if (!(o instanceof CachedThumbnailKey))
      return false;
    
    CachedThumbnailKey other = (CachedThumbnailKey)o;
    // The cached hash is compared first as a cheap early exit before the field checks.
    if (this.hashCode != other.hashCode)
      return false;
    if (this.id != other.id)
      return false;
    if (this.version != other.version)
      return false;
    if (this.maxWidth != other.maxWidth)
      return false;
    if (this.maxHeight == null) {
      if (other.maxHeight != null)
        return false;
    }
    else if (!this.maxHeight.equals(other.maxHeight)) {
      return false;
    }
    return true;
  }
  
  private static int hashThumbnailParams(long id, int version, Integer width, Integer height) {
    final int prime = 31;
    int result = 1;
    // Only the low 32 bits of the id feed the hash, so ids differing only in high bits collide.
    result = prime * result + (int)id;
    if (width != null)
      result = prime * result + width;
    if (height != null)
      result = prime * result + height;
    result = prime * result + version;
    return result;
  }
  
}
