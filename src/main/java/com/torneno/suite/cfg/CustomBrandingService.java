package com.torneno.suite.cfg;

import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;

import org.apache.log4j.Logger;

/**
 * Identifies the current versions of the custom branding images (the logo and the favicon
 * documents), so that a cache of them knows when an image has changed.
 */
public class CustomBrandingService {
  private static final Logger LOG = Logger.getLogger(CustomBrandingService.class);

  public static final String LOGO_UUID = "SYSTEM_CUSTOM_BRANDING_LOGO_IMAGE";
  public static final String FAVICON_UUID = "SYSTEM_CUSTOM_BRANDING_FAVICON_IMAGE";

  /**
   * Identifies the logo's current version; it changes when the logo gets a new version. Null
   * when there is no logo.
   */
  public String logoIdentifier() {
    return currentVersionIdentifier(LOGO_UUID);
  }

  /**
   * Identifies the favicon's current version; null when there is no favicon.
   */
  public String faviconIdentifier() {
    return currentVersionIdentifier(FAVICON_UUID);
  }

  /**
   * The id of the current version of the document with the given uuid, looked up as the
   * administrator; null when there is no such document or it cannot be read.
   */
  private String currentVersionIdentifier(String uuid) {
    // Looked up as the administrator, so every viewer gets the same identifier for the same
    // version.
    ContentService cs = ServiceLocator.getContentService(ServiceLocator.getAdministratorServiceContext());
    Long id = cs.getIdByUuid(uuid);
    // No document has the uuid, so there is no image.
    if (id == null) {
      return null;
    }
    try {
      Long versionId = cs.getVersionId(id, ContentConstants.VERSION_CURRENT);
      // A null version id also means no image.
      return versionId == null ? null : versionId.toString();
    } catch (Exception e) {
      LOG.warn("Cannot read the current version of " + uuid, e);
      return null;
    }
  }
}
