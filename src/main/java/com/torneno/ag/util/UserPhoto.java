package com.torneno.ag.util;

import com.torneno.cache.Cache;
import com.torneno.cache.CacheManager;
import com.torneno.content.CachedThumbnailKey;
import com.torneno.content.util.ContentUtils;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

/**
 * The photo (avatar) of one user: the document named after the user in the user pictures folder,
 * and the thumbnails of it that the thumbnail cache holds. The document is looked up as
 * administrator, once; {@link #removeUserImageAndThumbnailsFromCache()} forgets it.
 */
public class UserPhoto {

  /**
   * The uuid of the user pictures folder.
   */
  public static final String USER_PICTURES_FOLDER_UUID = "SYSTEM_FOLDER_USER_PICTURES";

  /**
   * The cache that com.torneno.content.ThumbnailCacheImpl keeps the thumbnails in.
   */
  private static final String THUMBNAILS_CACHE_KEY = "thumbnails";

  /**
   * One cache is shared by all photos and is found by the name the thumbnail cache uses, so
   * removals here reach the thumbnails it stored.
   */
  private static final Cache THUMBNAILS = CacheManager.getInstance().getCacheFactory().createCache(THUMBNAILS_CACHE_KEY);

  private final String username;

  /**
   * The flag is separate because null is a valid found result (no photo). Without it, a missing
   * photo would be looked up on every call.
   */
  private boolean avatarImageIdKnown;
  private Long avatarImageId;

  /**
   * Photos are made within this package, as by UserPhotoFactory. A null user name is refused.
   */
  UserPhoto(String username) {
    if (username == null) {
      throw new IllegalArgumentException("A user photo needs a user name");
    }
    this.username = username;
  }

  /**
   * The id of the user's photo document, or null when the user has no photo yet.
   */
  public Long getAvatarImageId() {
    if (!avatarImageIdKnown) {
      avatarImageId = findAvatarImageId();
      avatarImageIdKnown = true;
    }
    return avatarImageId;
  }

  /**
   * Drops the cached thumbnails of the user's photo document; the document stays.
   */
  public void removeUserThumbnailsOnly() throws AppianException {
    Long id = getAvatarImageId();
    if (id != null) {
      removeThumbnailsOf(id);
    }
  }

  /**
   * Forgets the user's photo document, as found before, and drops the cached thumbnails of it and
   * of the photo document found now (they differ when the photo was replaced by a new document).
   */
  public void removeUserImageAndThumbnailsFromCache() {
    // The former id counts only if it was looked up before. Otherwise nothing was cached for it.
    Long formerId = avatarImageIdKnown ? avatarImageId : null;
    avatarImageIdKnown = false;
    avatarImageId = null;
    // The document is looked up again now, so the new document of a replaced photo is found.
    Long currentId = getAvatarImageId();
    if (formerId != null) {
      removeThumbnailsOf(formerId);
    }
    // This is skipped when the id equals the former id, whose thumbnails were already dropped.
    if (currentId != null && !currentId.equals(formerId)) {
      removeThumbnailsOf(currentId);
    }
  }

  private Long findAvatarImageId() {
    ServiceContext adminSc = ServiceLocator.getAdministratorServiceContext();
    ContentService cs = ServiceLocator.getContentService(adminSc);
    Long folderId = cs.getIdByUuid(USER_PICTURES_FOLDER_UUID);
    // A missing pictures folder throws rather than reporting that the user has no photo.
    if (folderId == null) {
      throw new IllegalStateException("The user pictures folder (uuid " + USER_PICTURES_FOLDER_UUID + ") does not exist");
    }
    try {
      return cs.getIdByPath(folderId, ContentUtils.usernameToUserAvatarDocumentName(username));
    } catch (InvalidContentException e) {
      // The user has no photo document.
      return null;
    }
  }

  /**
   * Drops every cached thumbnail of the document, whatever its version and size.
   */
  private static void removeThumbnailsOf(final long documentId) {
    // Keys of other types are left alone. Matching by id alone drops every version and size.
    THUMBNAILS.removeIf(key -> key instanceof CachedThumbnailKey && ((CachedThumbnailKey) key).getId() == documentId);
  }
}
