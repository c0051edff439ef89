/*
 * Holds fixed string constants for system content: a rules archive name, a reserved folder name
 * and description, a type-name prefix, and identifiers and names for default photos and for custom
 * and site branding images. Fields in an interface are implicitly public, static and final, so the
 * modifiers written here add nothing.
 */
package com.torneno.content;

/**
 * Constants used by ExtendedContentService and implementations.
 */
public interface ExtendedContentConstants  {
  
  /**
   * Plain literal archive name, so any comparison against it must match the case and the extension
   * exactly.
   */
  public static final String SYSTEM_APPLICATION_RULES_NAME = "system.zip";
  
  // Special System folders that may not be renamed by the user
  public static final String SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS_NAME = "###SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS";
  /**
   * Description string paired with the reserved folder name above it.
   */
  public static final String SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS_DESCRIPTION = "###SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS_DESC";
  
  public static final String USER_RECORD_TYPE_NAME_PREFIX = "USER_RECORD_";
  
  // UUID's for Documents and Folders
  public static final String UUID_SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS = "SYSTEM_FOLDER_USER_RECORD_DEFAULT_PHOTOS_FOLDER";

  /**
   * These identifiers are fixed, readable literals rather than generated UUID values.
   */
  public static final String UUID_SYSTEM_CONTENT_DEFAULT_AVATAR_PHOTO = "SYSTEM_CONTENT_DEFAULT_AVATAR_PHOTO";
  public static final String UUID_SYSTEM_CONTENT_DEFAULT_COVER_PHOTO = "SYSTEM_CONTENT_DEFAULT_COVER_PHOTO";
  public static final String UUID_SYSTEM_CONTENT_DEFAULT_GROUP_PHOTO = "SYSTEM_CONTENT_DEFAULT_GROUP_PHOTO";

  public static final String UUID_BRANDING_ROOT_FOLDER = "SYSTEM_CUSTOM_BRANDING_ROOT_FOLDER";
  public static final String UUID_BRANDING_LOGO_IMAGE = "SYSTEM_CUSTOM_BRANDING_LOGO_IMAGE";
  public static final String UUID_BRANDING_FAVICON_IMAGE = "SYSTEM_CUSTOM_BRANDING_FAVICON_IMAGE";

  public static final String UUID_SITE_BRANDING_LOGO_IMAGE = "SYSTEM_SITE_BRANDING_LOGO_IMAGE";
  public static final String UUID_SITE_BRANDING_FAVICON_IMAGE = "SYSTEM_SITE_BRANDING_FAVICON_IMAGE";
  /**
   * The site branding images have both a fixed identifier above and a short name here.
   */
  public static final String SITE_BRANDING_LOGO_IMAGE_NAME = "sites_logo";
  public static final String SITE_BRANDING_FAVICON_IMAGE_NAME = "sites_favicon";  
  
  public static final String DEFAULT_LOGO_UUID = "SYSTEM_CONTENT_SITES_DEFAULT_LOGO";
  public static final String DEFAULT_FAVICON_UUID = "SYSTEM_CONTENT_SITES_DEFAULT_FAVICON";
}
